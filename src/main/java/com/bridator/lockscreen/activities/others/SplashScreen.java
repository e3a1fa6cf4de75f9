/*
 * Acts as the launch screen. On Android M and later it first needs exemption from battery
 * optimisation, and it plays the two fade-in/fade-out intro layouts only once that exemption is
 * already held. When the exemption is missing, it opens the system request, then checks every
 * second through batteryCheckHandler, showing a warning while it has focus and relaunching the app
 * through its launch intent once the exemption is granted. After the second intro layout it checks
 * the overlay permission: if allowed it starts BridatorMain, otherwise onRequestPermissionsResult
 * sends the user to the overlay settings and polls until drawing over other apps is allowed.
 * onDestroy dismisses any open alert and drops the pending battery check.
 */
package com.bridator.lockscreen.activities.others;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.BridatorMain;

/**
 * Splash activity that plays the intro screens and checks the battery optimisation and overlay permissions
 */
public class SplashScreen extends AppCompatActivity {

    @Bind(R.id.firstSplash)
    RelativeLayout firstSplashLayout;
    @Bind(R.id.secondSplash)
    RelativeLayout secondSplashLayout;


    /**
     * Delay in milliseconds between successive battery-exemption and overlay checks; the fade
     * animations use their own 1000 ms literals.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Request code passed to requestPermissions in checkOverlayPermission and matched in
     * onRequestPermissionsResult.
     */
    private final int NEED_PERMISSIONS = 10;

