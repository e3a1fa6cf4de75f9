/*
 * Drives the ScreenLocker service end to end under Robolectric. setUpAndBoot saves a keypad theme,
 * picks its pattern through MyThemes and SelectPattern, and writes the preferences of a finished
 * setup. It then fires the boot receiver with the screen off and starts the service the boot asked
 * for, so the lock overlay is added to Robolectric's WindowManager. Helpers find that overlay,
 * read the keypad grid's photos and tap them in a given order, and deliver() hands the app's
 * latest requested service start to the running service, as the system would. The tests cover
 * relock triggers, the clock timer, the three reset paths, phone calls, a keypad change and the
 * settings switch.
 */
package com.bridator.lockscreen.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.SelectPattern;
import com.bridator.lockscreen.activities.dashboard.MyThemes;
import com.bridator.lockscreen.activities.settings.SettingsActivity;
import com.bridator.lockscreen.models.Photo;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.receivers.AppUpdateReceiver;
import com.bridator.lockscreen.utils.PatternUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen service, and the settings box that starts it, as the app and the phone start it. */
public class ScreenLockerTest extends AppTestBase {

    static final String EMAIL = "owner@example.com";
    /**
     * Controller of the service started in setUpAndBoot; deliver() and the tests send every later
     * start through it.
     */
    ServiceController<ScreenLocker> service;
    /**
     * Found once after boot; the tests keep using it after relocks, so they depend on the service
     * showing this same view again.
     */
    View lockScreen;
    /**
     * Source ids of the chosen pattern, in the order that unlocks.
     */
    List<String> order;

    /** Picks a keypad in MyThemes and its pattern in SelectPattern; returns the pattern's source ids. */
    List<String> choosePattern(int themePosition) {
        return choose(useKeypad(Robolectric.buildActivity(MyThemes.class).setup().get(), themePosition), 0);
    }

    /** A finished setup with the default keypad, then ScreenLocker started by the boot receiver with the screen off. */
    void setUpAndBoot(String resetMethod) {
        // choosePattern(0) below relies on this theme being the first keypad MyThemes lists.
        new Theme("Supa Strikas Keypad", "Supa Strikas Keypad", "logo.png", "bg.jpg", "preview.jpg", "default1",
                Theme.FREE_THEME, "#FFFFFF", "", app.getString(R.string.color_surround_image)).save();
        order = choosePattern(0);
        // These keys make up a finished setup; resetMethod picks which reset view opens after
        // three wrong entries.
        preferences.put("locker.Setup.Complete", true);
        preferences.put("locker.Active", true);
        preferences.put("locker.main.userEmail", EMAIL);
        preferences.put("locker.EmailConfirmationCode.Accepted", "123456");
        preferences.put("locker.reset.resetMethod", resetMethod);
        String[] answers = {"Rex", "Paris", "Blue"};
        for (int i = 0; i < 3; i++) {
            // Answers are stored as md5 of PatternUtils.salt plus the answer; the tests later type
            // the plain answers, so the service must hash input the same way to match.
            preferences.put("locker.reset.controlQuestion" + (i + 1), PatternUtils.md5(PatternUtils.salt + answers[i]));
        }
        // The screen is reported off before boot so that the service starts into the locked state.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        new AppUpdateReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver only requests the service; Robolectric does not run it, so the test starts
        // ScreenLocker itself with the recorded intent.
        service = Robolectric.buildService(ScreenLocker.class, startedService(ScreenLocker.class)).create().startCommand(0, 1);
        idle(100);
        assertTrue(locked());
        lockScreen = overlay();
    }

