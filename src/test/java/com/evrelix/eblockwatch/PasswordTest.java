/*
 * Tests the forgotten-password flow. ForgotPasswordActivity has the stub server text a one-time
 * PIN, then ChangePassword accepts that PIN together with a new password. askForPin performs the
 * first half and returns the ChangePassword screen built from the intent it started. Tests read
 * the PIN from server.user(CELL).otp and call change once per attempt on that same screen.
 */
package com.evrelix.eblockwatch;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class PasswordTest extends AppTestBase {

    private ChangePassword askForPin() {
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, null);
        type(forgot, R.id.et_username, CELL);
        forgot.findViewById(R.id.btn_submit).performClick();
        // The next activity is read only after the PIN dialog is confirmed. Its intent carries the
        // cell number under "Username", with a capital U.
        assertEquals("A one-time PIN has been sent to " + CELL + ".", click(awaitDialog(), BUTTON_POSITIVE));
        Intent change = shadowOf(forgot).getNextStartedActivity();
        assertEquals(CELL, change.getStringExtra("Username"));
        return start(ChangePassword.class, change);
    }

    /**
     * Fills the PIN, new password and verify fields, submits, and confirms the resulting dialog.
     * It returns the string click gives so each attempt is checked in one line.
     */
    private static String change(ChangePassword screen, String pin, String password, String verify) {
        type(screen, R.id.et_oldpassword, pin);
        type(screen, R.id.et_newpassword, password);
        type(screen, R.id.et_verifypassword, verify);
        screen.findViewById(R.id.btn_submit).performClick();
        return click(awaitDialog(), BUTTON_POSITIVE);
    }

    @Test
    public void forgotPasswordResetsItWithTheTextedPin() {
        ChangePassword screen = askForPin();
        String pin = server.user(CELL).otp;
        assertEquals(CELL + ": Your eblockwatch one-time PIN is " + pin, server.outbox().get(0));
        assertEquals("Your password has been changed.", change(screen, pin, "newpass1", "newpass1"));
        assertOpened(Home.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("newpass1", server.user(CELL).password);
    }

    @Test
    public void changePasswordRules() {
        ChangePassword screen = askForPin();
        String pin = server.user(CELL).otp;
        // Each rejected attempt leaves the screen open, so one screen serves all three. "short"
        // has 5 characters, which fails the more-than-5 rule.
        assertTrue(change(screen, pin, "short", "short").endsWith("Password should be more than 5 characters."));
        assertEquals("Password verification failed, the passwords did not match.", change(screen, pin, "newpass1", "newpass2"));
        assertEquals("The one-time PIN is not correct.", change(screen, "000000", "newpass1", "newpass1"));
        // None of the rejected attempts may change the stored password.
        assertEquals(PASSWORD, server.user(CELL).password);
    }

    @Test
    public void forgotPasswordWantsTenCharacterUsernameOfAKnownUser() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, null);
        // "082123" has 6 characters, short of the 10 required.
        type(forgot, R.id.et_username, "082123");
        forgot.findViewById(R.id.btn_submit).performClick();
        assertTrue(click(awaitDialog(), BUTTON_POSITIVE).endsWith("Username should be 10 characters."));
        // A 10-character number that is not on the server is refused as unknown. No screen opens
        // and no PIN text is sent.
        type(forgot, R.id.et_username, "0829999999");
        forgot.findViewById(R.id.btn_submit).performClick();
        assertEquals("Unknown user 0829999999.", click(awaitDialog(), BUTTON_POSITIVE));
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertTrue(server.outbox().isEmpty());
    }
}
