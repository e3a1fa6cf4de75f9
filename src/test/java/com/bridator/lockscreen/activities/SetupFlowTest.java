/*
 * Drives first-run setup through real activities: toPattern goes from the start button through
 * terms, e-mail confirmation with the code read from the API, and my keypads to the pattern
 * screen; toResetOptions adds choosing and confirming a pattern, and openOption with
 * assertSetupEnds finishes either reset method. The other tests check refusals and restarts on
 * that path: an empty answer, a mismatched pattern, an abandoned setup, a finished setup's start
 * and a missing network on the terms screen. Stored results are checked through their preference
 * keys.
 */
package com.bridator.lockscreen.activities;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.dashboard.MyThemes;
import com.bridator.lockscreen.activities.dashboard.SettingsDone;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity;
import com.bridator.lockscreen.activities.others.EmailConfirmationActivity;
import com.bridator.lockscreen.activities.others.TermsAndConditions;
import com.bridator.lockscreen.activities.reset.SetControlQuestions;
import com.bridator.lockscreen.activities.reset.SetKeyCombination;
import com.bridator.lockscreen.models.Pattern;
import com.bridator.lockscreen.models.Theme;
import com.bridator.lockscreen.services.ScreenLocker;
import com.bridator.lockscreen.utils.PatternUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keypad, pattern and reset method as one first run: start button to a locked phone and the home screen. */
public class SetupFlowTest extends AppTestBase {

    /**
     * Used for both e-mail fields, so the match check passes and api.lastCode can find the code
     * sent to this address.
     */
    static final String EMAIL = "owner@example.com";

    /** Start button, terms, e-mail, my keypads, use the default keypad: the pattern screen. */
    SelectPattern toPattern() {
        BridatorMain main = Robolectric.buildActivity(BridatorMain.class).setup().get();
        main.findViewById(R.id.branded_start_btn).performClick();
        TermsAndConditions terms = follow(main, TermsAndConditions.class);
        View accept = terms.findViewById(R.id.accept_tc);
        WebView web = terms.findViewById(R.id.termsWebView);
        assertFalse(accept.isEnabled());
        // Accept stays off until the page reports it finished loading; the test calls
        // onPageFinished itself with the last loaded URL, since Robolectric's WebView loads
        // nothing.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(accept.isEnabled());
        accept.performClick();
        EmailConfirmationActivity email = follow(terms, EmailConfirmationActivity.class);
        ((EditText) email.findViewById(R.id.emailEditText)).setText(EMAIL);
        ((EditText) email.findViewById(R.id.emailConfirmEditText)).setText(EMAIL);
        email.findViewById(R.id.emailContinueButton).performClick();
        // Sending the address goes through the API on another thread, so the test waits for the
        // code entry view to appear.
        waitFor(() -> email.findViewById(R.id.validation_view).getVisibility() == View.VISIBLE);
        ((EditText) email.findViewById(R.id.confirmation_code)).setText(api.lastCode(EMAIL));
        email.findViewById(R.id.confirmation_button).performClick();
        MyThemes myThemes = follow(email, MyThemes.class);
        RecyclerView list = myThemes.findViewById(R.id.listView);
        idle(100);
        // A new user starts with exactly one keypad, the seeded default.
        assertEquals(1, list.getAdapter().getItemCount());
        SelectPattern pattern = useKeypad(myThemes, 0);
        // The default1 theme holds twelve photos once its pattern screen has opened.
        assertEquals(12, Theme.getThemeByProduct("default1").getPhotos().size());
        return pattern;
    }

    PasswordResetOptions toResetOptions() {
        SelectPattern pattern = toPattern();
        List<String> chosen = choose(pattern, 0);
        Theme theme = Theme.getThemeByProduct("default1");
        // The stored lock equals PatternUtils.hashPattern over the four source ids in the order
        // they were tapped.
        assertEquals(PatternUtils.hashPattern(new ArrayList<>(chosen)), theme.getPattern().getLock());
        return follow(pattern, PasswordResetOptions.class);
    }

    /**
     * Position 0 leads to the control questions and position 1 to the key combination, as the two
     * first-run tests show.
     */
    void openOption(PasswordResetOptions options, int position) {
        RecyclerView list = options.findViewById(R.id.listView);
        idle(100);
        ((android.view.ViewGroup) list.getChildAt(position).findViewById(R.id.cv)).getChildAt(0).performClick();
    }

    /** Setup complete, locker on, ScreenLocker started, done screen, then home. */
    void assertSetupEnds(Activity last) {
        assertTrue(preferences.getBoolean("locker.Setup.Complete", false));
        assertTrue(preferences.getBoolean("locker.Active", false));
        // startedService drains its queue, so this sees only ScreenLocker starts since its last
        // call.
        assertNotNull(startedService(ScreenLocker.class));
        SettingsDone done = follow(last, SettingsDone.class);
        done.findViewById(R.id.done_continue).performClick();
        follow(done, DrawerActivity.class);
    }