    /**
     * Kept as fields only so onDestroy can dismiss whichever of them is still on screen.
     */
    AlertDialog batteryOptimisationWarningAlert, genericAlert, popUpWarning;
    /**
     * Launch intent of this package, started to relaunch the app once a polled permission is found
     * granted.
     */
    Intent restartActivityIntent;
    /**
     * Runs the battery exemption poll: one pending check at a time, dropped when this activity is
     * destroyed.
     */
    private final Handler batteryCheckHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        Crashlytics.log(Log.INFO, getClass().getSimpleName(), "OnCreate");
        // Both layouts start hidden, so the screen stays blank until showFirstScreen runs, and it
        // stays blank for as long as the battery request is pending.
        firstSplashLayout.setVisibility(View.GONE);
        secondSplashLayout.setVisibility(View.GONE);
        restartActivityIntent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        // Below M there is no battery optimisation exemption to ask for, so the intro plays
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));

            // With no activity able to handle the request, the user is told to change the setting
            // by hand, and pressing Ok finishes this activity.
            if (!intentCanBeResolved(intent)) {
                showAlertDialog("Please note that our app can not detect and update Battery Optimization mode. Please update it manually, otherwise you will not be able to complete the setup.");
            } else {
                // True only when the exemption is already held; otherwise the system request is
                // open and polling decides what happens next, so the intro is not played here.
                if (askToIgnoreBatteryOptimisation(intent)) {
                    showFirstScreen();
                }
            }
        } else {
            showFirstScreen();
        }

        // Closes this activity when it was started on top of an existing task instead of as the
        // task's root, even though the steps above have already run.
        if (!isTaskRoot()) {
            finish();
        }

    }

    /**
     * resolveActivity returns null when no installed activity matches the intent.
     */
    private boolean intentCanBeResolved(Intent intent) {
        return intent.resolveActivity(getPackageManager()) != null;
    }


    /**
     * Open system setting menu to allow App to run in background
     */
    private boolean askToIgnoreBatteryOptimisation(final Intent intent) throws ActivityNotFoundException {

        // Returns true when running below M or when already exempt; otherwise it opens the system
        // request, starts polling and returns false.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean ignoredPowerOptimization = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            Log.i("==Bridator", "Ignore Battery Optimisation: " + ignoredPowerOptimization);

            if (!ignoredPowerOptimization) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Polling starts as soon as the request screen opens, so the user's choice is
                // picked up without any activity-result callback.
                checkBatteryOptimisationPermissions(intent);
                return false;
            }
        }
        return true;
    }


    /**
     * Checks every SPLASH_DISPLAY_LENGTH ms until the exemption is granted, then relaunches the
     * app. Each failed check reschedules itself and shows the warning only while this activity has
     * window focus. A new poll, as from the warning's Back, replaces the pending check.
     */
    private void checkBatteryOptimisationPermissions(final Intent intent) {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // addFlags ORs the flag in, so calling this again on every poll leaves the intent
        // unchanged.
        restartActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Runnable runnable = () -> {
                // Once exempt, the app relaunches and no further check is scheduled, which ends
                // the polling.
                if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    startActivity(restartActivityIntent);
                } else {
                    // While the system request screen or an earlier warning has focus, no new
                    // warning is created, so warnings do not pile up each second.
                    if (hasWindowFocus()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);

                        builder.setMessage("Please note that the Lock" +
                                " Screen App will not function if you choose NO to Ignore Battery Optimizations. " +
                                "Please choose YES if you wish to continue with the installation process.");

                        // Back runs the request again when the exemption is still missing,
                        // reopening the system screen.
                        builder.setNegativeButton("Back", (dialog, which) -> askToIgnoreBatteryOptimisation(intent));
                        // Finishing leads to onDestroy, which drops the check still queued.
                        builder.setPositiveButton("Stop App Installation", (dialog, which) -> finish());


                        batteryOptimisationWarningAlert = builder.create();
                        batteryOptimisationWarningAlert.show();
                    }
                    // The next check is queued whether or not a warning was shown this time.
                    checkBatteryOptimisationPermissions(intent);
                }
            };
            // Clearing first keeps at most one check queued on the handler.
            batteryCheckHandler.removeCallbacksAndMessages(null);
            batteryCheckHandler.postDelayed(runnable, SPLASH_DISPLAY_LENGTH);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case NEED_PERMISSIONS:
                // Only the first result is examined; when it is granted, nothing more happens in
                // this callback.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                Intent intent;

                // Below M there is no overlay settings screen, so the app details page is opened
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                }

                if (intentCanBeResolved(intent)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("Please allow the app to show pop-up windows");
                    builder.setPositiveButton("Ok", (dialogInterface, i) -> {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // The package URI points the settings screen at this app.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        finish();
                        // Polls every SPLASH_DISPLAY_LENGTH ms and relaunches the app once
                        // overlays are allowed.
                        restartWhenGetPermissions();
                    });
                    popUpWarning = builder.create();
                    popUpWarning.show();
                } else {
                    showAlertDialog("Please note that our app can not detect and update Overlay permissions. Please update it manually, otherwise you will not be able to complete the setup");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a non-cancelable message whose only button finishes the activity, kept in genericAlert
     * so onDestroy can dismiss it.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", (dialog, which) -> finish());
        genericAlert = builder.create();
        genericAlert.show();
    }

    /**
     * Re-posts itself every SPLASH_DISPLAY_LENGTH ms until canDrawOverlays is true, then
     * relaunches and finishes; below M the posted check does nothing, so it stops after one tick.
     */
    private void restartWhenGetPermissions() {
        new Handler().postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    startActivity(restartActivityIntent);
                    finish();
                } else {
                    restartWhenGetPermissions();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }


    /**
     * Returns true below M or when overlays are already allowed; otherwise it requests the
     * permissions and returns false, leaving the follow-up to onRequestPermissionsResult.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Manifest.permission.SYSTEM_ALERT_WINDOW},
                        NEED_PERMISSIONS
                );
                return false;
            } else {
                Log.i("==Bridator", "permission guaranteed");
            }
        }
        return true;
    }


    /**
     * Fades the first layout in over 1000 ms and out over 1000 ms, then chains into
     * showSecondScreen, so the two layouts take about 4 seconds in total.
     */
    private void showFirstScreen() {

        firstSplashLayout.setAlpha(0f);
        firstSplashLayout.setVisibility(View.VISIBLE);
        firstSplashLayout.animate()
                .alpha(1f)
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        firstSplashLayout.animate()
                                .alpha(0f)
                                .setDuration(1000)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        firstSplashLayout.setVisibility(View.GONE);
                                        // Alpha is reset to 1 so the layout is fully opaque if it
                                        // is ever made visible again.
                                        firstSplashLayout.setAlpha(1f);
                                        showSecondScreen();
                                    }
                                });
                    }
                });
    }


    /**
     * Runs the same fade in and out on the second layout, then ends with the overlay check instead
     * of another screen.
     */
    private void showSecondScreen() {
        secondSplashLayout.setAlpha(0f);
        secondSplashLayout.setVisibility(View.VISIBLE);
        secondSplashLayout.animate()
                .alpha(1f)
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        secondSplashLayout.animate()
                                .alpha(0f)
                                .setDuration(1000)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        secondSplashLayout.setVisibility(View.GONE);
                                        secondSplashLayout.setAlpha(1f);
                                        // Moves on to BridatorMain only when overlays are allowed;
                                        // otherwise the activity stays blank while the permission
                                        // flow runs.
                                        if (checkOverlayPermission()) {
                                            Intent mainIntent = new Intent(SplashScreen.this, BridatorMain.class);
                                            SplashScreen.this.startActivity(mainIntent);
                                            SplashScreen.this.finish();
                                        }
                                    }
                                });
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a shown dialog from outliving its activity window.
        dismissAlert(batteryOptimisationWarningAlert);
        dismissAlert(genericAlert);
        dismissAlert(popUpWarning);
        batteryCheckHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Skips alerts that were never created or are no longer showing.
     */
    private void dismissAlert(AlertDialog alert) {
        if (alert != null
                && alert.isShowing()) {
            alert.dismiss();
        }
    }
}
