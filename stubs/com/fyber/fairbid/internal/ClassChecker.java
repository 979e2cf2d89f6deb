// Stand-in for the FairBid SDK's ClassChecker (outside code, not served): class and method probes by reflection, and a JSON helper.
package com.fyber.fairbid.internal;

import android.os.Build;

import org.json.JSONObject;

public final class ClassChecker {

    /**
     * Passed to the auction by whoever starts it; nothing is asked of it there.
     */
    public interface Listener {
    }

    public static final class DefaultChecker implements Listener {
    }

    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Another name for isClassAvailable.
     */
    public static boolean isClassPresent(String className) {
        return isClassAvailable(className);
    }

    public static boolean isMethodAvailable(String className, String methodName) {
        try {
            for (java.lang.reflect.Method m : Class.forName(className).getMethods()) {
                if (m.getName().equals(methodName)) {
                    return true;
                }
            }
        } catch (ClassNotFoundException | LinkageError ignored) {
        }
        return false;
    }

    public static String getStaticFieldValue(String className, String fieldName, String defaultValue) {
        try {
            return String.valueOf(Class.forName(className).getField(fieldName).get(null));
        } catch (Exception | LinkageError e) {
            return defaultValue;
        }
    }

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The named object, or an empty one when it is missing.
     */
    public static JSONObject optJsonObject(JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        return value != null ? value : new JSONObject();
    }
}
