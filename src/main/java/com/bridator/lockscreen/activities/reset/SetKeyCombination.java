package com.bridator.lockscreen.activities.reset;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.dashboard.SettingsDone;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.services.ScreenLocker;

/**
 * Reset method with a key combination: on the lock screen the logo is tapped six times. This
 * screen tells the combination and stores the choice.
 */
public class SetKeyCombination extends DrawerActivity {

    @Bind(R.id.key_combination_text)
    TextView keyCombinationText;

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        crashlyticsLog(Log.INFO, TAG, "OnCreate");

        keyCombinationText.setText(R.string.key_combination_description);
    }

    @OnClick(R.id.key_combination_ok)
    void onOkBtnTap() {
        // ScreenLocker shows the key combination view for this reset method.
        persistString(RESET_METHOD, KEY_COMBINATION);
        crashlyticsLog(Log.INFO, TAG, "Key combination saved");

        onResetMethodSaved();
    }

    /**
     * During first setup this ends it: setup complete, locker on, and ScreenLocker started the way
     * SettingsActivity starts it when its box is ticked. Afterwards it only confirms the change.
     */
    private void onResetMethodSaved() {
        Intent doneIntent = new Intent(this, SettingsDone.class);
        if (!lockerSetupCompleted()) {
            persistBoolean(LOCKER_SETUP_COMPLETED, true);
            persistBoolean(LOCKER_ENABLED, true);

            Intent lockerIntent = new Intent(this, ScreenLocker.class);
            lockerIntent.setAction(DISABLE_DEFAULT_KEYGUARD);
            startService(lockerIntent);
            crashlyticsLog(Log.INFO, TAG, "Setup completed");
        } else {
            doneIntent.putExtra(DESCRIPTION_TEXT, getString(R.string.reset_method_done_description));
        }
        setCrashlyticsProperties();

        startActivity(doneIntent);
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_set_key_combination;
    }
}
