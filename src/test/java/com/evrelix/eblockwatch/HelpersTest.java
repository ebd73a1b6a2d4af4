/*
 * Tests helper classes one by one: the LOG facade with chained sinks and its exception helpers,
 * DataStore for the profile image and saved string arrays, the Contacts reader, camera capture and
 * the share dialog. Each test either calls a helper directly or goes through landing() so that it
 * has a real Activity. LOG's sink and silent flag are static, so the logging test swaps them and
 * puts them back in a finally block. Providers and cursors are faked through Robolectric so no
 * real media scanner or contacts database is needed.
 */
package com.evrelix.eblockwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evrelix.eblockwatch.LogUtil.LOG;
import com.evrelix.eblockwatch.LogUtil.impl.ChainedLogSink;
import com.evrelix.eblockwatch.LogUtil.impl.Exceptions;
import com.evrelix.eblockwatch.LogUtil.impl.LogHelper;
import com.evrelix.eblockwatch.LogUtil.impl.LogSink;
import com.evrelix.eblockwatch.LogUtil.impl.SilentLogSink;
import com.evrelix.eblockwatch.classes.CameraIntergration;
import com.evrelix.eblockwatch.classes.ContactDetails;
import com.evrelix.eblockwatch.classes.Contacts;
import com.evrelix.eblockwatch.classes.DataStore;
import com.evrelix.eblockwatch.classes.MyShareDialogFragment;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;

public class HelpersTest extends AppTestBase {

    /** Records what LOG hands its sinks. */
    static class RecordingSink implements LogSink {
        final List<String> lines = new ArrayList<String>();

        public void logError(String tag, String message, Throwable exception) {
            lines.add("E " + message + " " + exception);
        }

        public void logWarn(String tag, String message) {
            lines.add("W " + message);
        }

        public void logInfo(String tag, String message) {
            lines.add("I " + message);
        }
    }

    @Test
    public void logFormatsCallerAndRootCauseForEachChainedSink() {
        RecordingSink first = new RecordingSink(), second = new RecordingSink();
        LogSink before = LOG.logSink;
        // A silent sink sits between the two recording sinks, to show that it does not stop the
        // chain.
        LOG.logSink = new ChainedLogSink().add(first).add(new SilentLogSink()).add(second);
        try {
            LOG.info("guardians: %d", 4);
            // One error call gives two lines: the message with its caller, then the innermost
            // cause found by following the wrapped exceptions, here the EOFException.
            LOG.error(new RuntimeException(new EOFException("cut")), "call failed");
            // Silent drops the warning, so each sink has 3 lines: info, error and root cause.
            LOG.silent = true;
            LOG.warn("not logged");
        } finally {
            // The static sink and flag are put back even when an assertion fails, so later tests
            // still log.
            LOG.silent = false;
            LOG.logSink = before;
        }
        assertEquals(3, first.lines.size());
        assertTrue(first.lines.get(0).startsWith("I guardians: 4 [HelpersTest:logFormatsCallerAndRootCauseForEachChainedSink:"));
        assertTrue(first.lines.get(1).startsWith("E call failed [HelpersTest:"));
        assertEquals("E root cause java.io.EOFException: cut", first.lines.get(2));
        assertEquals(first.lines, second.lines);
    }

    @Test
    public void exceptionsTellConnectionFailuresAndTimeoutsThroughCauses() {
        // Connection failures are found through the cause chain: a wrapped UnknownHostException
        // counts, and so does an Apache ProtocolException, while a plain IOException does not.
        assertTrue(Exceptions.isConnectionFailure(new RuntimeException(new UnknownHostException())));
        assertTrue(Exceptions.isConnectionFailure(new org.apache.http.ProtocolException()));
        assertFalse(Exceptions.isConnectionFailure(new IOException()));
        assertTrue(Exceptions.isConnectionTimeout(new RuntimeException(new SocketTimeoutException())));
        assertTrue(Exceptions.isConnectionFailureOrTimeout(new ConnectException()));
        // Null gives false rather than an exception.
        assertFalse(Exceptions.isConnectionFailureOrTimeout(null));
        EOFException root = new EOFException();
        // getRootCause follows two levels of causes down to the same EOFException instance.
        assertEquals(root, Exceptions.getRootCause(new RuntimeException(new IOException(root))));
        assertTrue(LogHelper.getThrowableStackAsString(root).startsWith("java.io.EOFException"));
    }

    @Test
    public void savedProfileImageIsShownByAccountSettings() {
        server.addUser(CELL, "Thabo", "Nkosi", "thabo@example.com", PASSWORD);
        logIn(CELL, PASSWORD);
        // The 3 by 2 bitmap is saved, and its width of 3 is then checked on the image that
        // AccountSettings shows.
        DataStore.saveUserImage(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        assertTrue(DataStore.checkProfileImagePreferences());
        AccountSettings settings = start(AccountSettings.class, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.imv_profile)).getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
    }

    @Test
    public void savedArrayIsLoadedAndDeleted() {
        LandingScreen landing = landing();
        // Entries are "number$name" strings and load back in the order they were saved.
        DataStore.saveArray(new String[]{"0831111111$Mom", "0832222222$Dad"}, "guardians");
        assertEquals("0832222222$Dad", DataStore.loadArray("guardians", landing)[1]);
        DataStore.deleteArray("guardians", landing);
        // After deletion, loading gives an empty array, not null.
        assertEquals(0, DataStore.loadArray("guardians", landing).length);
    }

    @Test
    public void contactsListsEveryPhoneContact() {
        LandingScreen landing = landing();
        final MatrixCursor phones = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        phones.addRow(new Object[]{"Mom", GUARDIAN});
        phones.addRow(new Object[]{"Dad", "0832222222"});
        // The rows live in a MatrixCursor, and a BaseCursor passes each call on to it, because
        // that is the cursor type the shadow resolver is given here.
        shadowOf(landing.getContentResolver()).setCursor(Phone.CONTENT_URI, new BaseCursor() {
            public boolean moveToFirst() { return phones.moveToFirst(); }
            public boolean moveToNext() { return phones.moveToNext(); }
            public int getColumnIndex(String column) { return phones.getColumnIndex(column); }
            public String getString(int column) { return phones.getString(column); }
            public void close() { phones.close(); }
        });
        // The constructor reads every phone contact, and the static getContacts returns them in
        // cursor order.
        new Contacts(landing);
        List<ContactDetails> contacts = Contacts.getContacts();
        assertEquals(2, contacts.size());
        assertEquals(GUARDIAN, contacts.get(0).getContactNumber());
    }

    /** The phone's media scanner, which the platform asks for a content Uri of the photo's file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String file, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return scanned;
        }

        /**
         * The other provider methods do nothing; only call is needed.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void cameraAndShareStartTheirIntents() {
        LandingScreen landing = landing();
        // The fake scanner is registered under the media authority before takePhoto runs.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        new CameraIntergration().takePhoto(landing);
        Intent photo = shadowOf(landing).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        assertNotNull(photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The selected-image Uri is kept in a static field and points at a file named crop.jpg.
        assertTrue(CameraIntergration.getSelectedImageUri().toString().endsWith("/crop.jpg"));

        new MyShareDialogFragment(landing, "eblockwatch", "Get help", "http://bit.ly/1vpMmYy").ShowShareDialog("share via:");
        // The share dialog starts a chooser, and the intent inside it carries the text and the
        // link joined by one space.
        Intent share = shadowOf(landing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Get help http://bit.ly/1vpMmYy", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
