/*
 * Explains the key combination reset method and stores it as the chosen method when OK is tapped.
 * The same completion as SetControlQuestions follows: the first setup is finished or the change is
 * confirmed, and then SettingsDone opens.
 */
package com.bridator.lockscreen.activities.reset;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;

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

        // The text is a fixed string; nothing about the combination is stored here.
        keyCombinationText.setText(R.string.key_combination_description);
    }

    @OnClick(R.id.key_combination_ok)
    void onOkBtnTap() {
        // ScreenLocker shows the key combination view for this reset method.
        persistString(RESET_METHOD, KEY_COMBINATION);
        crashlyticsLog(Log.INFO, TAG, "Key combination saved");

        // Shares the setup ending with the control questions, so both methods start ScreenLocker
        // and mark setup complete the same way.
        SetControlQuestions.onResetMethodSaved(this, TAG);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_set_key_combination;
    }
}
