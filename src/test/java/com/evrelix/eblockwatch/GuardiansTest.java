/*
 * Tests the guardian screen: picking contacts, the rules the screen applies to them, saving to the
 * stub server and the phone, and the panic SMS sent when the phone is offline. pick() clicks the
 * add button, checks that a contact-pick intent was started and sends back a fake contact through
 * a cursor registered under its own Uri. awaitList() waits for the list to reach a size, because
 * loading and saving happen off the main thread.
 */
package com.evrelix.eblockwatch;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.evrelix.eblockwatch.classes.DataStore;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

public class GuardiansTest extends AppTestBase {

    /** The phone's contact that the user picks. */
    static class ContactCursor extends BaseCursor {
        /**
         * A minimal cursor for one contact: every column name other than the phone number column
         * maps to index 1, which returns the name.
         */
        private final String number, name;

        ContactCursor(String number, String name) {
            this.number = number;
            this.name = name;
        }

        @Override
        public boolean moveToFirst() {
            // Always reports a row, so the screen reads the single contact.
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? 0 : 1;
        }

        @Override
        public String getString(int column) {
            return column == 0 ? number : name;
        }
    }

    static void pick(MyGuardians screen, String number, String name) {
        screen.findViewById(R.id.add_guardian).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The Uri ends with the contact's name, so each pick has its own cursor and does not
        // replace an earlier one.
        Uri contact = Uri.parse("content://com.android.contacts/data/" + name);
        shadowOf(screen.getContentResolver()).setCursor(contact, new ContactCursor(number, name));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
    }

    static ListView awaitList(final MyGuardians screen, final int size) {
        final ListView list = (ListView) screen.findViewById(R.id.my_guardians);
        await(new Check() {
            public boolean done() {
                // The adapter may still be null while the guardians load, so null counts as not
                // ready.
                return list.getAdapter() != null && list.getAdapter().getCount() == size;
            }
        });
        return list;
    }

    @Test
    public void fourGuardiansAreSavedKeptOnThePhoneAndTextedByOfflinePanic() {
        Home home = logInSubscribed();
        home.findViewById(R.id.btn_home_myguardians).performClick();
        MyGuardians screen = start(MyGuardians.class, shadowOf(home).getNextStartedActivity());
        // The logged-in user already has one guardian on the server, so the list starts at 1.
        awaitList(screen, 1);
        // The three numbers come in different formats: spaces and brackets, a +27 prefix, and
        // plain digits.
        pick(screen, "(083) 222 2222", "Dad");
        pick(screen, "+27833333333", "Sis");
        pick(screen, "0834444444", "Gran");
        awaitList(screen, 4);
        screen.findViewById(R.id.guardians_next).performClick();
        assertEquals("Your 4 guardians have been saved.", click(awaitDialog(), BUTTON_POSITIVE));
        assertOpened(Home.class, shadowOf(screen).getNextStartedActivity());
        // The bracketed number is stored on the server as ten plain digits, number at index 1 and
        // name at index 0.
        assertEquals("0832222222", server.user(CELL).guardians.get(1)[1]);
        // All four guardians are also kept on the phone under the "guardians" key.
        assertEquals(4, DataStore.loadArray("guardians", home).length);

        Home offline = start(Home.class, null);
        // With no active network, panic sends an SMS instead of calling the server.
        shadowOf((ConnectivityManager) offline.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline.findViewById(R.id.panic).performClick();
        Intent sms = shadowOf(offline).getNextStartedActivity();
        // The SMS goes to all four numbers, in list order and separated by ";", with the
        // +27833333333 number changed to its 083 form.
        assertEquals("smsto:" + GUARDIAN + ";0832222222;0833333333;0834444444", sms.getDataString());
    }

    @Test
    public void guardianRulesTenDigitsNoRepeatsAtMostFourExactlyFour() throws IOException {
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD);
        server.markSubscribed(CELL);
        logIn(CELL, PASSWORD);
        MyGuardians screen = start(MyGuardians.class, new Intent().putExtra("Activity", "Subscribe"));
        assertTrue(click(awaitDialog(), BUTTON_POSITIVE).startsWith("You have not yet assigned your guardians."));
        // Nine digits are rejected; a number has to have ten.
        pick(screen, "083111111", "Short");
        assertEquals("Please choose a correct phone contact", click(awaitDialog(), BUTTON_POSITIVE));
        pick(screen, GUARDIAN, "Mom");
        // The same number under a different name is refused as a duplicate.
        pick(screen, GUARDIAN, "Mom again");
        assertEquals("Number already exist", click(awaitDialog(), BUTTON_POSITIVE));
        screen.findViewById(R.id.guardians_next).performClick();
        // Next is refused while fewer than four guardians are listed.
        assertEquals("You need to add 4 guardians to proceed.", click(awaitDialog(), BUTTON_POSITIVE));
        pick(screen, "0832222222", "Dad");
        pick(screen, "0833333333", "Sis");
        pick(screen, "0834444444", "Gran");
        // With four listed, the add button shows the limit message and starts no pick.
        screen.findViewById(R.id.add_guardian).performClick();
        assertEquals("Maximum number of guardians is 4", click(awaitDialog(), BUTTON_POSITIVE));

        ListView list = awaitList(screen, 4);
        // The long-click listener is called directly for row 1, Dad, to reach the delete
        // confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals("Are sure you want to delete Dad ?", click(awaitDialog(), BUTTON_POSITIVE));
        awaitList(screen, 3);
        pick(screen, "0835555555", "Uncle");
        // A save that fails with the server down gives the generic error and leaves no progress
        // dialog; the same screen can then save again once the server is back.
        server.stop();
        screen.findViewById(R.id.guardians_next).performClick();
        assertEquals(screen.getString(R.string.generic_error), click(awaitDialog(), BUTTON_POSITIVE));
        assertFalse(progressShowing());
        server.start(8080);
        screen.findViewById(R.id.guardians_next).performClick();
        click(awaitDialog(), BUTTON_POSITIVE);
        Intent communities = shadowOf(screen).getNextStartedActivity();
        assertOpened(Communities.class, communities);
        // Opened from Subscribe, a successful save leads to Communities and passes on the cell
        // number as "username".
        assertEquals(CELL, communities.getStringExtra("username"));
        // Uncle takes the free fourth place after Dad was deleted.
        assertEquals("Uncle", server.user(CELL).guardians.get(3)[0]);
    }
}
