/*
 * Tests the navigation drawer and the screens it starts. home() walks a finished setup through the
 * app's own screens and returns the home activity. row() scrolls the drawer list until a position
 * is bound and returns its item view, and open() clicks a row and follows the screen it starts.
 * The tests check that each row starts its screen and that the count labels show. They also cover
 * changing the pattern, and changing the e-mail, which turns the locker off until the new code is
 * entered. Settings, the legal screens after setup, badges that reset once seen and a locked
 * drawer during setup are covered too.
 */
package com.bridator.lockscreen.activities.navdrawer;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.BridatorMain;
import com.bridator.lockscreen.activities.PasswordResetOptions;
import com.bridator.lockscreen.activities.SelectPattern;
import com.bridator.lockscreen.activities.dashboard.AboutUs;
import com.bridator.lockscreen.activities.dashboard.BuyThemesLib;
import com.bridator.lockscreen.activities.dashboard.CategorizedThemes;
import com.bridator.lockscreen.activities.dashboard.DownloadThemes;
import com.bridator.lockscreen.activities.dashboard.MyThemes;
import com.bridator.lockscreen.activities.dashboard.SettingsDone;
import com.bridator.lockscreen.activities.others.EmailConfirmationActivity;
import com.bridator.lockscreen.activities.others.PrivacyPolicy;
import com.bridator.lockscreen.activities.others.TermsAndConditions;
import com.bridator.lockscreen.activities.settings.SettingsActivity;
import com.bridator.lockscreen.models.Pattern;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.services.ScreenLocker;
import com.bridator.lockscreen.utils.PatternUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer and the screens it opens: home, drawer rows, change pattern / e-mail, settings, legal. */
public class DrawerTest extends AppTestBase {

    static final String EMAIL = "owner@example.com";

    /**
     * A finished setup through the app's screens: the start button seeds the default keypad, my
     * keypads uses it (photos from assets, pattern chosen), the done screen leads home.
     */
    DrawerActivity home() {
        // These answers are stored before the first screen is built, so it starts with terms
        // accepted, a confirmation code and an e-mail in place.
        preferences.put("locker.TermsAndConditions.Accepted", true);
        preferences.put("locker.EmailConfirmationCode.Accepted", "123456");
        preferences.put("locker.main.userEmail", EMAIL);
        BridatorMain main = Robolectric.buildActivity(BridatorMain.class).setup().get();
        main.findViewById(R.id.branded_start_btn).performClick();
        MyThemes myThemes = follow(main, MyThemes.class);
        // Setup complete and locker active are stored only after the start button has led to my
        // keypads, and before a keypad is used there.
        preferences.put("locker.Setup.Complete", true);
        preferences.put("locker.Active", true);
        SelectPattern pattern = useKeypad(myThemes, 0);
        choose(pattern, 0);
        // Choosing a pattern must attach it to the default keypad's theme.
        assertNotNull(Theme.getThemeByProduct("default1").getPattern());
        SettingsDone done = follow(pattern, SettingsDone.class);
        done.findViewById(R.id.done_continue).performClick();
        return follow(done, DrawerActivity.class);
    }

    /** The drawer row at the given position (0 is the header), laid out and bound. */
    static View row(DrawerActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.drawer_list);
        // Scrolling and then idling gets the position laid out. findViewHolderForAdapterPosition
        // gives null for a position with no bound holder, which would throw here.
        list.scrollToPosition(position);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static <T extends android.app.Activity> T open(DrawerActivity screen, int position, Class<T> expected) {
        row(screen, position).performClick();
        return follow(screen, expected);
    }

