/*
 * Base for the app's Robolectric tests. Before each test it starts a StubServer on port 8080, the
 * port of ServiceClient's base address, and stops it after each test. Static helpers poll the main
 * looper until the app's background work shows a result, then read and click dialogs, follow
 * started activities and type into fields. The login helpers drive LandingScreen the way a user
 * would and open the Home screen it starts.
 */
package com.evrelix.eblockwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evrelix.eblockwatch.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the web-service replacement on base_url's port for each test, and
 * waits for the app's worker threads and its main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One cell number, password and guardian number are shared by every test, so the stub user and
     * the app's saved user always agree.
     */
    static final String CELL = "0821234567";
    static final String PASSWORD = "secret1";
    static final String GUARDIAN = "0831111111";

    protected StubServer server;

    interface Check {
        boolean done();
    }

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        // A fresh server for each test starts with no users or communities, so no test sees
        // another's data.
        server.start(8080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each pass idles the main looper first, so runnables posted from worker threads with
     * runOnUiThread run before the check. The loop gives up with a failed assertion after about 10
     * seconds and sleeps 20 ms between passes.
     */
    static void await(Check check) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.done()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next dialog the app shows, other than its progress dialog. */
    static AlertDialog awaitDialog() {
        await(new Check() {
            public boolean done() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog extends AlertDialog, so it is excluded here; otherwise the wait
                // would stop at the "Please wait..." dialog instead of the result.
                return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether a progress dialog that the app showed is still on screen. */
    static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Clicks a dialog's button and returns the dialog's message. */
    static String click(AlertDialog dialog, int button) {
        // The message is read before the click, because the click closes the dialog.
        String message = message(dialog);
        dialog.getButton(button).performClick();
        // Idling after the click runs whatever the button's listener posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static Intent awaitStarted(final Activity activity) {
        await(new Check() {
            public boolean done() {
                // Only peeks while waiting, so the intent stays queued until
                // getNextStartedActivity takes it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A subscribed user with one guardian, logged in. */
    Home logInSubscribed() {
        // Each guardian entry is {name, number}; the tests read the number at index 1.
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD).guardians.add(new String[]{"Mom", GUARDIAN});
        server.markSubscribed(CELL);
        return logIn(CELL, PASSWORD);
    }

    static void assertOpened(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The log-in screen, with its terms alert closed. */
    static LandingScreen landing() {
        LandingScreen landing = start(LandingScreen.class, null);
        // Clicks the negative button of the alert that LandingScreen shows on start.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        return landing;
    }

    /** Logs in through LandingScreen as the app does, and returns the Home it opens. */
    Home logIn(String cell, String password) {
        LandingScreen landing = landing();
        type(landing, R.id.edt_cell_number, cell);
        type(landing, R.id.edt_password, password);
        landing.findViewById(R.id.btn_submit).performClick();
        // The intent that LandingScreen started is used to build the Home activity, so Home gets
        // the same extras the app would give it.
        return start(Home.class, awaitStarted(landing));
    }
}
