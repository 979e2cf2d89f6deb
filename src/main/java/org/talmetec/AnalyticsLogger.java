/*
 * Sends named analytics events, with optional parameters, to Firebase Analytics and the Facebook
 * app events logger. Each backend is looked up lazily from AppConfig.appContext and cached once
 * obtained. A failed lookup returns a Placeholder that logEventWithParams skips, and because that
 * result is not cached the lookup is retried on the next event. Parameters are converted to a
 * Bundle once and shared by both backends. Errors thrown by either backend are swallowed, so
 * logging never throws to callers.
 */
package org.talmetec;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Map;

public class AnalyticsLogger {

    private static Object firebaseInstance;
    private static Object facebookLogger;

    /**
     * Maps x to a 50-wide range label: 120 gives "_100_150" because 100 < 120 <= 150, and 50 gives
     * "_0_50". Values above 10000 match no range and get "_10000+".
     */
    private static String bucketLabel(int x) {
        ArrayList<Integer> all = new ArrayList<>();
        for (int i = 0; i <= 10000; i+=50) {
            all.add(i) ;
        }
        String label = "";
        for (int i = 0; i < all.size() - 1; i++) {
            if (x > all.get(i) && x <= all.get(i + 1)) {
                label = "_" + all.get(i) + "_" + all.get(i + 1);
                break;
            }
        }
        if (label.equals("")) {
            label = "_" + all.get(all.size() - 1) + "+";
        }
        return label;
    }

    public static void logEvent(String eventName) {
        logEventWithParams(eventName, null);
    }

    public static void logEventWithParams(String eventName, Map<String, Object> params) {
        // Built at most once: the Firebase call assigns it, and the Facebook call reuses it or
        // builds its own when Firebase was not available.
        Bundle bundle = null;

        // Firebase
        Object firebase = getFirebase(AppConfig.appContext);
        if (firebase != null && !(firebase instanceof Placeholder)) {
            try {
                ((FirebaseAnalytics) firebase).logEvent(eventName, bundle = toBundle(params));
            } catch (Throwable ignored) {
            }
        }

        // Facebook SDK
        Object facebook = getFacebookLogger(AppConfig.appContext);
        if (facebook != null && !(facebook instanceof Placeholder)) {
            try {
                ((AppEventsLogger) facebook).logEvent(eventName, bundle != null ? bundle : toBundle(params));
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * Caches only a successful result; a failure hands back a fresh Placeholder and leaves the
     * field null, so the next call tries again.
     */
    private static Object getFirebase(Context context) {
        if (firebaseInstance != null) {
            return firebaseInstance;
        }
        try {
            firebaseInstance = FirebaseAnalytics.getInstance(context);
            return firebaseInstance;
        } catch (Exception e) {
            return new Placeholder();
        }
    }

    private static Object getFacebookLogger(Context context) {
        if (facebookLogger != null) {
            return facebookLogger;
        }

        try {
            facebookLogger = AppEventsLogger.newLogger(context);
            return facebookLogger;
        } catch (Exception e) {
            return new Placeholder();
        }
    }

    /**
     * Copies only values of the listed types; anything else, including a null value, is dropped
     * without notice. For example, {"lvl": 3, "err": null} yields a Bundle holding just the int
     * "lvl". A null map gives an empty Bundle.
     */
    private static Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (String k : map.keySet()) {
            Object value = map.get(k);
            if (value instanceof Boolean) {
                bundle.putBoolean(k, (Boolean) value);
            }
            if (value instanceof Byte) {
                bundle.putByte(k, (Byte)value);
            }
            if(value instanceof Short){
                bundle.putShort(k, (Short)value);
            }
            if(value instanceof Integer){
                bundle.putInt(k, (Integer) value);
            }
            if(value instanceof Long){
                bundle.putLong(k, (Long) value);
            }
            if(value instanceof Float){
                bundle.putFloat(k, (Float) value);
            }
            if(value instanceof Double){
                bundle.putDouble(k, (Double) value);
            }
            if(value instanceof String){
                bundle.putString(k, (String) value);
            }
            if(value instanceof boolean[]){
                bundle.putBooleanArray(k, (boolean[]) value);
            }
            if(value instanceof byte[]){
                bundle.putByteArray(k, (byte[]) value);
            }
            if(value instanceof short[]){
                bundle.putShortArray(k, (short[]) value);
            }
            if(value instanceof int[]){
                bundle.putIntArray(k, (int[]) value);
            }
            if(value instanceof long[]){
                bundle.putLongArray(k, (long[]) value);
            }
            if(value instanceof float[]){
                bundle.putFloatArray(k, (float[]) value);
            }
            if(value instanceof double[]){
                bundle.putDoubleArray(k, (double[]) value);
            }
            if(value instanceof String[]){
                bundle.putStringArray(k, (String[]) value);
            }
            if(value instanceof ArrayList){
                bundle.putStringArrayList(k, (ArrayList<String>) value);
            }
        }
        return bundle;
    }

    /**
     * Marker returned by the getters when a backend cannot be created, so callers can tell a
     * failure apart from a real logger.
     */
    private static class Placeholder {
    }
}
