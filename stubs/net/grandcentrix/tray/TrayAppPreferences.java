// Stand-in for Tray (net.grandcentrix.tray.TrayAppPreferences, a multi-process preference store;
// not served here). Small working replacement on one SharedPreferences file named "tray"
// (MODE_PRIVATE), written with commit() so a value is visible at once to every other instance.
// Only the forms the app calls: getX(key, default) (a missing key gives the default), put(key, x)
// for String/boolean/int/long, remove(key). Like Tray, which keeps every value as text, a value
// may be read back through another getter when it converts (an int read by getLong, "true" read
// by getBoolean); a value that does not convert gives the default.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class TrayAppPreferences {
    /** Name of the SharedPreferences file behind every instance. */
    public static final String PREFERENCES_NAME = "tray";
    private static final String TAG = "TrayStandIn";

    private final SharedPreferences preferences;

    public TrayAppPreferences(Context context) {
        Context app = context.getApplicationContext();
        // Values live in one process-local SharedPreferences file, whereas Tray keeps them in a
        // database behind a ContentProvider so that every process reads the same store.
        preferences = (app != null ? app : context).getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // ---- writes ----

    /** A null value removes the key, as SharedPreferences does. */
    public void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    // ---- reads ----

    public String getString(String key, String defaultValue) {
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) return true;
            if ("false".equalsIgnoreCase(s)) return false;
        }
        if (value != null) Log.w(TAG, "getBoolean: " + key + " holds " + value + ", default used");
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Object value = preferences.getAll().get(key);
        Long number = number(value);
        if (number != null && number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) return number.intValue();
        if (value != null) Log.w(TAG, "getInt: " + key + " holds " + value + ", default used");
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        Object value = preferences.getAll().get(key);
        Long number = number(value);
        if (number != null) return number;
        if (value != null) Log.w(TAG, "getLong: " + key + " holds " + value + ", default used");
        return defaultValue;
    }

    /** A stored int, long or numeric string as a long; null for anything else. */
    private static Long number(Object value) {
        if (value instanceof Integer || value instanceof Long) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException ignored) {
                // not a number
            }
        }
        return null;
    }
}
