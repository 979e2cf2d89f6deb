/*
 * Answers whether the calling process or the app itself holds an Android permission, with one
 * shortcut method per permission. Every shortcut delegates to hasPermission, which compares
 * Context.checkCallingOrSelfPermission with PERMISSION_GRANTED. Location counts as held when
 * either the fine or the coarse permission is granted.
 */
package com.amazon.device.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

class PermissionChecker {

    public boolean hasPermission(final Context context, final String permission) {
        // Outside an incoming IPC call this checks the app's own process. Any result other than
        // PERMISSION_GRANTED yields false.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasInternetPermission(final Context context) {
        return hasPermission(context, Manifest.permission.INTERNET);
    }

    public boolean hasSmsPermission(final Context context) {
        return hasPermission(context, Manifest.permission.SEND_SMS);
    }

    public boolean hasCallPhonePermission(final Context context) {
        return hasPermission(context, Manifest.permission.CALL_PHONE);
    }

    public boolean hasWriteCalendarPermission(final Context context) {
        return hasPermission(context, Manifest.permission.WRITE_CALENDAR);
    }

    public boolean hasReadCalendarPermission(final Context context) {
        return hasPermission(context, Manifest.permission.READ_CALENDAR);
    }

    public boolean hasWriteExternalStoragePermission(final Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasLocationPermission(final Context context) {
        // Coarse location is queried only when fine location is not granted.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
