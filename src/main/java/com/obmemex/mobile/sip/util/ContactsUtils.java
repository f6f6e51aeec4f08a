/*
 * Looks a phone number up in the device contacts through the PhoneLookup filter URI. It returns
 * the first match as a Contact with the display name, a label for the number's type and the
 * contact's photo. One shared instance is created lazily under the class lock and serves all
 * callers. Each query opens and closes its own cursor.
 */
package com.obmemex.mobile.sip.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.InputStream;

/**
 * Finds the device contact that has a phone number.
 */
public class ContactsUtils {

    private static ContactsUtils instance;

    public static synchronized ContactsUtils getInstance() {
        if (instance == null) {
            instance = new ContactsUtils();
        }
        return instance;
    }

    /** The contact with number, or null when none has it or the contacts can't be read. */
    public Contact queryByPhoneNumber(Context context, String number) {
        // A null, empty or whitespace-only number returns null without touching the content
        // resolver.
        if (number == null || number.trim().length() == 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL },
                    null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Contact contact = new Contact();
            // Column indexes follow the projection order: 0 is the contact id, 1 the name, 2 the
            // number type and 3 the custom label.
            contact.displayName = cursor.getString(1);
            // getTypeLabel uses the custom label only for the custom type; for other types it
            // gives the platform's string for that type.
            contact.label = Phone.getTypeLabel(context.getResources(), cursor.getInt(2), cursor.getString(3)).toString();
            // The photo is looked up by the contact id from column 0; a null stream leaves photo
            // null.
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0)));
            if (input != null) {
                contact.photo = Drawable.createFromStream(input, null);
                input.close();
            }
            return contact;
        } catch (Exception e) {
            if (!Constants.release) Log.d("On-the-go", "queryByPhoneNumber: " + e);
            return null;
        } finally {
            // Runs on every path, including both early returns and the exception path, so the
            // cursor never stays open.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
