/*
 * Takes a one-time snapshot of the active network when constructed: whether it is connected,
 * whether that connection is Wi-Fi or mobile, and a type label. Without ACCESS_NETWORK_STATE the
 * info is null, so it reads as disconnected with an empty type.
 */
package com.startapp.truenet.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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
        this.activeNetworkInfo = PermissionUtils.hasPermission(this.context, "android.permission.ACCESS_NETWORK_STATE")
                ? ConnectivityUtils.getConnectivityManager(this.context).getActiveNetworkInfo() : null;
        this.connected = this.activeNetworkInfo != null ? this.activeNetworkInfo.isConnected() : false;
        // Both flags also require a connected network.
        this.connectedWifi = this.activeNetworkInfo != null
                ? this.connected && this.activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI : false;
        this.connectedMobile = this.activeNetworkInfo != null
                ? this.connected && this.activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE : false;
        // The label is the subtype name for mobile, for example "LTE", and the type name for
        // Wi-Fi, for example "WIFI"; any other or disconnected network gives "".
        String networkType;
        if (this.connectedMobile) {
            // The assignment inside the condition reads the name and checks it for null at once; a
            // null name becomes "".
            if (this.activeNetworkInfo == null || (networkType = this.activeNetworkInfo.getSubtypeName()) == null) {
                networkType = "";
            }
        } else {
            if (!this.connectedWifi || this.activeNetworkInfo == null
                    || (networkType = this.activeNetworkInfo.getTypeName()) == null) {
                networkType = "";
            }
        }
        this.networkType = networkType;
    }

    @NotNull
    public final String getNetworkType() {
        return this.networkType;
    }
}
