/*
 * Tests the splash screen's battery-optimisation handling and the entry screen's start button.
 * refusedSplash prepares a focused splash whose exemption was refused, where a warning dialog
 * polls for the grant; relaunchesOnceGranted then grants it and counts SplashScreen relaunches, so
 * tests can check that repeated warnings give one relaunch and a stopped installation gives none.
 * AppTestBase grants the exemption and registers the battery settings activity unless a test
 * undoes either.
 */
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

/** The launcher and the entry screen's start button. */
public class StartTest extends AppTestBase {

    @Test
    public void splashReachesBridatorMainWhenBothAreGranted() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The splash opens BridatorMain only after delayed work, which 4.5 seconds of looper time
        // let run.
        idle(4500);
        assertEquals(BridatorMain.class, nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashShowsFinishingDialogWhenBatteryScreenCannotOpen() {
        // With no activity answering the battery request and the exemption refused, the splash
        // cannot open the prompt and shows a dialog whose positive button finishes it.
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

    /** The splash with the exemption refused, back in front after the system prompt: the warning polls. */
    ActivityController<SplashScreen> refusedSplash() {
        shadowOf((PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), false);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().windowFocusChanged(true);
        idle(1000);
        return controller;
    }

    /** Grants the exemption, lets the polls run, and counts the relaunches they made. */
    int relaunchesOnceGranted(SplashScreen splash) {
        shadowOf((PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Three seconds let pending polls notice the grant; every queued start is then drained and
        // only explicit SplashScreen starts are counted.
        idle(3000);
        int relaunches = 0;
        for (Intent next = shadowOf(splash).getNextStartedActivity(); next != null; next = shadowOf(splash).getNextStartedActivity()) {
            relaunches += next.getComponent() != null && classOf(next) == SplashScreen.class ? 1 : 0;
        }
        return relaunches;
    }

    @Test
    public void batteryWarningBackReopensThePromptAndTheAppRelaunchesOnce() {
        SplashScreen splash = refusedSplash().get();
        // The negative button reopens the prompt each round; polls from both rounds together must
        // still yield one relaunch, not two.
        for (int i = 0; i < 2; i++) {
            AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains("Ignore Battery Optimizations"));
            warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(1000);
        }
        assertEquals(1, relaunchesOnceGranted(splash));
    }

    @Test
    public void stoppedInstallationNeverRelaunches() {
        ActivityController<SplashScreen> controller = refusedSplash();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(0, relaunchesOnceGranted(controller.get()));
    }

    @Test
    public void startButtonSeedsTheDefaultKeypadOnceAndOpensTerms() {
        BridatorMain main = Robolectric.buildActivity(BridatorMain.class).setup().get();
        main.findViewById(R.id.branded_start_btn).performClick();
        assertEquals(TermsAndConditions.class, nextStarted(main));
        // The first press seeds one theme with product default1; a press on a second entry screen
        // must not add another.
        assertEquals(1, Theme.listAll(Theme.class).size());
        assertEquals("default1", Theme.listAll(Theme.class).get(0).getProductId());

        BridatorMain again = Robolectric.buildActivity(BridatorMain.class).setup().get();
        again.findViewById(R.id.branded_start_btn).performClick();
        assertEquals(1, Theme.listAll(Theme.class).size());
        assertEquals(TermsAndConditions.class, nextStarted(again));
    }
}
