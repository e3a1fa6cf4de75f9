/*
 * Base class for the app's long-running services: it opens the shared Tray preferences, tags
 * Crashlytics reports with the user and locker settings, and starts the default Firebase app if it
 * isn't running yet. It also keeps the service alive. When the task is removed or the service is
 * destroyed, it schedules a one-shot alarm that starts the same concrete subclass again after 500
 * ms. ProductsCountService is exempt from the restart on destroy. Subclasses use the preference
 * helpers and the device-id helpers.
 */
package com.bridator.lockscreen.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.activities.core.BridatorActivity;

import net.grandcentrix.tray.TrayAppPreferences;

public class BridatorService extends Service {

    /**
     * getClass() returns the runtime subclass, so log tags name the concrete service, such as
     * ProductsCountService.
     */
    private final String TAG = getClass().getSimpleName();
    protected TrayAppPreferences sharedPreferences;

    private Intent restartIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        // The preferences must be set before setCrashlyticsProperties, because that method reads
        // from them.
        sharedPreferences = new TrayAppPreferences(getApplicationContext());
        setCrashlyticsProperties();
        // FirebaseApp.getInstance throws when the named default app isn't initialized. The catch
        // branch then initializes it from resources, and only when no Firebase app exists at all.
        if (getResources().getBoolean(R.bool.firebase_impl))
            try {
                FirebaseApp.getInstance("[DEFAULT]");
                crashlyticsLog(Log.INFO, TAG, "OnCreate. Get Firebase Instance [DEFAULT]");
            } catch (Exception e) {
                crashlyticsLog(Log.ERROR, TAG, "OnCreate. Initialize Firebase App");
                if (FirebaseApp.getApps(getApplicationContext()).isEmpty())
                    FirebaseApp.initializeApp(getApplicationContext(), FirebaseOptions.fromResource(getApplicationContext()));
                Log.i("serviceBridator", " init firebase app");
            }
        // The restart intent targets this.getClass(), so each subclass schedules a restart of
        // itself and not of the base class.
        restartIntent = new Intent(getApplicationContext(), this.getClass());
        restartIntent.setPackage(getPackageName());
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i("===Tricerion", "Restart service OnTaskRemoved...");
        // A removed task restarts with RESTART_SERVICE, while onDestroy uses
        // FORCE_RESTART_SERVICE. The service started by the alarm can tell the two cases apart by
        // this action.
        restartIntent.setAction(BridatorActivity.RESTART_SERVICE);
        restartService(restartIntent);
        crashlyticsLog(Log.INFO, TAG, "OnTaskRemove. Restart service...");
        super.onTaskRemoved(rootIntent);
    }


    @Override
    public void onDestroy() {
        Log.i("===Tricerion", "Restart service OnDestroy...");
        restartIntent.setAction(BridatorActivity.FORCE_RESTART_SERVICE);
        // Class.toString() yields "class com.bridator…", so contains() matches the
        // ProductsCountService name. That service stops itself once its counts are stored, and
        // skipping it here keeps each of those stops from scheduling a new run.
        if (!this.getClass().toString().contains("com.bridator.lockscreen.services.ProductsCountService")) {
            restartService(restartIntent);
        }
        crashlyticsLog(Log.INFO, TAG, "OnDestroy. Restart service...");
        super.onDestroy();
    }

    private void restartService(Intent serviceIntent) {
        Log.i("===Tricerion", "Restart service...");
        //start in 500ms
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, serviceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // From API 23 (M), setAndAllowWhileIdle lets the alarm fire even while the device is in
        // Doze. Older versions use plain set().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmService.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, pendingIntent);
        } else
            alarmService.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, pendingIntent);
        crashlyticsLog(Log.INFO, TAG, "Restart Service with AlarmManager");
    }

    public Long readLong(String key) {
        // Returns 0 when the key is missing, so a caller such as setCrashlyticsProperties looks up
        // id 0 when no theme is stored.
        return sharedPreferences.getLong(key, 0);

    }

    public String readString(String key) {
        // Returns null when the key is missing. Callers like ProductsCountService check for null
        // before using the stored email.
        return sharedPreferences.getString(key, null);
    }

    public boolean lockerIsActive() {
        return sharedPreferences.getBoolean(BridatorActivity.LOCKER_SETUP_COMPLETED, false);
    }

    public boolean lockerIsEnabled() {
        return sharedPreferences.getBoolean(BridatorActivity.LOCKER_ENABLED, false);
    }

    public void persistInt(String key, int value) {
        sharedPreferences.put(key, value);
    }

    protected String getUniqueDeviceId() {
        TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the telephony device id when present, otherwise the Settings.Secure ANDROID_ID,
        // then appends the app's application_id string to make the key unique per app.
        String id = phone.getDeviceId() != null ? phone.getDeviceId() : Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id + getString(R.string.application_id);
    }

    protected String getUniqueKey() {
        return sharedPreferences.getString(BridatorActivity.UNIQUE_KEY, null);
    }

    public void setCrashlyticsProperties() {
        crashlyticsLog(Log.INFO, TAG, "OnCreate");
        Crashlytics.setUserEmail(readString(BridatorActivity.USER_EMAIL));
        // Finds the theme by its stored id. When the lookup returns null, the keypad key is set to
        // "Theme not found" instead of a product id.
        Theme theme = Theme.findById(Theme.class, readLong(BridatorActivity.THEME_ID));
        Crashlytics.setString(BridatorActivity.FABRIC_USED_KEYPAD, (theme != null ? theme.getProductId() : "Theme not found"));
        Crashlytics.setBool(BridatorActivity.FABRIC_LOCKER_SETUP_COMPLETED, lockerIsActive());
        Crashlytics.setBool(BridatorActivity.FABRIC_LOCKER_ENABLED, lockerIsEnabled());
        Crashlytics.setString(BridatorActivity.FABRIC_RESET_METHOD, readString(BridatorActivity.RESET_METHOD));
    }

    public void crashlyticsLog(int level, String tag, String msg) {
        Crashlytics.log(level, tag + ": ", msg);
    }


}
