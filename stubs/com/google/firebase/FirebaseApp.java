// Stand-in for FirebaseApp (com.google.firebase.FirebaseApp; firebase-common is not served here).
// Plain stand-in: a process-wide registry of named apps. getInstance throws IllegalStateException
// for a name never initialised (BridatorService relies on that to reach its catch block);
// initializeApp registers and logs. The context is not kept.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseApp {
    private static final String TAG = "FirebaseAppStandIn";
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> apps = new LinkedHashMap<>();

    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (apps) {
            FirebaseApp app = apps.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            }
            return app;
        }
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (apps) {
            return new ArrayList<>(apps.values());
        }
    }

    /** Registers (or returns the already registered) default app. */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        synchronized (apps) {
            // A repeat call returns the app already registered, whereas the real initializeApp
            // throws IllegalStateException when the default name already exists.
            FirebaseApp app = apps.get(DEFAULT_APP_NAME);
            if (app == null) {
                app = new FirebaseApp(DEFAULT_APP_NAME, options);
                apps.put(DEFAULT_APP_NAME, app);
                Log.i(TAG, "initializeApp: " + DEFAULT_APP_NAME);
            }
            return app;
        }
    }
}
