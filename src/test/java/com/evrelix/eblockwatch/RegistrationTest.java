/*
 * Tests registration from the log-in screen through RegistrationBasics to Subscribe, as well as
 * profile editing and the empty form that ContactVerification opens. register() types a cell
 * number and password on the log-in screen and fills the remaining form fields. It returns the
 * Subscribe screen built from the intent the form started, so each subscription test begins at the
 * choice of plan. Results are checked both in the stub server's user record and in the details
 * Shared keeps on the phone.
 */
package com.evrelix.eblockwatch;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evrelix.eblockwatch.classes.Shared;
import com.evrelix.eblockwatch.stub.StubServer;

import org.junit.Test;

public class RegistrationTest extends AppTestBase {

    /** Registers from the log-in screen's register button, and returns the Subscribe screen it leads to. */
    private Subscribe register() {
        LandingScreen landing = landing();
        type(landing, R.id.edt_cell_number, CELL);
        type(landing, R.id.edt_password, PASSWORD);
        landing.findViewById(R.id.btn_user_registration).performClick();
        // The password typed on the log-in screen must arrive already filled in on the form.
        RegistrationBasics form = start(RegistrationBasics.class, shadowOf(landing).getNextStartedActivity());
        assertEquals(PASSWORD, ((TextView) form.findViewById(R.id.edt_password)).getText().toString());
        type(form, R.id.edt_name, "Thabo");
        type(form, R.id.edt_surname, "Nkosi");
        type(form, R.id.edt_email, "thabo@example.com");
        form.findViewById(R.id.btn_next).performClick();
        Intent subscribe = shadowOf(form).getNextStartedActivity();
        // The form passes the details to Subscribe as extras named "Username" and "Surname", both
        // capitalised.
        assertEquals(CELL, subscribe.getStringExtra("Username"));
        assertEquals("Nkosi", subscribe.getStringExtra("Surname"));
        return start(Subscribe.class, subscribe);
    }

    @Test
    public void registerWithFreeSubscriptionOpensHome() {
        Subscribe subscribe = register();
        // Choosing Free saves the user on the server with the typed password and subscription
        // "Free", saves "Free" locally, and opens Home.
        subscribe.findViewById(R.id.btn_free).performClick();
        assertEquals("Your details have been saved.", click(awaitDialog(), BUTTON_POSITIVE));
        assertOpened(Home.class, shadowOf(subscribe).getNextStartedActivity());
        StubServer.User user = server.user(CELL);
        assertEquals("Thabo", user.name);
        assertEquals(PASSWORD, user.password);
        assertEquals("Free", user.subscription);
        assertEquals("Free", Shared.getSubscriptionType(subscribe));
    }

    @Test
    public void sixMonthsIsBilledBySmsAndOpensGuardians() {
        Subscribe subscribe = register();
        subscribe.findViewById(R.id.btn_6months).performClick();
        // Six months marks the server record "Paid" but leaves subscribed false. It texts a "Reply
        // Yes" request and opens MyGuardians with the cell number as "Username".
        assertTrue(click(awaitDialog(), BUTTON_POSITIVE).endsWith("requesting you to subscribe."));
        Intent guardians = shadowOf(subscribe).getNextStartedActivity();
        assertOpened(MyGuardians.class, guardians);
        assertEquals(CELL, guardians.getStringExtra("Username"));
        assertEquals("Paid", server.user(CELL).subscription);
        assertFalse(server.user(CELL).subscribed);
        assertTrue(server.outbox().get(0).startsWith(CELL + ": Reply Yes"));
        subscribe.findViewById(R.id.tip).performClick();
        assertEquals("subscribe", shadowOf(subscribe).getNextStartedActivity().getStringExtra("Activity"));
        // Once the server is stopped, the same button must show the generic_error string instead.
        server.stop();
        subscribe.findViewById(R.id.btn_6months).performClick();
        assertEquals(subscribe.getString(R.string.generic_error), message(awaitDialog()));
    }

    @Test
    public void profileEditsSavedUserAndKeepsItsId() {
        // Adding another user first gives the logged-in user id 2, which the saved details must
        // still carry after the edit.
        server.addUser("0800000000", "First", "User", "f@example.com", "pw1234");
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD);
        Home home = logIn(CELL, PASSWORD);
        home.findViewById(R.id.btn_home_profile).performClick();
        RegistrationBasics form = start(RegistrationBasics.class, shadowOf(home).getNextStartedActivity());
        assertEquals("thabo@example.com", ((TextView) form.findViewById(R.id.edt_email)).getText().toString());
        assertEquals(CELL, ((TextView) form.findViewById(R.id.edt_cell_number)).getText().toString());
        type(form, R.id.edt_name, "Thabiso");
        // Next after an edit goes to Subscribe and updates the saved name at once.
        form.findViewById(R.id.btn_next).performClick();
        assertOpened(Subscribe.class, shadowOf(form).getNextStartedActivity());
        assertEquals("Thabiso", Shared.getUserDetails(form).getName());
        assertEquals(2, Shared.getUserDetails(form).getUserId());
    }

    @Test
    public void contactVerificationOpensEmptyFormThatWantsAllFields() {
        ContactVerification verification = start(ContactVerification.class, null);
        // Submitting verification opens an empty RegistrationBasics. With only the name filled in,
        // Next must refuse, start nothing and save no user.
        verification.findViewById(R.id.btn_verification_submit).performClick();
        RegistrationBasics form = start(RegistrationBasics.class, shadowOf(verification).getNextStartedActivity());
        type(form, R.id.edt_name, "Thabo");
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter all fields before submitting.", message(awaitDialog()));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(Shared.getUserDetails(form).getUserName());
    }
}
