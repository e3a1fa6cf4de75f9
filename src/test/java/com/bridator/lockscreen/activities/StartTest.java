package com.bridator.lockscreen.activities;

import android.content.Intent;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.others.SplashScreen;
import com.bridator.lockscreen.activities.others.TermsAndConditions;
import com.bridator.lockscreen.models.Theme;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1 (launcher) and job 2 (entry screen's start button). */
public class StartTest extends AppTestBase {

    @Test
    public void splashReachesBridatorMainWhenBothAreGranted() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle(4500);
        assertEquals(BridatorMain.class, nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashShowsFinishingDialogWhenBatteryScreenCannotOpen() {
        shadowOf(app.getPackageManager()).removeActivity(
                new android.content.ComponentName("com.android.settings", "BatterySettings"));
        PowerManager powerManager = (PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE);
        shadowOf(powerManager).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("can not detect and update Battery Optimization"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startButtonSeedsTheDefaultKeypadOnceAndOpensTerms() {
        BridatorMain main = Robolectric.buildActivity(BridatorMain.class).setup().get();
        main.findViewById(R.id.branded_start_btn).performClick();
        assertEquals(TermsAndConditions.class, nextStarted(main));
        assertEquals(1, Theme.listAll(Theme.class).size());
        assertEquals("default1", Theme.listAll(Theme.class).get(0).getProductId());

        BridatorMain again = Robolectric.buildActivity(BridatorMain.class).setup().get();
        again.findViewById(R.id.branded_start_btn).performClick();
        assertEquals(1, Theme.listAll(Theme.class).size());
        assertEquals(TermsAndConditions.class, nextStarted(again));
    }
}
