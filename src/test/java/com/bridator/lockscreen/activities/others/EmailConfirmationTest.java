/*
 * Drives the first-setup e-mail confirmation screen under Robolectric: send() fills both address
 * fields and presses continue, and enter() types a code and presses confirm, each followed by a
 * short idle so the next click registers. The success test reads the code the screen asked for
 * from the test base's api fake. It checks that a wrong code is refused with a toast and stores
 * nothing, then that the right code stores both code and address and leads on to MyThemes. The
 * failure test checks that mismatched or malformed addresses are refused by toast before any
 * request is made.
 */
package com.bridator.lockscreen.activities.others;

import android.view.View;
import android.widget.EditText;

import com.bridator.lockscreen.AppTestBase;
import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.dashboard.MyThemes;
import com.bridator.lockscreen.utils.EmailValidator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-mail confirmation during first setup: e-mail twice, code from the client API, code entered. */
public class EmailConfirmationTest extends AppTestBase {

    static void send(EmailConfirmationActivity screen, String email, String confirmation) {
        ((EditText) screen.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) screen.findViewById(R.id.emailConfirmEditText)).setText(confirmation);
        screen.findViewById(R.id.emailContinueButton).performClick();
        idle(100); // ButterKnife ignores the next click until the main looper has run
    }

    static void enter(EmailConfirmationActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.confirmation_code)).setText(code);
        screen.findViewById(R.id.confirmation_button).performClick();
        idle(100);
    }

    @Test
    public void rightCodeForMatchingAddressesContinuesSetup() {
        EmailConfirmationActivity screen = Robolectric.buildActivity(EmailConfirmationActivity.class).setup().get();
        send(screen, "fan@example.com", "fan@example.com");
        // The validation view only appears after the code request has gone through, so the test
        // waits for it instead of asserting right after the click.
        waitFor(
                () -> screen.findViewById(R.id.validation_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.confirmation_view).getVisibility());
        String code = api.lastCode("fan@example.com");
        assertNotNull(code);

        // Picks whichever of the two strings differs from the issued code, so this entry is wrong
        // whatever code was issued.
        enter(screen, code.equals("000000") ? "111111" : "000000");
        assertEquals("Wrong code.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(preferences.getString("locker.EmailConfirmationCode.Accepted", null));

        enter(screen, code);
        assertEquals(code, preferences.getString("locker.EmailConfirmationCode.Accepted", null));
        assertEquals("fan@example.com", preferences.getString("locker.main.userEmail", null));
        follow(screen, MyThemes.class);
    }

    @Test
    public void mismatchedOrMalformedAddressesShowTheReasonAndSendNothing() {
        EmailConfirmationActivity screen = Robolectric.buildActivity(EmailConfirmationActivity.class).setup().get();
        send(screen, "one@example.com", "two@example.com");
        assertEquals(EmailValidator.ERROR_NOT_MATCHING, ShadowToast.getTextOfLatestToast());
        send(screen, "one@example", "one@example");
        assertEquals(EmailValidator.ERROR_MALFORMED, ShadowToast.getTextOfLatestToast());
        // Gives any request a stray click might have started time to reach the fake before the
        // test checks that none arrived.
        idle(500);
        assertNull(api.lastCode("one@example.com"));
        assertNull(api.lastCode("one@example"));
        // The button stays enabled and the form stays on screen, so the user can correct the
        // addresses and try again.
        assertTrue(screen.findViewById(R.id.emailContinueButton).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.confirmation_view).getVisibility());
    }
}
