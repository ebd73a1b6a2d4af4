package com.evrelix.eblockwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LandingScreenTest extends AppTestBase {

    @Test
    public void startWithoutSavedUserShowsLogInAndTerms() {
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
        assertEquals("Thabo", com.evrelix.eblockwatch.classes.Shared.getUserDetails(home).getName());
        assertEquals("Free", com.evrelix.eblockwatch.classes.Shared.getSubscriptionType(home));
    }
}
