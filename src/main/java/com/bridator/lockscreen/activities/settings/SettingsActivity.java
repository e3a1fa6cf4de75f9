/*
 * Shows the lock screen settings: a checkbox that turns the locker on or off, the app version, and
 * a FAQ link. onCreate loads the stored LOCKER_ENABLED flag into the checkbox. Each later toggle
 * saves the flag and sends the ScreenLocker service an intent asking it to disable or enable the
 * default keyguard.
 */
package com.bridator.lockscreen.activities.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.services.ScreenLocker;

public class SettingsActivity extends DrawerActivity implements CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.locker_enabled)
    CheckBox lockerEnabledCheckBox;
    @Bind(R.id.app_version)
    TextView appVersion;

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved value is set before the listener is attached, so restoring it does not fire
        // onCheckedChanged and send a service intent.
        lockerEnabledCheckBox.setChecked(readBoolean(LOCKER_ENABLED));
        lockerEnabledCheckBox.setOnCheckedChangeListener(this);
        crashlyticsLog(Log.INFO, TAG, "OnCreate");
        try {
            // The label joins versionName and versionCode with a '#', e.g. versionName 1.2 and
            // versionCode 12 give "Version: 1.2#12".
            appVersion.setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "#" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.faq)
    public void onFaqClick() {
        crashlyticsLog(Log.INFO, TAG, "FAQ clicked");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.faq_url)));
        startActivity(browserIntent);
    }

        @Override
        public int getLayout() {
            return R.layout.settings_main;
        }

        @Override
        public boolean withNavDrawer() {
            // The navigation drawer is offered only once lockerSetupCompleted reports true.
            return lockerSetupCompleted();
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The flag is saved before the service is started. A checked box means the locker is
            // on, so the default keyguard is asked to be disabled; unchecking asks for it to be
            // enabled again.
            persistBoolean(LOCKER_ENABLED, isChecked);

            Intent intentKeyguard = new Intent(this, ScreenLocker.class);

            if (isChecked) {
                Log.i("Bridator", "Locker was enabled");
                crashlyticsLog(Log.INFO, TAG, "Locker Was Enabled");
                intentKeyguard.setAction(DISABLE_DEFAULT_KEYGUARD);
            } else {
                Log.i("Bridator", "Locker was disabled");
                crashlyticsLog(Log.INFO, TAG, "Locker Was Disabled");
                intentKeyguard.setAction(ENABLE_DEFAULT_KEYGUARD);
            }

            startService(intentKeyguard);

            // The toast is shown for both directions of the toggle.
            Toast.makeText(getApplicationContext(), "Settings updated.", Toast.LENGTH_SHORT).show();
        }
}
