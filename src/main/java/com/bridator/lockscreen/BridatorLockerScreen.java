/*
 * Application subclass that sets up process-wide services at start-up. It opens the Tray-backed
 * preferences, starts ProductsCountService only when the locker setup flag is already true, then
 * registers Crashlytics and Answers through Fabric and turns on Stetho's dump and WebKit inspector
 * tooling. It also lazily builds one Google Analytics tracker that every caller of
 * getDefaultTracker shares, and installs MultiDex on API levels up to KITKAT_WATCH before onCreate
 * runs.
 */
package com.bridator.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;
import com.bridator.lockscreen.services.ProductsCountService;
import com.bridator.lockscreen.activities.core.BridatorActivity;

import io.fabric.sdk.android.Fabric;

import net.grandcentrix.tray.TrayAppPreferences;

/**
 * Instance of the application
 */
public class BridatorLockerScreen extends SugarApp {

    /**
     * Shared preferences instance
     *
     * @see TrayAppPreferences
     */
    private TrayAppPreferences sharedPreferences;

    private Tracker analyticsTracker;

    /**
     * Called when the application is starting, before any other
     * application objects have been created.
     */
    @Override
    public void onCreate() {
        // SugarApp's own start-up runs first, before any preferences are read or services started.
        super.onCreate();

        sharedPreferences = new TrayAppPreferences(this.getApplicationContext());

        // The flag defaults to false when absent, so on a fresh install this start-up does not
        // launch the service.
        if (sharedPreferences.getBoolean(BridatorActivity.LOCKER_SETUP_COMPLETED, false)) {
            startService(new Intent(getApplicationContext(), ProductsCountService.class));
        }

        Fabric.with(this.getApplicationContext(), new Crashlytics(), new Answers());

        Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableDumpapp(
                                Stetho.defaultDumperPluginsProvider(this))
                        .enableWebKitInspector(
                                Stetho.defaultInspectorModulesProvider(this)
                        )
                        .build()
        );

    }

    /**
     * Synchronized so two first calls racing each other cannot both build a tracker; later calls
     * return the cached instance. Advertising ID collection is enabled both on the GoogleAnalytics
     * singleton and on the tracker built from R.xml.global_tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (analyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.enableAdvertisingIdCollection(true);
            analyticsTracker = analytics.newTracker(R.xml.global_tracker);
            analyticsTracker.enableAdvertisingIdCollection(true);
        }
        return analyticsTracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Native multidex loading arrives with API 21, so older devices need MultiDex to load
        // secondary dex files, and it has to happen here in attachBaseContext, before onCreate.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            MultiDex.install(this.getBaseContext());
        }
    }
}