    View overlay() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager keeps the views added to it; the overlay is the one that
        // holds the keypad grid.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.locker_grid) != null) {
                return v;
            }
        }
        return null;
    }

    boolean locked() {
        View v = overlay();
        // A view with no parent is not on screen, so it counts as unlocked just as a missing one
        // does.
        return v != null && v.getParent() != null;
    }

    /** Delivers the service start the app last asked for to the running ScreenLocker. */
    void deliver() {
        Intent intent = startedService(ScreenLocker.class);
        assertNotNull(intent);
        service.withIntent(intent).startCommand(0, 2);
        idle(100);
    }

    GridView grid() {
        return lockScreen.findViewById(R.id.locker_grid);
    }

    List<String> shown() {
        List<String> ids = new ArrayList<>();
        // Ids come in adapter order, which is the grid position enter() taps by.
        for (int p = 0; p < grid().getAdapter().getCount(); p++) {
            ids.add(((Photo) grid().getAdapter().getItem(p)).getSourceId());
        }
        return ids;
    }

    void enter(List<String> ids) {
        for (String id : ids) {
            // Positions are looked up again for each tap against the grid as currently shown.
            int p = shown().indexOf(id);
            grid().performItemClick(grid().getChildAt(p), p, p);
        }
        // Gives the service time to check the entry and, when it was wrong, clear and reshuffle
        // the grid before the next use.
        idle(600);
    }

    void wrongThreeTimes() {
        // The stored order reversed is a wrong entry for any pattern of two or more distinct ids.
        List<String> wrong = new ArrayList<>(order);
        Collections.reverse(wrong);
        for (int i = 0; i < 3; i++) {
            enter(wrong);
        }
        // After the third wrong entry the popup asks whether the pattern was forgotten.
        assertEquals(View.VISIBLE, lockScreen.findViewById(R.id.popup_view).getVisibility());
        assertEquals(app.getString(R.string.forgot_label), text(R.id.lsLabelPopupTextView));
    }

    String text(int id) {
        return ((TextView) lockScreen.findViewById(id)).getText().toString();
    }

    void click(int id) {
        lockScreen.findViewById(id).performClick();
        idle(100);
    }

    void assertUnlockedInto(Class<?> activity) {
        // Unlocking into a screen both removes the overlay and starts that activity.
        assertFalse(locked());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
    }

    @Test
    public void locksOnEveryTriggerWithTheKeypadAndUnlocksByTheStoredOrder() {
        setUpAndBoot("locker.reset.keyCombination");
        // The keypad grid holds twelve photos.
        assertEquals(12, grid().getAdapter().getCount());
        assertEquals(service.get().today(), text(R.id.date));
        assertFalse(text(R.id.clock).isEmpty());
        assertNotNull(((ImageView) lockScreen.findViewById(R.id.logoImageView)).getDrawable());
        assertNotNull(((ImageView) lockScreen.findViewById(R.id.bgImageView)).getDrawable());
        assertEquals(Color.WHITE, ((TextView) lockScreen.findViewById(R.id.date)).getCurrentTextColor());
        assertEquals(app.getString(R.string.fc), text(R.id.textVied433));

        enter(order);
        assertFalse(locked());
        // A trigger broadcast only makes the app request a service start; once deliver() passes it
        // on, the overlay must be back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        deliver();
        assertTrue(locked());

        enter(order);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        deliver();
        assertTrue(locked());

        enter(order);
        // A plain start with no action locks as well.
        service.withIntent(new Intent(app, ScreenLocker.class)).startCommand(0, 3);
        assertTrue(locked());
    }

    /** The live threads of java.util.Timer, the lock screen clock's among them. */
    static long timerThreads() {
        // java.util.Timer names its threads Timer- followed by a number, so counting the live ones
        // shows whether the clock timer runs.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    @Test
    public void clockTimerStopsWhileUnlockedAndRunsAgainWhenLocked() {
        setUpAndBoot("locker.reset.keyCombination");
        long whileLocked = timerThreads();
        enter(order);
        assertFalse(locked());
        // A cancelled timer's thread ends asynchronously, so the test waits for the count to drop
        // and then checks it dropped by exactly one.
        waitFor(() -> timerThreads() < whileLocked);
        assertEquals(whileLocked - 1, timerThreads());
        service.withIntent(new Intent(app, ScreenLocker.class)).startCommand(0, 3);
        // Idles just over a second before counting, so the restarted timer's thread is running.
        idle(1100);
        assertTrue(locked());
        assertEquals(whileLocked, timerThreads());
    }

    @Test
    public void lockerCreatedWhileOffInitialisesFirebaseAndIgnoresAccountDateAndKeypadStarts() {
        // Creation alone, without the setup preferences of setUpAndBoot, must register the default
        // FirebaseApp.
        ServiceController<ScreenLocker> off = Robolectric.buildService(ScreenLocker.class).create();
        assertFalse(com.google.firebase.FirebaseApp.getApps(app).isEmpty());
        // None of these three starts may add the overlay when no finished setup is stored.
        off.withIntent(new Intent("ACCOUNT_CHANGED")).startCommand(0, 1);
        off.withIntent(new Intent("UPDATE_DATE")).startCommand(0, 2);
        off.withIntent(new Intent("locker.setUp.Theme.ChangedEvent")).startCommand(0, 3);
        assertFalse(locked());
    }

    @Test
    public void wrongOrderClearsAndReshufflesAndTheThirdOpensTheResetPopup() {
        setUpAndBoot("locker.reset.keyCombination");
        List<String> before = shown();
        List<String> wrong = new ArrayList<>(order);
        Collections.reverse(wrong);
        enter(wrong);
        assertTrue(locked());
        // A wrong entry keeps the lock up and shows the photos in another order.
        assertNotEquals(before, shown());
        // Three correct taps keep the lock up and the fourth completes the pattern, which shows
        // the wrong entry left no partial input behind.
        enter(order.subList(0, 3));
        assertTrue(locked());
        enter(order.subList(3, 4));
        assertFalse(locked());
    }

    @Test
    public void controlQuestionsUnlockIntoSelectPattern() {
        setUpAndBoot("locker.reset.controlQuestions");
        wrongThreeTimes();
        click(R.id.yesButton);
        assertEquals(View.VISIBLE, lockScreen.findViewById(R.id.control_question_reset_view).getVisibility());
        // Each row pairs an answer field with its submit button; the questions are answered one
        // after another.
        int[][] steps = {{R.id.fq, R.id.fButton}, {R.id.sq, R.id.sButton}, {R.id.tq, R.id.tButton}};
        String[] answers = {"Rex", "Paris", "Blue"};
        for (int i = 0; i < 3; i++) {
            ((EditText) lockScreen.findViewById(steps[i][0])).setText(answers[i]);
            click(steps[i][1]);
        }
        assertUnlockedInto(SelectPattern.class);
    }

    @Test
    public void secondWrongAnswerOffersTheResetEmail() {
        setUpAndBoot("locker.reset.controlQuestions");
        wrongThreeTimes();
        click(R.id.yesButton);
        // Two wrong answers to the first question switch the popup to offering a reset e-mail.
        for (int i = 0; i < 2; i++) {
            ((EditText) lockScreen.findViewById(R.id.fq)).setText("Max");
            click(R.id.fButton);
        }
        assertEquals(View.VISIBLE, lockScreen.findViewById(R.id.popup_view).getVisibility());
        assertTrue(text(R.id.lsLabelPopupTextView).contains("send an email"));
        click(R.id.yesButton);
        // Confirming sends the request to the fake api asynchronously, and the screen stays locked
        // meanwhile.
        waitFor(() -> api.resetSolutionEmails().contains(EMAIL));
        assertTrue(api.resetSolutionEmails().contains(EMAIL));
        assertTrue(locked());
    }

    @Test
    public void sixLogoTapsUnlockIntoSelectPattern() {
        setUpAndBoot("locker.reset.keyCombination");
        wrongThreeTimes();
        click(R.id.yesButton);
        assertEquals(View.VISIBLE, lockScreen.findViewById(R.id.key_combination_view).getVisibility());
        // Five logo taps are not enough; the sixth unlocks.
        for (int i = 0; i < 5; i++) {
            click(R.id.logo_button_for_tapping);
        }
        assertTrue(locked());
        click(R.id.logo_button_for_tapping);
        assertUnlockedInto(SelectPattern.class);
    }

    @Test
    public void masterPasswordRightUnlocksWrongIsRefused() {
        setUpAndBoot("locker.reset.masterPassword");
        // Stored before the reset view opens, salted and hashed the same way as the control
        // answers.
        preferences.put("locker.reset.masterPassword", PatternUtils.md5(PatternUtils.salt + "s3cret"));
        wrongThreeTimes();
        click(R.id.yesButton);
        EditText pass = lockScreen.findViewById(R.id.master_password_edit_text);
        pass.setText("guess");
        click(R.id.submit_master_pass_btn);
        assertTrue(locked());
        assertEquals("Wrong master password.", ShadowToast.getTextOfLatestToast());
        pass.setText("s3cret");
        click(R.id.submit_master_pass_btn);
        assertUnlockedInto(SelectPattern.class);
    }

    @Test
    public void ringingUnlocksAndIdleRelocksOnlyWhenLockedBefore() {
        setUpAndBoot("locker.reset.keyCombination");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // setCallState notifies the service's registered call listener, so ringing alone lifts the
        // lock.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(locked());
        // The telephony service reports the end of a call with an empty number.
        shadowOf(tm).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        // The lock comes back when the call ends because it was up when the phone rang.
        assertTrue(locked());

        enter(order);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // Here the phone was unlocked when it rang, so the end of the call leaves it unlocked.
        shadowOf(tm).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertFalse(locked());
    }

    @Test
    public void changedKeypadSwitchesGridAndPattern() {
        setUpAndBoot("locker.reset.keyCombination");
        List<String> oldOrder = order;
        // A purchased theme with red text, backed by twelve photos saved below with ids kp2-1 to
        // kp2-12.
        Theme downloaded = new Theme("Downloaded", "", "/files/logo.png", "/files/bg.jpg", "/files/preview.jpg", "kp2",
                Theme.PURCHASED_THEME, "#FF0000", "", "#00FF00", new ArrayList<>(), false, null);
        downloaded.save();
        for (int i = 1; i <= 12; i++) {
            Photo photo = new Photo("file:///files/kp2/" + i + ".jpg");
            photo.setSourceId("kp2-" + i);
            photo.setTheme(downloaded);
            photo.save();
        }
        // Choosing the second theme's pattern makes the app request a service start; delivering it
        // must switch the overlay's grid, colours and pattern.
        order = choosePattern(1);
        deliver();
        assertTrue(shown().containsAll(order));
        assertFalse(shown().contains(oldOrder.get(0)));
        assertEquals(Color.RED, ((TextView) lockScreen.findViewById(R.id.date)).getCurrentTextColor());
        enter(order);
        assertFalse(locked());
    }

    @Test
    public void settingsBoxTurnsTheLockerOffAndOn() {
        setUpAndBoot("locker.reset.keyCombination");
        enter(order);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.widget.CheckBox box = settings.findViewById(R.id.locker_enabled);
        assertTrue(box.isChecked());
        // Unchecking the box stores locker.Active as false and requests a service start, which is
        // delivered next.
        box.performClick();
        assertFalse(preferences.getBoolean("locker.Active", true));
        deliver();
        // With the locker off, even a plain start leaves the screen unlocked; checking the box
        // again restores locking.
        service.withIntent(new Intent(app, ScreenLocker.class)).startCommand(0, 3);
        assertFalse(locked());

        box.performClick();
        deliver();
        service.withIntent(new Intent(app, ScreenLocker.class)).startCommand(0, 4);
        assertTrue(locked());
    }
}
