/*
 * Entry activity that routes the user according to setup state kept in preferences. In onCreate it
 * jumps to DrawerActivity when setup is complete and a confirmation code is stored; when setup is
 * complete without a code it opens EmailConfirmationActivity and stays open itself. The start
 * button seeds a default free theme when the database has none, clears a pattern left by an
 * unfinished setup, then opens MyThemes or TermsAndConditions and finishes.
 */
package com.bridator.lockscreen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.core.BridatorActivity;
import com.bridator.lockscreen.activities.dashboard.MyThemes;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.activities.others.EmailConfirmationActivity;
import com.bridator.lockscreen.activities.others.TermsAndConditions;
import com.bridator.lockscreen.models.Pattern;
import com.bridator.lockscreen.models.Theme;

import java.util.List;

/**
 * Calls functionality for checking some app settings after first connection
 */

public class BridatorMain extends BridatorActivity {

    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_point);
        ButterKnife.bind(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        crashlyticsLog(Log.INFO, TAG, "OnCreate");

        // make every link clickable
        TextView appLabel = (TextView) findViewById(R.id.app_label);
        appLabel.setMovementMethod(LinkMovementMethod.getInstance());

        Log.i("BridatorMain", "Locker setup: " + lockerSetupCompleted());
        
        // Both conditions are needed to skip this screen; finish drops it from the back stack, so
        // Back leaves the drawer instead of coming back here.
        if (lockerSetupCompleted() && readString(CONFIRMED_CONFIRMATION_CODE) != null) {
            startActivity(new Intent(this, DrawerActivity.class));
            finish();
        } else {
            // Setup done but no confirmed code: the confirmation screen opens on top without
            // finish, so Back returns here.
            if (lockerSetupCompleted()) {
                startActivity(new Intent(this, EmailConfirmationActivity.class));
            }
        }
    }

    @OnClick(R.id.branded_start_btn)
    public void onConnectInstagramTap() {

        final List<Theme> themes = Theme.listAll(Theme.class);

        // The default theme is created only while the Theme table is empty, so repeated taps add
        // no duplicates.
        if (themes.size() == 0) {
            // Creating default theme initial launch
            final Theme theme = new Theme(
                    "Supa Strikas Keypad",                  // title
                    "Supa Strikas Keypad",                  // description
                    "logo.png",                             // logoUrl
                    "bg.jpg",                               // backgroundUrl
                    "preview.jpg",                          // previewUrl
                    DEFAULT_THEME_1,                        // product
                    Theme.FREE_THEME,                       // type
                    "#FFFFFF",                              // textColor
                    "",                                     // specificLogo
                    getString(R.string.color_surround_image)// surroundColor
            );
            theme.save();
        }

        // A nonzero THEME_ID while setup is still incomplete marks a theme chosen in a run that
        // never finished; its pattern is deleted and THEME_ID reset to 0 so setup starts again.
        if (!readBoolean(LOCKER_SETUP_COMPLETED) && readLong(THEME_ID) != 0) {
            final Theme myActiveTheme = Theme.findById(Theme.class, readLong(THEME_ID));
            final Pattern pattern = myActiveTheme.getPattern();
            pattern.delete();
            persistLong(THEME_ID, 0L);

            crashlyticsLog(Log.INFO, TAG, "Theme was deleted...");
            Log.i("BridatorMain ", "Theme was deleted!!!");
        }

        // Terms acceptance, a confirmed code and an email must all be stored to reach MyThemes; if
        // any one is missing the user goes through TermsAndConditions.
        if (readBoolean(LOCKER_TC_ACCEPTED) &&
                readString(CONFIRMED_CONFIRMATION_CODE) != null &&
                readString(USER_EMAIL) != null) {
            startActivity(new Intent(this, MyThemes.class));
        } else
            startActivity(new Intent(this, TermsAndConditions.class));
        finish();
    }
}
