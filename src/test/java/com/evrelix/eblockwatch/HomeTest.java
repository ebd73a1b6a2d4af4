/*
 * Tests the home screen and the account settings screen under Robolectric by clicking their views
 * and checking three things: the dialogs they show, the intents they start, and what the stub
 * server recorded. Each test first logs in, mostly through logInSubscribed and sometimes as a free
 * user added with addUser. Location-based flows then call setLocation to fake the device's
 * providers and last fix. Some tests change server state, such as a user's subscribed flag or
 * guardian list, after logging in and before clicking, to reach the opt-in and no-guardians paths.
 * Outgoing texts are read from server.outbox() as strings of the form "number: body".
 */
package com.evrelix.eblockwatch;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelix.eblockwatch.classes.DataStore;
import com.evrelix.eblockwatch.classes.Shared;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class HomeTest extends AppTestBase {

    /**
     * Enables or disables the GPS and network providers together through the Robolectric shadow.
     * It stores the same last known GPS fix whether on is true or false, so with on false a cached
     * fix still exists but no provider is enabled.
     */
    static void setLocation(Context context, boolean on) {
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        // The expected map links in these tests end in "?q=-26.2,28.04", which is this fix's
        // latitude and longitude joined by a comma.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-26.2);
        location.setLongitude(28.04);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void followMeSendsLocationToGuardians() {
        Home home = logInSubscribed();
        setLocation(home, true);
        home.findViewById(R.id.btn_home_follow_me).performClick();
        // The dialog text is checked through the string that click returns. The count of 1 and the
        // single text to GUARDIAN mean the subscribed test user starts with exactly one guardian
        // on the server.
        assertEquals("1 guardians have been alerted.", click(awaitDialog(), BUTTON_POSITIVE));
        assertEquals(GUARDIAN + ": Thabo Nkosi asked you to follow them: https://maps.google.com/?q=-26.2,28.04", server.outbox().get(0));
        // After the alert, the app goes on to MyGuardians, so the next started activity is that
        // screen and not a settings or SMS intent.
        Intent guardians = shadowOf(home).getNextStartedActivity();
        assertOpened(MyGuardians.class, guardians);
        assertEquals("Home", guardians.getStringExtra("Activity"));
    }

    @Test
    public void followMeWithoutLocationAsksForSettings() {
        Home home = logInSubscribed();
        setLocation(home, false);
        home.findViewById(R.id.btn_home_follow_me).performClick();
        // With both providers off, confirming the dialog must not leave a progress indicator
        // showing. It must open the system location-source settings instead of alerting anyone.
        click(awaitDialog(), BUTTON_POSITIVE);
        assertFalse(progressShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void unsubscribedUserGetsOptInDialogThatSendsTheRequest() {
        Home home = logInSubscribed();
        // The flag is cleared after logging in, so only the server's record says the user is
        // unsubscribed. The panic click must still reach the Opt-In dialog.
        server.user(CELL).subscribed = false;
        setLocation(home, true);
        home.findViewById(R.id.panic).performClick();
        AlertDialog optIn = awaitDialog();
        assertEquals("Opt-In", optIn.getButton(BUTTON_POSITIVE).getText().toString());
        click(optIn, BUTTON_POSITIVE);
        assertEquals("A subscription request has been sent to " + CELL + ". Reply Yes to subscribe.", message(awaitDialog()));
        assertTrue(server.outbox().get(0).startsWith(CELL + ": Reply Yes"));
        // Opting in only queues the "Reply Yes" request text; the server's subscribed flag stays
        // false.
        assertFalse(server.user(CELL).subscribed);
    }

    @Test
    public void followMeErrorTextsTheGuardiansKeptOnThePhone() {
        Home home = logInSubscribed();
        // Clearing the server's guardian list makes the app fall back to guardians saved on the
        // phone under "guardians". Each saved entry has the form number$name.
        server.user(CELL).guardians.clear();
        DataStore.saveArray(new String[]{"0832222222$Dad", "0833333333$Sis"}, "guardians");
        setLocation(home, true);
        home.findViewById(R.id.btn_home_follow_me).performClick();
        assertEquals("You have no guardians to alert.", message(awaitDialog()));
        Intent sms = shadowOf(home).getNextStartedActivity();
        // The two saved entries become one SMS intent whose numbers are joined by ";", giving
        // "smsto:0832222222;0833333333", with a fixed help message as the body.
        assertEquals("smsto:0832222222;0833333333", sms.getDataString());
        assertEquals("I'm in trouble, please assist me!", sms.getStringExtra("sms_body"));
    }

    @Test
    public void panicOnlineAlertsGuardians() {
        Home home = logInSubscribed();
        setLocation(home, true);
        home.findViewById(R.id.panic).performClick();
        assertEquals("1 guardians have been alerted.", message(awaitDialog()));
        // Panic sends a "needs help" text to the guardian that ends in the same map link follow-me
        // uses.
        assertEquals(GUARDIAN + ": Thabo Nkosi needs help! Location: https://maps.google.com/?q=-26.2,28.04", server.outbox().get(0));
    }

    @Test
    public void freeUserGetsSubscribeDialogForPaidServices() {
        // This user is added without a subscription, so logging in leaves the app treating them as
        // free.
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD);
        Home home = logIn(CELL, PASSWORD);
        // Each of the four paid buttons must show a price dialog, and confirming it must open
        // Subscribe. The next started intent is read once per click, so a click that started two
        // activities would leave one for the next iteration to read.
        for (int button : new int[]{R.id.btn_home_myguardians, R.id.btn_home_communities, R.id.btn_home_follow_me, R.id.panic}) {
            home.findViewById(button).performClick();
            assertTrue(click(awaitDialog(), BUTTON_POSITIVE).contains("R49 / month"));
            assertOpened(Subscribe.class, shadowOf(home).getNextStartedActivity());
        }
        // None of the refused actions may send a text.
        assertTrue(server.outbox().isEmpty());
    }

    @Test
    public void homeWithoutSubscriptionAsksForOne() {
        // Starting Home without logging in and with a null intent makes it ask for a subscription
        // type before anything else.
        Home home = start(Home.class, null);
        assertEquals("Please select Subscription type", click(awaitDialog(), BUTTON_POSITIVE));
        assertOpened(Subscribe.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void shareHelpAndBack() {
        Home home = logInSubscribed();
        home.findViewById(R.id.btn_home_share).performClick();
        // Sharing goes through a chooser, so the share text sits inside the chooser intent's
        // EXTRA_INTENT extra and not on the started intent itself.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("here. http://bit.ly/1vpMmYy"));
        home.findViewById(R.id.how_can_i_help).performClick();
        assertEquals("info", shadowOf(home).getNextStartedActivity().getStringExtra("Activity"));
        home.onBackPressed();
        // Back asks for confirmation, and confirming finishes Home.
        assertEquals("Are you sure you want to exit?", click(awaitDialog(), BUTTON_POSITIVE));
        assertTrue(home.isFinishing());
    }

    @Test
    public void signOutClearsSavedUser() {
        Home home = logInSubscribed();
        home.findViewById(R.id.btn_home_sign_out).performClick();
        assertOpened(LandingScreen.class, shadowOf(home).getNextStartedActivity());
        // Sign-out must clear both the user details and the DataStore preferences. A new
        // LandingScreen that does not finish shows no saved user is left, because a saved user
        // makes it finish and forward to Home.
        assertNull(Shared.getUserDetails(home).getUserName());
        assertFalse(DataStore.checkUserDetailsPreferences());
        assertFalse(start(LandingScreen.class, null).isFinishing());
    }

    @Test
    public void peopleISupportListsMembersWhoNamedThisUser() {
        Home home = logInSubscribed();
        // Another member lists this user's cell number as a guardian, each guardian being a pair
        // of name and number. PeopleISupport must therefore show that member.
        server.addUser("0844444444", "Lindiwe", "Dube", "l@example.com", "pw1234").guardians.add(new String[]{"Thabo", CELL});
        home.findViewById(R.id.btn_home_supportmembers).performClick();
        final PeopleISupport people = start(PeopleISupport.class, shadowOf(home).getNextStartedActivity());
        final ListView list = (ListView) people.findViewById(R.id.people_i_support_list);
        // The adapter is set some time after the screen starts, so the test waits for it before
        // building row 0.
        await(new Check() {
            public boolean done() {
                return list.getAdapter() != null;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lindiwe Dube", ((TextView) row.findViewById(R.id.cname)).getText().toString());
        assertEquals("0844444444", ((TextView) row.findViewById(R.id.cnumber)).getText().toString());
    }

    @Test
    public void accountSettingsShowsSavedUserAndHidesPaidServicesFromFreeUsers() {
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD);
        logIn(CELL, PASSWORD);
        AccountSettings settings = start(AccountSettings.class, null);
        assertEquals("Thabo Nkosi", ((TextView) settings.findViewById(R.id.lbl_name)).getText().toString());
        assertEquals("thabo@example.com", ((TextView) settings.findViewById(R.id.lbl_email)).getText().toString());
        assertEquals(CELL, ((TextView) settings.findViewById(R.id.lbl_cell_number)).getText().toString());
        // For a free user both paid-service icons are INVISIBLE. The view at child index 1 of each
        // icon's parent must not be shown either.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.img_community).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.img_list_of_supprt_members).getVisibility());
        assertFalse(((ViewGroup) settings.findViewById(R.id.img_community).getParent()).getChildAt(1).isShown());
        assertFalse(((ViewGroup) settings.findViewById(R.id.img_list_of_supprt_members).getParent()).getChildAt(1).isShown());
        settings.findViewById(R.id.btn_edit_userdetails).performClick();
        assertEquals("AcountSettings", shadowOf(settings).getNextStartedActivity().getStringExtra("Activity"));
        // Sign-out from settings has the same effect as from Home: LandingScreen opens and the
        // DataStore preferences are cleared.
        settings.findViewById(R.id.btn_signout).performClick();
        assertOpened(LandingScreen.class, shadowOf(settings).getNextStartedActivity());
        assertFalse(DataStore.checkUserDetailsPreferences());
    }

    @Test
    public void accountSettingsOpensGuardiansAndCommunitiesForSubscribers() {
        logInSubscribed();
        AccountSettings settings = start(AccountSettings.class, null);
        // For a subscriber both icons are active: the support-members icon opens MyGuardians and
        // the community icon opens Communities, each with its own "Activity" extra.
        settings.findViewById(R.id.img_list_of_supprt_members).performClick();
        Intent guardians = shadowOf(settings).getNextStartedActivity();
        assertOpened(MyGuardians.class, guardians);
        assertEquals("Home", guardians.getStringExtra("Activity"));
        settings.findViewById(R.id.img_community).performClick();
        Intent communities = shadowOf(settings).getNextStartedActivity();
        assertOpened(Communities.class, communities);
        assertEquals("AcountSettings", communities.getStringExtra("Activity"));
    }
}
