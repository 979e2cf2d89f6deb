// Stand-in for the StartApp SDK's ConnectivityUtils (outside code, not served): only the members this app calls.
package com.startapp.truenet.util;

import android.content.Context;
import android.net.ConnectivityManager;

public final class ConnectivityUtils {
    private ConnectivityUtils() {
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
