package com.startapp.truenet.util;

import android.content.Context;
import android.net.NetworkInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of the active network, taken once at construction and never refreshed.
 */
public final class NetworkStatus {

    @NotNull
    private final Context context;

    @Nullable
    private final NetworkInfo activeNetworkInfo;

    private final boolean connected;

    private final boolean connectedWifi;

    private final boolean connectedMobile;

    @NotNull
    private final String networkType;

    public NetworkStatus(@NotNull Context context) {
        this.context = context;
        // Without ACCESS_NETWORK_STATE no lookup is made, so every flag stays false and the type
        // stays empty.
        this.activeNetworkInfo = PermissionUtils.hasPermission(this.context, "android.permission.ACCESS_NETWORK_STATE")
                ? ConnectivityUtils.getConnectivityManager(this.context).getActiveNetworkInfo() : null;
        NetworkInfo networkInfo = this.activeNetworkInfo;
        this.connected = networkInfo != null ? networkInfo.isConnected() : false;
        NetworkInfo networkInfo2 = this.activeNetworkInfo;
        // Type 1 is ConnectivityManager.TYPE_WIFI and type 0 is TYPE_MOBILE. Both flags also
        // require a connected network.
        this.connectedWifi = networkInfo2 != null ? this.connected && networkInfo2.getType() == 1 : false;
        NetworkInfo networkInfo3 = this.activeNetworkInfo;
        this.connectedMobile = networkInfo3 != null ? this.connected && networkInfo3.getType() == 0 : false;
        String str;
        // Mobile reports the subtype name, Wi-Fi reports the type name, and anything else,
        // including disconnected, reports "".
        if (this.connectedMobile) {
            NetworkInfo networkInfo4 = this.activeNetworkInfo;
            if (networkInfo4 == null || (str = networkInfo4.getSubtypeName()) == null) {
                str = "";
            }
        } else {
            NetworkInfo networkInfo5;
            if (!this.connectedWifi || (networkInfo5 = this.activeNetworkInfo) == null
                    || (str = networkInfo5.getTypeName()) == null) {
                str = "";
            }
        }
        this.networkType = str;
    }

    @NotNull
    public final String getNetworkType() {
        return this.networkType;
    }
}
