/*
 * Collects answers to three fixed control questions, rejects the input if any answer is blank, and
 * stores a salted md5 of each answer together with the reset method. onResetMethodSaved, which
 * SetKeyCombination also calls, then either finishes the first setup and starts ScreenLocker, or
 * confirms a later change. Both paths end on SettingsDone, and the screen finishes itself.
 */
package com.bridator.lockscreen.activities.reset;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.dashboard.SettingsDone;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.services.ScreenLocker;
import com.bridator.lockscreen.utils.PatternUtils;

/**
 * Reset method with three fixed control questions. The lock screen asks them, one after the other,
 * once the pattern was entered wrongly three times.
 */
public class SetControlQuestions extends DrawerActivity {

    @Bind(R.id.question1)
    TextView question1;
    @Bind(R.id.question2)
    TextView question2;
    @Bind(R.id.question3)
    TextView question3;

    @Bind(R.id.answer1)
    EditText answer1;
    @Bind(R.id.answer2)
    EditText answer2;
    @Bind(R.id.answer3)
    EditText answer3;

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        crashlyticsLog(Log.INFO, TAG, "OnCreate");

        // The questions come from fixed string resources; only the answers are stored.
        question1.setText(R.string.control_question_1);
        question2.setText(R.string.control_question_2);
        question3.setText(R.string.control_question_3);
    }

    @OnClick(R.id.save_answers)
    void onSaveAnswersTap() {
        String firstAnswer = answer1.getText().toString();
        String secondAnswer = answer2.getText().toString();
        String thirdAnswer = answer3.getText().toString();

        // Trimming only checks for blank input: "  " is rejected, while " Rex" passes and keeps
        // its leading space when hashed.
        if (firstAnswer.trim().isEmpty() || secondAnswer.trim().isEmpty() || thirdAnswer.trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.control_answer_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored exactly as ScreenLocker compares them: md5 of the salt followed by the answer as
        // typed, neither trimmed nor lower-cased.
        persistString(CONTROL_QUESTIONS_1, PatternUtils.md5(PatternUtils.salt + firstAnswer));
        persistString(CONTROL_QUESTIONS_2, PatternUtils.md5(PatternUtils.salt + secondAnswer));
        persistString(CONTROL_QUESTIONS_3, PatternUtils.md5(PatternUtils.salt + thirdAnswer));
        // The method is written only after all three hashes, so it never names control questions
        // whose answers are not yet stored.
        persistString(RESET_METHOD, CONTROL_QUESTIONS);
        crashlyticsLog(Log.INFO, TAG, "Control questions saved");

        onResetMethodSaved(this, TAG);
    }

    /**
     * During first setup this ends it: setup complete, locker on, and ScreenLocker started the way
     * SettingsActivity starts it when its box is ticked. Afterwards it only confirms the change.
     * Both reset screens end here.
     */
    static void onResetMethodSaved(DrawerActivity screen, String tag) {
        Intent doneIntent = new Intent(screen, SettingsDone.class);
        // lockerSetupCompleted is false only during the first setup. This branch sets it to true,
        // so any later save takes the else branch.
        if (!screen.lockerSetupCompleted()) {
            screen.persistBoolean(LOCKER_SETUP_COMPLETED, true);
            screen.persistBoolean(LOCKER_ENABLED, true);

            Intent lockerIntent = new Intent(screen, ScreenLocker.class);
            // The DISABLE_DEFAULT_KEYGUARD action tells ScreenLocker what to do on this start.
            lockerIntent.setAction(DISABLE_DEFAULT_KEYGUARD);
            screen.startService(lockerIntent);
            screen.crashlyticsLog(Log.INFO, tag, "Setup completed");
        } else {
            // On first setup the intent carries no extra, so SettingsDone shows its default
            // description.
            doneIntent.putExtra(DESCRIPTION_TEXT, screen.getString(R.string.reset_method_done_description));
        }
        screen.setCrashlyticsProperties();

        screen.startActivity(doneIntent);
        // The reset screen is finished, so Back on SettingsDone cannot return to it.
        screen.finish();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_set_control_questions;
    }
}