    @Test
    public void homeRowsOpenTheirScreensWithCountLabels() {
        // The counts are stored before home() builds the screens, so the drawer rows read them
        // when they are bound.
        preferences.put("locker.themes.NewFreeThemesCount", 3);
        preferences.put("locker.themes.Count", 5);
        DrawerActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Home opens with its drawer already open and unlocked.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        List<Class<?>> screens = Arrays.asList(MyThemes.class, DownloadThemes.class, BuyThemesLib.class,
                CategorizedThemes.class, SelectPattern.class, PasswordResetOptions.class,
                EmailConfirmationActivity.class, SettingsActivity.class, TermsAndConditions.class,
                PrivacyPolicy.class, AboutUs.class);
        for (int i = 0; i < screens.size(); i++) {
            // Position 0 is the header, so row 1 starts MyThemes and row 11 starts AboutUs. Each
            // click's intent is read as the next started activity, and home itself stays open.
            row(home, i + 1).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens.get(i), classOf(started));
        }
        assertFalse(home.isFinishing());
        // Row 2 shows its label and the free count 3, row 3 shows the buy count 5, and row 4 shows
        // only its label, with no count.
        assertEquals(Arrays.asList(home.getString(R.string.drawer_free_keypads), "3"), texts(row(home, 2)));
        assertEquals(Arrays.asList(home.getString(R.string.drawer_buy_keypads), "5"), texts(row(home, 3)));
        assertEquals(Arrays.asList(home.getString(R.string.drawer_categories)), texts(row(home, 4)));
    }

    @Test
    public void changePatternFromTheDrawer() {
        DrawerActivity home = home();
        Theme theme = Theme.getThemeByProduct("default1");
        // The lock is read before the change so the new lock can be shown to differ from it.
        String before = theme.getPattern().getLock();
        SelectPattern pattern = open(home, 5, SelectPattern.class);
        List<String> chosen = choose(pattern, 8);
        String after = Theme.getThemeByProduct("default1").getPattern().getLock();
        // The stored lock must equal the hash of the chosen cells, and only one Pattern row may
        // exist, so the old pattern is replaced rather than joined by a new one.
        assertEquals(PatternUtils.hashPattern(new ArrayList<>(chosen)), after);
        assertNotEquals(before, after);
        assertEquals(1, Pattern.count(Pattern.class));
        SettingsDone done = follow(pattern, SettingsDone.class);
        // After a pattern change, the done screen shows the reset description.
        assertEquals(done.getString(R.string.reset_all_done_description),
                ((TextView) done.findViewById(R.id.done_description)).getText().toString());
    }

    @Test
    public void changeEmailSwitchesTheLockerOffUntilConfirmed() {
        DrawerActivity home = home();
        // Its result is dropped; the call is made so that the later ScreenLocker check sees the
        // intent sent by the e-mail change.
        startedService(ScreenLocker.class);
        EmailConfirmationActivity email = open(home, 7, EmailConfirmationActivity.class);
        String next = "new@example.com";
        ((EditText) email.findViewById(R.id.emailEditText)).setText(next);
        ((EditText) email.findViewById(R.id.emailConfirmEditText)).setText(next);
        email.findViewById(R.id.emailContinueButton).performClick();
        // The validation view appearing marks that the new address has been sent and a code is
        // awaited.
        waitFor(() -> email.findViewById(R.id.validation_view).getVisibility() == View.VISIBLE);
        // Sending a new address turns the locker off and clears the accepted code. It also sends
        // ScreenLocker an intent with the default keyguard enable action.
        assertFalse(preferences.getBoolean("locker.Active", true));
        assertNull(preferences.getString("locker.EmailConfirmationCode.Accepted", null));
        Intent off = startedService(ScreenLocker.class);
        assertEquals("locker.settings.defaultKeyGuardEnable", off.getAction());
        DrawerLayout drawer = email.findViewById(R.id.drawer_layout);
        // While the code is pending, the drawer is locked closed so no other screen can be reached
        // from it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // Opened again before the code is in, the screen keeps the drawer locked.
        EmailConfirmationActivity again = Robolectric.buildActivity(EmailConfirmationActivity.class).setup().get();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) again.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        // There the address is sent a second time; its code still turns the locker back on.
        ((EditText) again.findViewById(R.id.emailEditText)).setText(next);
        ((EditText) again.findViewById(R.id.emailConfirmEditText)).setText(next);
        again.findViewById(R.id.emailContinueButton).performClick();
        waitFor(() -> again.findViewById(R.id.validation_view).getVisibility() == View.VISIBLE);

        // lastCode reads the code the API server issued for the new address, the one sent second.
        String code = api.lastCode(next);
        ((EditText) again.findViewById(R.id.confirmation_code)).setText(code);
        again.findViewById(R.id.confirmation_button).performClick();
        // Entering the code stores it and the new e-mail and turns the locker back on. It then
        // sends ScreenLocker the default keyguard disable action, so it reverses the earlier
        // change.
        assertEquals(code, preferences.getString("locker.EmailConfirmationCode.Accepted", null));
        assertEquals(next, preferences.getString("locker.main.userEmail", null));
        assertTrue(preferences.getBoolean("locker.Active", false));
        assertEquals("locker.settings.defaultKeyGuardDisable", startedService(ScreenLocker.class).getAction());
        follow(again, SettingsDone.class);
    }

    @Test
    public void settingsShowVersionAndOpenFaq() {
        SettingsActivity settings = open(home(), 8, SettingsActivity.class);
        // The version text joins the version name and number as shown, with a # between them.
        assertEquals("Version: 1.1.3#18", ((TextView) settings.findViewById(R.id.app_version)).getText().toString());
        settings.findViewById(R.id.faq).performClick();
        // The FAQ button starts a view intent for faq_url rather than opening a screen of the app.
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(settings.getString(R.string.faq_url), browser.getDataString());
    }

    @Test
    public void legalScreensAreViewOnlyAfterSetup() {
        DrawerActivity home = home();
        TermsAndConditions terms = open(home, 9, TermsAndConditions.class);
        // After setup the accept button is hidden, and the web view loads terms_url.
        assertEquals(View.GONE, terms.findViewById(R.id.accept_tc).getVisibility());
        assertEquals(terms.getString(R.string.terms_url),
                shadowOf((WebView) terms.findViewById(R.id.termsWebView)).getLastLoadedUrl());
        PrivacyPolicy privacy = open(home, 10, PrivacyPolicy.class);
        assertEquals(privacy.getString(R.string.privacy_url),
                shadowOf((WebView) privacy.findViewById(R.id.privacyTermsWebView)).getLastLoadedUrl());
        AboutUs about = open(home, 11, AboutUs.class);
        // On each of the three screens the drawer must be unlocked and no accept text may appear
        // anywhere in its window.
        for (android.app.Activity screen : Arrays.asList(terms, privacy, about)) {
            DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
            assertFalse(texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.accept_terms)));
        }
        // The about screen must show some text.
        assertTrue(texts(about.findViewById(R.id.textView8)).size() > 0);
    }

    /** The badge's text in the tool bar, or null when the menu is hidden. */
    static String badge(android.app.Activity screen) {
        // The badge is looked up from the decor view because it sits in the tool bar's menu,
        // outside the content view. isShown is false if it or any parent is hidden.
        TextView badge = screen.getWindow().getDecorView().findViewById(R.id.notif_count);
        return badge == null || !badge.isShown() ? null : badge.getText().toString();
    }

    static <T extends android.app.Activity> T loaded(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        // Up to three waits run while the list has no adapter. The extra idle then lets its rows
        // be laid out before the badge is read.
        for (int i = 0; i < 3 && list.getAdapter() == null; i++) {
            waitFor(() -> list.getAdapter() != null); // a busy machine may take longer than one wait
        }
        idle(100);
        return activity;
    }

    @Test
    public void newCountBadgesShowAndReset() {
        preferences.put("locker.main.userEmail", EMAIL);
        preferences.put("locker.themes.NewFreeThemesCount", 2);
        preferences.put("locker.themes.Count", 4);
        // Opening a screen shows its count once and writes it back as 0. That is why opening the
        // same screen again shows no badge.
        assertEquals("2", badge(loaded(DownloadThemes.class)));
        assertEquals(0, preferences.getInt("locker.themes.NewFreeThemesCount", -1));
        assertEquals("4", badge(loaded(BuyThemesLib.class)));
        assertEquals(0, preferences.getInt("locker.themes.Count", -1));
        assertNull(badge(loaded(DownloadThemes.class)));
        assertNull(badge(loaded(BuyThemesLib.class)));
    }

    @Test
    public void drawerStaysLockedDuringSetup() {
        // No setup answers are stored here, so the terms screen opens as part of setup: drawer
        // locked closed and accept button visible.
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
        DrawerLayout drawer = terms.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.accept_tc).getVisibility());
    }
}
