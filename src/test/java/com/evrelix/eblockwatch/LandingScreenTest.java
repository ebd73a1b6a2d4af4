/*
 * Tests the log-in screen, covering six areas: the terms dialog on a first start, log-in against
 * the stub server, errors for an empty field, a wrong password and an unreachable server, links to
 * other screens, and Facebook sign-in. A saved user written by logIn carries over to a second
 * start of LandingScreen within the same test. The Facebook test serves the graph call "me" from a
 * local HttpServer that the system property facebook.graph.url points at. That server's reply is
 * built from the mutable field me, so editing me between calls changes what the next sign-in
 * receives.
 */
package com.evrelix.eblockwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.evrelix.eblockwatch.classes.FacebookIntegration;
import com.evrelix.eblockwatch.classes.Shared;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LandingScreenTest extends AppTestBase {

    @Test
    public void startWithoutSavedUserShowsLogInAndTerms() {
        // With no saved user, the log-in form shows and the terms dialog appears at once.
        // Confirming the dialog opens a view intent whose URL contains "terms".
        LandingScreen landing = start(LandingScreen.class, null);
        assertTrue(landing.findViewById(R.id.btn_submit).isShown());
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms and conditions", shadowOf(terms).getTitle().toString());
        click(terms, DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains("terms"));
    }

    @Test
    public void logInSavesUserAndOpensHome() {
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD);
        Home home = logIn(CELL, PASSWORD);
        // Log-in saves the first name locally, and a user added without a subscription is saved as
        // "Free".
        assertEquals("Thabo", Shared.getUserDetails(home).getName());
        assertEquals("Free", Shared.getSubscriptionType(home));
    }

    @Test
    public void savedUserGoesStraightToHome() {
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD);
        logIn(CELL, PASSWORD);
        // The earlier logIn left a saved user, so this second start finishes at once and forwards
        // to Home.
        LandingScreen landing = start(LandingScreen.class, null);
        assertTrue(landing.isFinishing());
        assertOpened(Home.class, shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void emptyFieldShowsPopupWithoutLoggingIn() {
        LandingScreen landing = landing();
        // Only the cell number is typed and the password stays empty. The popup is a plain Dialog
        // with its own OK button, and dismissing it must start no activity.
        type(landing, R.id.edt_cell_number, CELL);
        landing.findViewById(R.id.btn_submit).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btn_ok).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOffersRegisterAndPasswordBySms() {
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD);
        LandingScreen landing = landing();
        type(landing, R.id.edt_cell_number, CELL);
        type(landing, R.id.edt_password, "wrong1");
        landing.findViewById(R.id.btn_submit).performClick();
        AlertDialog error = awaitDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertTrue(message(error).startsWith("The cell number or password is not correct."));
        // The positive button asks for the password by SMS using the address and body checked
        // below. The neutral button opens registration with the typed number and the rejected
        // password carried over.
        click(error, DialogInterface.BUTTON_POSITIVE);
        Intent sms = shadowOf(landing).getNextStartedActivity();
        assertEquals("12345", sms.getStringExtra("address"));
        assertEquals("Pass", sms.getStringExtra("sms_body"));
        click(error, DialogInterface.BUTTON_NEUTRAL);
        Intent register = shadowOf(landing).getNextStartedActivity();
        assertOpened(RegistrationBasics.class, register);
        assertEquals(CELL, register.getStringExtra("username"));
        assertEquals("wrong1", register.getStringExtra("password"));
        // A failed log-in saves no user details.
        assertNull(Shared.getUserDetails(landing).getUserName());
    }

    @Test
    public void logInWithoutServerShowsGenericError() {
        // Stopping the stub server makes the log-in request fail, and the screen must then show
        // the generic_error string.
        server.stop();
        LandingScreen landing = landing();
        type(landing, R.id.edt_cell_number, CELL);
        type(landing, R.id.edt_password, PASSWORD);
        landing.findViewById(R.id.btn_submit).performClick();
        assertEquals(landing.getString(R.string.generic_error), message(awaitDialog()));
    }

    @Test
    public void linksOpenRegistrationForgotPasswordAndInformation() {
        LandingScreen landing = landing();
        landing.findViewById(R.id.forgotpassword).performClick();
        assertOpened(ForgotPasswordActivity.class, shadowOf(landing).getNextStartedActivity());
        landing.findViewById(R.id.btn_more_info).performClick();
        assertEquals("info", shadowOf(landing).getNextStartedActivity().getStringExtra("Activity"));
        // The typed cell number is passed to registration as "username", with "Login" as the
        // "Activity" extra.
        type(landing, R.id.edt_cell_number, CELL);
        landing.findViewById(R.id.btn_user_registration).performClick();
        Intent register = shadowOf(landing).getNextStartedActivity();
        assertOpened(RegistrationBasics.class, register);
        assertEquals("Login", register.getStringExtra("Activity"));
        assertEquals(CELL, register.getStringExtra("username"));
    }

    /** The profile that the graph call "me" answers. */
    private String me = "{\"id\":\"42\",\"first_name\":\"Zanele\",\"middle_name\":\"Ann\","
            + "\"last_name\":\"Mokoena\",\"email\":\"zanele@example.com\"}";

    /** A server on this machine that answers Facebook's graph call "me". */
    private HttpServer graph() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL,
        // so runs never clash on a fixed port.
        HttpServer graph = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        graph.createContext("/me", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // me is read on every request, not when the server starts, so later edits to me
                // change the next reply. The content length is the byte count of the UTF-8 text.
                byte[] profile = me.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, profile.length);
                exchange.getResponseBody().write(profile);
                exchange.close();
            }
        });
        graph.start();
        // The base URL ends in "/", so a graph call for "me" resolves to the /me context above.
        System.setProperty("facebook.graph.url", "http://localhost:" + graph.getAddress().getPort() + "/");
        return graph;
    }

    @Test
    public void facebookLogInFillsRegistration() throws IOException {
        HttpServer graph = graph();
        LandingScreen landing = landing();
        landing.findViewById(R.id.facebook).performClick();
        // The profile arrives asynchronously, so awaitStarted waits for the intent.
        // RegistrationBasics must then show the first name, last name and email from me.
        Intent registration = awaitStarted(landing);
        assertOpened(RegistrationBasics.class, registration);
        RegistrationBasics form = start(RegistrationBasics.class, registration);
        assertEquals("Zanele", ((TextView) form.findViewById(R.id.edt_name)).getText().toString());
        assertEquals("Mokoena", ((TextView) form.findViewById(R.id.edt_surname)).getText().toString());
        assertEquals("zanele@example.com", ((TextView) form.findViewById(R.id.edt_email)).getText().toString());

        // Calling loginToFacebook directly exposes the intent extras. With a middle name present,
        // "name" is the first and middle names joined by a space, and "surname" is the last name.
        new FacebookIntegration(landing).loginToFacebook(landing, new Intent(landing, RegistrationBasics.class));
        registration = awaitStarted(landing);
        assertEquals("Zanele Ann", registration.getStringExtra("name"));
        assertEquals("Mokoena", registration.getStringExtra("surname"));

        // Removing middle_name from me makes the next reply lack it, so "name" is then just the
        // first name.
        me = me.replace("\"middle_name\":\"Ann\",", "");
        new FacebookIntegration(landing).loginToFacebook(landing, new Intent(landing, RegistrationBasics.class));
        assertEquals("Zanele", awaitStarted(landing).getStringExtra("name"));
        graph.stop(0);
    }
}
