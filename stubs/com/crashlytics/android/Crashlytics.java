// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, crash reporting; not served here).
// Plain stand-in: every call logs what it was given through android.util.Log and reports nothing.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "CrashlyticsStandIn";

    public Crashlytics() {
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "setUserEmail: " + email);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "setString: " + key + " = " + value);
    }

    public static void setBool(String key, boolean value) {
        Log.i(TAG, "setBool: " + key + " = " + value);
    }

    /** Logs the message under the given priority and tag, as the app asks. */
    public static void log(int priority, String tag, String msg) {
        // Only writes to logcat; the real log also keeps the message for the next crash report.
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
    }
}
