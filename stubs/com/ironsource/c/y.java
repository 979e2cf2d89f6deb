// Stand-in for the ironSource SDK's banner view under its shipped short name y (outside code, not served): a view that draws nothing.
package com.ironsource.c;

import android.content.Context;
import android.widget.FrameLayout;

public class y extends FrameLayout {
    public y(Context context) {
        super(context);
    }
}
