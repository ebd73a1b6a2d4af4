/*
 * Reads every phone entry from the device contacts provider into a list of name and number pairs.
 * The static getContacts uses a context stored by the constructor, so a Contacts object must be
 * constructed before the first call, and each construction replaces that context.
 */
package com.evrelix.eblockwatch.classes;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class Contacts {
    private Context context;
    static Context context1 = null;

    public Contacts(Context c) {

        this.context = c;
        context1 = c;
    }

    public static ArrayList<ContactDetails> getContacts() {
        ArrayList<ContactDetails> temp = new ArrayList<ContactDetails>();

        // Run query
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };

        String selection = null;
        String[] selectionArgs = null;

        String sortOrder = null;

        // Null selection and sort order fetch all phone rows in the provider's default order; the
        // query needs permission to read contacts.
        Cursor people = context1.getContentResolver().query( uri, projection, selection, selectionArgs, sortOrder );

        people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

        if (people.moveToFirst()) {
            do {
                // Column 0 is the display name and column 1 the number, matching the order of the
                // projection array.
                temp.add(new ContactDetails(people.getString(0), people.getString(1)));
            } while (people.moveToNext());
        }
        people.close();
        return temp;
    }


}
