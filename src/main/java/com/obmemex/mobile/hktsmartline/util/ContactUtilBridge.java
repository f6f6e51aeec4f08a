/*
 * Resolves a phone number against the device contacts and returns one column of the first match,
 * and loads contact photos by id. Each getter passes a PhoneLookup column to the private lookup.
 * lookup encodes the number into the filter URI, reads the first row's value as text and closes
 * the cursor. The object keeps no state, so its calls need no order; getInstance creates one
 * shared instance on first use.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.R;

import java.io.InputStream;

/**
 * Looks a phone number up in the device contacts (PhoneLookup). Every lookup gives null when no
 * contact has the number, or when the contacts can't be read.
 */
public class ContactUtilBridge {

    private static ContactUtilBridge instance;

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized ContactUtilBridge getInstance() {
        if (instance == null) {
            instance = new ContactUtilBridge();
        }
        return instance;
    }

    public String getLocalDisplayName(Context context, String number) {
        return lookup(context, number, PhoneLookup.DISPLAY_NAME);
    }

    /** The contact id as a decimal string. */
    public String getLocalContactID(Context context, String number) {
        return lookup(context, number, PhoneLookup._ID);
    }

    public String getLocalContactLookupkey(Context context, String number) {
        return lookup(context, number, PhoneLookup.LOOKUP_KEY);
    }

    /** The Phone.TYPE of the matching number as a decimal string; TYPE_OTHER when it has none. */
    public String getPhoneLabel(Context context, String number) {
        String type = lookup(context, number, PhoneLookup.TYPE);
        // A blank number or a failed read also makes lookup return null, so those cases give
        // TYPE_OTHER here rather than null.
        return type == null ? String.valueOf(Phone.TYPE_OTHER) : type;
    }

    /** The contact's photo; the unknown-contact picture when it has none or contactId is 0. */
    public Bitmap loadContactPhoto(Context context, long contactId) {
        // An id of 0 skips the provider and goes straight to the default picture.
        if (contactId != 0) {
            try {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                if (input != null) {
                    // A stream that does not decode gives a null bitmap and falls through to the
                    // default picture.
                    Bitmap photo = BitmapFactory.decodeStream(input);
                    input.close();
                    if (photo != null) {
                        return photo;
                    }
                }
            } catch (Exception e) {
                // Any failure falls back to the unknown-contact picture instead of propagating.
                if (!Constants.release) Log.d("On-the-go", "loadContactPhoto: " + e);
            }
        }
        // The fallback bitmap is decoded afresh from resources on every call that reaches here.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.contacts_unknown);
    }

    private String lookup(Context context, String number, String column) {
        if (number == null || number.trim().length() == 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Uri.encode escapes characters such as '+' and '#', so the whole number stays one
            // path segment of the filter URI.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
            // Only the first row counts. When several contacts share the number, which one answers
            // depends on provider order.
            if (cursor != null && cursor.moveToFirst()) {
                // The value comes back as text, so numeric columns like _ID and TYPE arrive as
                // decimal strings; a row with no value gives null.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            if (!Constants.release) Log.d("On-the-go", "ContactUtilBridge lookup of " + column + ": " + e);
        } finally {
            // Runs on every path, including the early return of a found value.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