    @Test
    public void firstRunWithControlQuestions() {
        PasswordResetOptions options = toResetOptions();
        openOption(options, 0);
        SetControlQuestions questions = follow(options, SetControlQuestions.class);
        ((EditText) questions.findViewById(R.id.answer1)).setText("Rex");
        ((EditText) questions.findViewById(R.id.answer2)).setText("Paris");
        ((EditText) questions.findViewById(R.id.answer3)).setText("Blue");
        questions.findViewById(R.id.save_answers).performClick();
        // Answers are stored salted and MD5-hashed rather than as typed; the second answer is
        // checked as a sample.
        assertEquals(PatternUtils.md5(PatternUtils.salt + "Paris"),
                preferences.getString("locker.reset.controlQuestion2", null));
        assertEquals("locker.reset.controlQuestions", preferences.getString("locker.reset.resetMethod", null));
        assertSetupEnds(questions);
    }

    @Test
    public void firstRunWithKeyCombination() {
        PasswordResetOptions options = toResetOptions();
        openOption(options, 1);
        SetKeyCombination combination = follow(options, SetKeyCombination.class);
        // The instruction must state the press count as "6 times".
        assertTrue(((TextView) combination.findViewById(R.id.key_combination_text)).getText().toString()
                .contains("6 times"));
        combination.findViewById(R.id.key_combination_ok).performClick();
        assertEquals("locker.reset.keyCombination", preferences.getString("locker.reset.resetMethod", null));
        assertSetupEnds(combination);
    }

    @Test
    public void emptyAnswerIsRefused() {
        // Built on its own, outside the setup flow, with answer2 left empty.
        SetControlQuestions questions = Robolectric.buildActivity(SetControlQuestions.class).setup().get();
        ((EditText) questions.findViewById(R.id.answer1)).setText("Rex");
        ((EditText) questions.findViewById(R.id.answer3)).setText("Blue");
        questions.findViewById(R.id.save_answers).performClick();
        // Nothing is saved, no screen opens and a toast names the problem.
        assertNull(preferences.getString("locker.reset.controlQuestion1", null));
        assertNull(shadowOf(questions).getNextStartedActivity());
        assertEquals(questions.getString(R.string.control_answer_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mismatchedPatternRestartsTheChoice() {
        SelectPattern pattern = toPattern();
        List<String> chosen = four(pattern, 0);
        tap(pattern, chosen);
        // Confirming with the same photos in reverse order is a different pattern; the screen must
        // then drop the first choice, store no pattern on the theme and show the choose prompt
        // again.
        List<String> reversed = new ArrayList<>(chosen);
        java.util.Collections.reverse(reversed);
        tap(pattern, reversed);
        assertEquals(pattern.getString(R.string.select_pattern_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(pattern.firstPattern);
        assertNull(Theme.getThemeByProduct("default1").getPattern());
        assertEquals(pattern.getString(R.string.select_pattern_choose),
                ((TextView) pattern.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void abandonedSetupIsCleanedUpOnTheNextStart() {
        SelectPattern pattern = toPattern();
        List<String> chosen = choose(pattern, 0);
        assertEquals(1, Pattern.count(Pattern.class));
        // Starting again after a pattern but before a reset method deletes the stored Pattern,
        // sets locker.main.themeID to 0, keeps the single theme and opens my keypads directly
        // instead of the terms.
        BridatorMain main = Robolectric.buildActivity(BridatorMain.class).setup().get();
        main.findViewById(R.id.branded_start_btn).performClick();
        assertEquals(0, Pattern.count(Pattern.class));
        assertEquals(0L, preferences.getLong("locker.main.themeID", -1));
        assertEquals(1, Theme.listAll(Theme.class).size());
        assertEquals(MyThemes.class, nextStarted(main));
    }

    @Test
    public void finishedSetupGoesHomeOrToConfirmation() {
        // With setup complete but no accepted code, the entry screen sends the user to confirm the
        // e-mail and stays open; once locker.EmailConfirmationCode.Accepted holds a code it opens
        // the drawer and finishes.
        preferences.put("locker.Setup.Complete", true);
        BridatorMain unconfirmed = Robolectric.buildActivity(BridatorMain.class).setup().get();
        assertEquals(EmailConfirmationActivity.class, nextStarted(unconfirmed));
        assertFalse(unconfirmed.isFinishing());
        preferences.put("locker.EmailConfirmationCode.Accepted", "123456");
        BridatorMain confirmed = Robolectric.buildActivity(BridatorMain.class).setup().get();
        assertEquals(DrawerActivity.class, nextStarted(confirmed));
        assertTrue(confirmed.isFinishing());
    }

    @Test
    public void termsOfflineKeepAcceptOffAndOfferRetry() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No active network is set before the terms screen is built, so its first load already
        // sees the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
        assertFalse(terms.findViewById(R.id.accept_tc).isEnabled());
        // The offline case shows a dialog whose positive button reads Retry, while accept stays
        // disabled.
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals("Retry", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
