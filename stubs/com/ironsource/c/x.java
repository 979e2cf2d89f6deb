// Stand-in for the ironSource SDK's banner loader under its shipped short name x (outside code, not served): only the member this app calls.
package com.ironsource.c;

import android.util.Log;

public class x {
    public static void a(y banner) {
        Log.d("IronSource", "loadBanner " + banner);
    }
}
