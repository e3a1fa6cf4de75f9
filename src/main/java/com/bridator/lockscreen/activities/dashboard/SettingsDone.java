/*
 * Confirmation screen that ends a settings flow: it fills its description from the
 * DESCRIPTION_TEXT extra, or from done_description_default when that extra is absent. Continue and
 * Back both restart DrawerActivity as the only activity in a fresh task. The layout sits inside
 * the drawer frame that DrawerActivity builds.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;

/**
 * The "done" screen shown after a setting was saved. It shows the locker.main.descriptionText
 * extra, or the default description, and continues to the home screen.
 */
public class SettingsDone extends DrawerActivity {

    @Bind(R.id.done_description)
    TextView descriptionTextView;

    /**
     * getClass() gives the runtime class, so log lines carry the name of the screen that is
     * actually open.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        crashlyticsLog(Log.INFO, TAG, "OnCreate");

        String description = getIntent().getStringExtra(DESCRIPTION_TEXT);
        // SetControlQuestions.onResetMethodSaved sets this extra only when it changes a method
        // after setup, so the first setup shows the default text.
        descriptionTextView.setText(description != null ? description : getString(R.string.done_description_default));
    }

    @OnClick(R.id.done_continue)
    void onContinueBtnTap() {
        // Home becomes the only screen, so Back does not return into a finished flow.
        Intent intent = new Intent(this, DrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back runs the continue action, so it skips the drawer closing in
        // DrawerActivity.onBackPressed and never returns into the finished flow.
        onContinueBtnTap();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_settings_done;
    }
}
