/*
 * Tests the Communities screen against the stub server: adding a community, joining it, reopening
 * the screen, searching, and how the screen behaves when the server is down. open() registers a
 * subscribed user, logs in, starts the screen with the given intent and dismisses the "not in a
 * Community" notice. The two tests open the screen with different extras and expect Next to lead
 * to different screens: Home for AcountSettings, TermsAndConditions for a username.
 */
package com.evrelix.eblockwatch;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CommunitiesTest extends AppTestBase {

    private Communities open(Intent intent) {
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD);
        server.markSubscribed(CELL);
        logIn(CELL, PASSWORD);
        Communities screen = start(Communities.class, intent);
        // A user with no community always sees this notice first, and every later step waits on
        // the dialog after it.
        assertTrue(click(awaitDialog(), BUTTON_POSITIVE).startsWith("You are currently not in a Community."));
        return screen;
    }

    private static void search(Communities screen, String phrase) {
        screen.findViewById(R.id.btn_search).performClick();
        AlertDialog search = awaitDialog();
        ((EditText) shadowOf(search).getView()).setText(phrase);
        click(search, BUTTON_POSITIVE);
    }

    private static View awaitRow(Communities screen, final String community) {
        final ListView list = (ListView) screen.findViewById(R.id.communities);
        await(new Check() {
            public boolean done() {
                // Waits until the list holds exactly one row with the wanted name; the adapter
                // builds that row fresh to read its text.
                return list.getAdapter().getCount() == 1 && ((TextView) list.getAdapter().getView(0, null, list)
                        .findViewById(R.id.community_name)).getText().toString().equals(community);
            }
        });
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void addedCommunityIsJoinedAndShownAsTheUsers() {
        Communities screen = open(new Intent().putExtra("Activity", "AcountSettings"));
        screen.findViewById(R.id.img_add_community).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edt_addcommunity)).setText("Dawn Park");
        // The add dialog is a custom Dialog rather than an AlertDialog, so its field and done
        // button are found by id.
        add.findViewById(R.id.done).performClick();
        assertEquals("The community Dawn Park has been added.", click(awaitDialog(), BUTTON_POSITIVE));
        screen.findViewById(R.id.btn_support_communities_next).performClick();
        assertEquals("You have joined Dawn Park.", click(awaitDialog(), BUTTON_POSITIVE));
        assertOpened(Home.class, shadowOf(screen).getNextStartedActivity());
        // Joining changes the community the stub server keeps for the user, not just the screen.
        assertEquals("Dawn Park", server.user(CELL).community);

        Communities again = start(Communities.class, new Intent().putExtra("Activity", "AcountSettings"));
        // On a second visit the joined community is listed with its checkbox already ticked.
        assertTrue(((CheckBox) awaitRow(again, "Dawn Park").findViewById(R.id.joined_community)).isChecked());
        // With the server stopped, loading the screen must end in the generic error, and the
        // progress dialog must be gone as well.
        server.stop();
        start(Communities.class, new Intent().putExtra("Activity", "AcountSettings"));
        assertEquals(again.getString(R.string.generic_error), message(awaitDialog()));
        assertFalse(progressShowing());
    }

    @Test
    public void searchFindsCommunityToJoinThenTerms() {
        server.communities.add("Dawn Park");
        server.communities.add("Sun & Sea");
        Communities screen = open(new Intent().putExtra("username", CELL));
        // A one-letter phrase gets the same message as an empty one, and no search happens.
        search(screen, "d");
        assertEquals("Please enter a community to search for before continuing.", click(awaitDialog(), BUTTON_POSITIVE));
        // A phrase that matches no stored community gives the generic error.
        search(screen, "Katlehong");
        assertEquals(screen.getString(R.string.generic_error), click(awaitDialog(), BUTTON_POSITIVE));
        // A phrase with an ampersand still finds its community, so the & has to survive being sent
        // to the server.
        search(screen, "& Sea");
        awaitRow(screen, "Sun & Sea");
        // Lowercase "dawn" finds "Dawn Park", so the match ignores case.
        search(screen, "dawn");
        awaitRow(screen, "Dawn Park").findViewById(R.id.joined_community).performClick();
        screen.findViewById(R.id.btn_support_communities_next).performClick();
        assertEquals("You have joined Dawn Park.", click(awaitDialog(), BUTTON_POSITIVE));
        // Opened with a username instead of AcountSettings, Next goes on to the terms screen
        // rather than Home.
        assertOpened(TermsAndConditions.class, shadowOf(screen).getNextStartedActivity());
    }
}
