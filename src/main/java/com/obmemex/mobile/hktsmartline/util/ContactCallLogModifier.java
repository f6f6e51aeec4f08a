/*
 * Files the given number under a device contact named "SmartLine" unless some contact already has
 * it. setContactForSmartLine is the only method, and it does all the work on the calling thread.
 * It first asks PhoneLookup whether any contact holds the number. If none does, it looks for a raw
 * contact whose structured-name row is "SmartLine". It then either adds one phone row to that
 * contact or creates contact, name and phone together in one batch.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

/**
 * Files the number that a call-through dials (the IMRN) under one device contact named
 * "SmartLine", so that the phone's own call log shows that name instead of a bare number.
 */
public class ContactCallLogModifier {

    /**
     * The display name is both searched for and written. Changing it makes later runs miss
     * contacts made under the old name and create a second one.
     */
    public static final String CONTACT_NAME = "SmartLine";

    private final Context context;
    /**
     * Stored as given. The same string is used for the lookup and written as Phone.NUMBER, so no
     * normalising happens here.
     */
    private final String number;

    public ContactCallLogModifier(Context context, String number) {
        this.context = context;
        this.number = number;
    }

    /**
     * Adds the number to the "SmartLine" contact (made when missing). True when the number is now
     * in the contacts, also when some contact already had it; false when the contacts can't be
     * written.
     */
    public boolean setContactForSmartLine() {
        // A null or blank number is refused before any query, so nothing is written for it.
        if (number == null || number.trim().length() == 0) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // PhoneLookup matches against the phone rows of every contact, not only SmartLine. Any
            // hit returns true with nothing written, and the finally block closes this cursor on
            // that return.
            cursor = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { PhoneLookup._ID }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
            // The first cursor must be closed here because the variable is reused for the second
            // query, and the finally block only sees the last one.
            if (cursor != null) {
                cursor.close();
            }
            // When several raw contacts are named exactly "SmartLine", the number goes to
            // whichever row the provider returns first.
            cursor = resolver.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID },
                    Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
                    new String[] { StructuredName.CONTENT_ITEM_TYPE, CONTACT_NAME }, null);
            // -1 means no SmartLine contact was found; a null cursor counts as none too.
            long rawContactId = cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // Both branches share this phone row; they differ only in how its RAW_CONTACT_ID is
            // filled.
            ContentProviderOperation.Builder phone = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, Phone.TYPE_OTHER);
            // On a first run the batch holds three inserts: raw contact, name row and phone row.
            // On a later run with a new number, an existing id such as 42 is found, and only one
            // phone row is added to it.
            if (rawContactId < 0) {
                operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_TYPE, null)
                        .withValue(RawContacts.ACCOUNT_NAME, null)
                        .build());
                operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, CONTACT_NAME)
                        .build());
                // Back reference 0 takes the id returned by operation 0 of this batch, so the raw
                // contact insert must stay first in the list.
                operations.add(phone.withValueBackReference(Data.RAW_CONTACT_ID, 0).build());
            } else {
                operations.add(phone.withValue(Data.RAW_CONTACT_ID, rawContactId).build());
            }
            // The operations run in list order. Any exception, such as a denied contacts write,
            // lands in the catch, which returns false.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (Exception e) {
            // Logged only when Constants.release is false; the error is otherwise swallowed.
            if (!Constants.release) Log.d("On-the-go", "setContactForSmartLine: " + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
