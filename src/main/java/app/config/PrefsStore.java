/*
 * Thin static wrapper around one private SharedPreferences file named "config_sp". Writes use
 * apply, which updates the in-memory values at once for later reads and saves to disk in the
 * background.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("config_sp", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }
}
