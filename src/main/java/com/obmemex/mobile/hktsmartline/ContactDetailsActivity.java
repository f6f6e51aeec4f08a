/*
 * Shows one contact's name, organization, photo and phone numbers, lets the user mark it as a
 * favourite in a local database, and hands a chosen number back to the calling activity. Each
 * onResume starts a SetupViewTask whose worker thread runs setupViewHelper; that method queries
 * the contacts provider, sets the current id, lookup key and favourite flag, and stores the phone
 * cursor in mPhoneCursor for onPostExecute to bind to a PhoneAdapter. Tapping a number may pass
 * through a chain of IDD-prefix dialogs that offer a "+" form and can write it back to the phone
 * row, and the chain ends in selectedNumberForCall, which sets RESULT_OK and finishes. The
 * favourite count is read from SharedPreferences in onCreate and written back in onDestroy.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.FavoritesActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class ContactDetailsActivity extends CustomActivity {

    /**
     * Image levels for favButton, whose drawable picks its look from the level, so the set state
     * is 0 and the unset state is 1.
     */
    public static final int FAV_LEVEL_NOTSET = 1;
    public static final int FAV_LEVEL_SET = 0;

    private TextView displayNameView;
    private TextView orgInfoView;
    private ImageView photoView;

    private ImageButton favButton;

    private ListView phoneList;

    /**
     * Phone rows of the loaded contact. setupViewHelper assigns it on the worker thread;
     * onPostExecute binds it; onPause, onCancelled and the next setupViewHelper run close it.
     */
    private Cursor mPhoneCursor = null;
    private PhoneAdapter mPhoneAdapter = null;

    /**
     * At most one load is live: onResume cancels the old task before starting another, and onPause
     * sets this to null, which onCancelled reads as "paused".
     */
    private SetupViewTask setupViewTask = null;

    /**
     * Set by setupViewHelper once a contact is found, and read by the favourite button and the
     * options menu; until then they hold -1, null and false.
     */
    private long currentContactId = -1;
    private String currentLookupKey = null;
    private boolean currentIsFav = false;

    private FavoritesDBAdapter mFavoritesDBAdapter = null;

    private ArrayList<String> iddPrefixes = null;
    private DataManipulate dataStorage = null;

    /**
     * Parallel lists filled by PhoneAdapter.bindView: index i holds a phone row's _ID and its
     * displayed number. A click looks up the tapped number here to set select_temp_id, the row
     * that iddPrefixAlertAgree updates.
     */
    private ArrayList<Long> temp_id = new ArrayList<Long>();
    private ArrayList<String> temp_num = new ArrayList<String>();
    private long select_temp_id;
    /**
     * numOfPhoneNum is the phone cursor's row count and collectedNum the entries added so far;
     * collection stops once they are equal.
     */
    private int numOfPhoneNum = 0, collectedNum = 0;

    SharedPreferences sp = null;
    /**
     * In-memory favourite count, checked against FavoritesActivity.maxNumOfFav before an insert
     * and changed by one on each successful insert or delete.
     */
    int numOfFavContact = 0;

    /**
     * Intent extra keys. The lookup key must be present for anything to load; the contact id is
     * optional. The last three are result keys, and the fixed-line forward ones are only echoed
     * back when the caller sent that flag.
     */
    public static final String CONTACT_DETAILS_INTENT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY";
    public static final String CONTACT_DETAILS_INTENT_CONTACT_ID = "CONTACT_CONTACT_ID";
    public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";
    public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD";
    public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.contacts_detail_view);

        this.phoneList = (ListView) this.findViewById(R.id.phone_list);

        this.photoView = (ImageView) findViewById(R.id.photo);
        this.favButton = (ImageButton) findViewById(R.id.fav_icon);
        this.displayNameView = (TextView) findViewById(R.id.display_name);
        this.orgInfoView = (TextView) findViewById(R.id.org_info);

        // Starts as not set until the background load reports the real state.
        this.favButton.setImageLevel(FAV_LEVEL_NOTSET);

        // Opened here and closed in onDestroy; the UI thread and setupViewHelper's worker thread
        // both use it, and writes lock on this object.
        mFavoritesDBAdapter = new FavoritesDBAdapter(this.getApplicationContext());
        mFavoritesDBAdapter.open();

        // Retrieve Number of Favourite Number
        sp = getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);
        // Defaults to 0 when the count has never been saved.
        numOfFavContact = sp.getInt("numOfFavContact", 0);

        // Load the comma-separated IDD prefix list.
        dataStorage = new DataManipulate(this);
        iddPrefixes = new ArrayList<String>();
        String iddPrefixString = dataStorage.getIddPrefix();
        // Null or empty leaves the list empty. split keeps entries untrimmed, so "x, y" yields "x"
        // and " y".
        if (iddPrefixString != null && !"".equals(iddPrefixString)) {
            if (!Constants.release)
                Log.d("On-the-go", "iddPrefixString = " + iddPrefixString);
            Collections.addAll(iddPrefixes, iddPrefixString.split(","));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cancel(false) lets a running doInBackground finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so a stale result is never shown.
        if ((this.setupViewTask != null) && (!this.setupViewTask.isCancelled())) {
            this.setupViewTask.cancel(false);
        }

        // A fresh task is needed because an AsyncTask instance can execute only once.
        this.setupViewTask = new SetupViewTask();
        this.setupViewTask.execute();

        this.favButton.setOnClickListener(v -> {
            // Removing: finds the favourites row by lookup key, deletes it, and changes the flag,
            // icon and count only if the delete reports success.
            if (currentIsFav) {
                long dbId = -1;
                Cursor favCursor = mFavoritesDBAdapter.fetchByLookupKey(currentLookupKey);
                if (favCursor != null && favCursor.moveToFirst()) {
                    dbId = favCursor.getLong(favCursor.getColumnIndex("_id"));
                }
                favCursor.close();

                if (dbId != -1) {
                    // Locks on the adapter object so this write cannot interleave with the insert
                    // below.
                    synchronized (mFavoritesDBAdapter) {
                        if (mFavoritesDBAdapter.deleteData(dbId)) {
                            currentIsFav = false;
                            favButton.setImageLevel(FAV_LEVEL_NOTSET);
                            --numOfFavContact;
                            if (!Constants.release)
                                Log.d("On-the-go", "Num of Favourite = " + numOfFavContact);
                        }
                    }
                }
            } else {
                // Refuse to add another favourite once the maximum is reached
                if (numOfFavContact >= FavoritesActivity.maxNumOfFav) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.favorite_reach_maximum);
                    builder.setPositiveButton(R.string.common_ok, null);
                    builder.create().show();
                } else {
                    long dbId = -1;
                    // dbId stays -1 if insertData throws; a returned -1 is also treated as failure
                    // and leaves the flag, icon and count unchanged.
                    synchronized (mFavoritesDBAdapter) {
                        try {
                            dbId = mFavoritesDBAdapter.insertData(currentContactId, currentLookupKey,
                                    displayNameView.getText().toString());
                        } catch (SQLException sql) {
                            if (!Constants.release)
                            sql.printStackTrace();
                        }
                    }
                    if (dbId != -1) {
                        currentIsFav = true;
                        favButton.setImageLevel(FAV_LEVEL_SET);
                        ++numOfFavContact;
                        if (!Constants.release)
                            Log.d("On-the-go", "Num of Favourite = " + numOfFavContact);
                    }
                }
            }
        });
    }

    @Override
    protected  void onPause() {
        super.onPause();
        // Closed under the cursor's lock because PhoneAdapter.bindView synchronizes on the same
        // cursor while reading it.
        if (mPhoneCursor != null) {
            synchronized (mPhoneCursor) {
                if (!mPhoneCursor.isClosed()) {
                    mPhoneCursor.close();
                }
            }
        }
        // Cleared so onCancelled and the next setupViewHelper see no open cursor.
        mPhoneCursor = null;

        if ((this.setupViewTask != null) && (!this.setupViewTask.isCancelled())) {
            this.setupViewTask.cancel(false);
        }
        // Null marks the activity as paused; onCancelled closes a cursor only in that state.
        this.setupViewTask = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!Constants.release)
            Log.d("On-the-go", "ContactsDetailActivity: close the database adapter");

        // Store the Number of Favourite Number
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putInt("numOfFavContact", numOfFavContact);
        spEditor.commit();

        mFavoritesDBAdapter.close();
    }

    private class SetupViewTask extends AsyncTask<Void, Void, DetailViewInfo> {
        @Override
        protected DetailViewInfo doInBackground(Void... params) {
            return setupViewHelper();
        }

        /**
         * If onResume has already started a new task, setupViewTask is non-null and the cursor is
         * left open; that task's setupViewHelper closes it before querying again.
         */
        @Override
        protected void onCancelled(DetailViewInfo result) {
            // While paused, no later load owns the phone cursor, so the one stored by this
            // cancelled load is closed here.
            if ((setupViewTask == null) && (mPhoneCursor != null) && (!mPhoneCursor.isClosed())) {
                mPhoneCursor.close();
                mPhoneCursor = null;
            }
        }

        @Override
        protected void onPostExecute(DetailViewInfo result) {
            // A null result means the lookup-key extra was missing or no contact matched, and the
            // phone list is cleared. A cancelled task with a non-null result changes nothing.
            if (!this.isCancelled() && result != null) {
                if (result.isFav) {
                    favButton.setImageLevel(FAV_LEVEL_SET);
                } else {
                    favButton.setImageLevel(FAV_LEVEL_NOTSET);
                }
                if (result.displayName != null) {
                    displayNameView.setText(result.displayName);
                } else {
                    displayNameView.setText(R.string.unknown);
                }
                if (result.orgInfo != null) {
                    orgInfoView.setVisibility(View.VISIBLE);
                    orgInfoView.setText(result.orgInfo);
                } else {
                    orgInfoView.setVisibility(View.GONE);
                }
                if (result.photo != null) {
                    photoView.setImageDrawable(result.photo);
                } else {
                    photoView.setImageDrawable(getResources().getDrawable(R.drawable.contacts_unknown));
                }

                // The first load creates the adapter; later loads hand it the new cursor with
                // changeCursor, which also closes the adapter's previous cursor. The from/to
                // arrays are empty because bindView fills every view itself.
                if (mPhoneCursor != null) {
                    if (mPhoneAdapter != null) {
                        mPhoneAdapter.changeCursor(mPhoneCursor);
                    } else {
                        mPhoneAdapter = new PhoneAdapter(ContactDetailsActivity.this, R.layout.contacts_list_item, mPhoneCursor, new String[] {}, new int[] {});
                        phoneList.setAdapter(mPhoneAdapter);
                    }
                } else {
                    mPhoneAdapter = null;
                    phoneList.setAdapter(null);
                }
            } else if (result == null) {
                mPhoneAdapter = null;
                phoneList.setAdapter(null);
            }
        }
    }

    /**
     * Carries the worker thread's results to onPostExecute; the phone cursor travels through
     * mPhoneCursor instead.
     */
    private class DetailViewInfo {
        public Drawable photo;
        public String displayName;
        public String orgInfo;
        public boolean isFav;
    }

    private class PhoneAdapter extends SimpleCursorAdapter {

        public PhoneAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            if (cursor != null) {
                // Holds the cursor's lock for the whole bind so onPause cannot close it halfway
                // through.
                synchronized (cursor) {
                    TextView number = (TextView) view.findViewById(R.id.number);

                    // Turns keypad letters into digits, drops the post-dial part, formats, then
                    // strips separators, so only dialable characters remain; for example
                    // "1-800-FLOWERS" becomes "18003569377".
                    String tempNumber = PhoneNumberUtils.formatNumber(
                            PhoneNumberUtils.extractNetworkPortion(PhoneNumberUtils.convertKeypadLettersToDigits(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)))));
                    final String formattedNumber = PhoneNumberUtils.stripSeparators(tempNumber).toString();
                    number.setText(formattedNumber);
                    if (!Constants.release)
                        Log.d("On-the-go", "Formatted number = " + formattedNumber);

                    // Remember each phone row's ID and number once, for the prefix update later.
                    numOfPhoneNum = cursor.getCount();
                    if (numOfPhoneNum > 0 && collectedNum < numOfPhoneNum) {
                        long temp_id_tmp = cursor.getLong(cursor.getColumnIndex(Phone._ID));
                        Boolean boolean_temp_id_tmp = true;
                        for (int i = 0; i < temp_id.size(); i++) {
                            // temp_id.get(i) is a Long compared with a long, so it is unboxed and
                            // compared by value.
                            if (temp_id.get(i) == temp_id_tmp) {
                                boolean_temp_id_tmp = false;
                            }
                        }
                        if (boolean_temp_id_tmp) {
                            temp_id.add(temp_id_tmp);
                            temp_num.add(formattedNumber);
                            collectedNum++;

                            if (collectedNum == numOfPhoneNum)
                                if (!Constants.release)
                                    Log.d("On-the-go", "----------REACH THE MAX. OF PHONE NUMBER");
                        }
                    }

                    TextView type = (TextView) view.findViewById(R.id.line1);
                    int typeValue = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                    // A custom type with a label shows that label; any other type, or a custom one
                    // without a label, shows the platform's string for the type.
                    if (typeValue == Phone.TYPE_CUSTOM && cursor.getString(cursor.getColumnIndex(Phone.LABEL)) != null) {
                        type.setText(cursor.getString(cursor.getColumnIndex(Phone.LABEL)));
                    } else {
                        int typeResource = Phone.getTypeLabelResource(typeValue);
                        type.setText(getString(typeResource));
                    }

                    // Takes the first recorded row whose number matches, so two rows with the same
                    // formatted number both resolve to the first row's ID.
                    view.setOnClickListener(v -> {
                        int i = 0;
                        while (i < numOfPhoneNum) {
                            if (temp_num.get(i).equals(formattedNumber)) {
                                select_temp_id = temp_id.get(i);
                                if (!Constants.release)
                                    Log.d("On-the-go", "User Select ID = " + select_temp_id);
                                break;
                            }
                            i++;
                        }

                        // Numbers starting with "001" skip every prefix check and are returned as
                        // they are. Otherwise the configured prefixes are tried in list order and
                        // the first match wins, so a shorter prefix listed before a longer one
                        // that shares its start always matches first.
                        if (!formattedNumber.startsWith("001")) {
                            // 0060 is checked separately from the configured prefixes.
                            if (formattedNumber.startsWith("0060")) {
                                String iddPrefix = "0060";
                                if (!Constants.release)
                                    Log.d("On-the-go", "Checked and Found IDD Prefix = " + iddPrefix);
                                iddPrefixAlertOne(iddPrefix, formattedNumber);
                                return;
                            }
                            for (String iddPrefix : iddPrefixes) {
                                // Offer to replace a known IDD prefix with +.
                                if (formattedNumber.startsWith(iddPrefix)) {
                                    if (!Constants.release)
                                        Log.d("On-the-go", "Checked and Found IDD Prefix = " + iddPrefix);
                                    iddPrefixAlertOne(iddPrefix, formattedNumber);
                                    return;
                                }
                            }
                        }
                        selectedNumberForCall(formattedNumber);
                    });
                }
            }
        }
    }

    /** IDD Prefix Alert Section. **/
    private void iddPrefixAlertOne(final String iddPrefix, final String formattedNumber) {
        // Swaps the prefix for "+": with prefix "0060" and number "0060123456", substring(4) gives
        // "123456" and numberForCall is "+123456".
        final String numberForCall = "+" + formattedNumber.substring(iddPrefix.length());
        AlertDialog.Builder alertBefore = new AlertDialog.Builder(this);
        // "Yes" at any step goes to the confirm dialog. "No" here returns the original number for
        // "0060"; for other prefixes it moves on to the second and then the third dialog, and "No"
        // on the third returns the original number.
        alertBefore.setMessage(String.format(getString(R.string.idd_prefix_alert_one), numberForCall))
                .setPositiveButton("Yes", (v, id) -> iddPrefixAlertAgree(numberForCall, formattedNumber))
                .setNegativeButton("No", (v, id) -> {
                    if (iddPrefix.equalsIgnoreCase("0060")) {
                        selectedNumberForCall(formattedNumber);
                    } else {
                        iddPrefixAlertTwo(numberForCall, formattedNumber);
                    }
                }).create().show();
    }

    private void iddPrefixAlertTwo(final String numberForCall, final String formattedNumber) {
        AlertDialog.Builder alertBefore = new AlertDialog.Builder(this);
        alertBefore.setMessage(String.format(getString(R.string.idd_prefix_alert_two), numberForCall))
                .setPositiveButton("Yes", (v, id) -> iddPrefixAlertAgree(numberForCall, formattedNumber))
                .setNegativeButton("No", (v, id) -> iddPrefixAlertThree(numberForCall, formattedNumber)).create().show();
    }

    private void iddPrefixAlertThree(final String numberForCall, final String formattedNumber) {
        AlertDialog.Builder alertBefore = new AlertDialog.Builder(this);
        alertBefore.setMessage(String.format(getString(R.string.idd_prefix_alert_three), numberForCall))
                .setPositiveButton("Yes", (v, id) -> iddPrefixAlertAgree(numberForCall, formattedNumber))
                .setNegativeButton("No", (v, id) -> selectedNumberForCall(formattedNumber)).create().show();
    }

    /**
     * Last step of the chain: "Yes" writes the "+" form to the phone row select_temp_id and
     * returns it; "No" returns the original number unchanged.
     */
    private void iddPrefixAlertAgree(final String numberForCall, final String formattedNumber) {
        AlertDialog.Builder alertBefore = new AlertDialog.Builder(this);
        alertBefore.setMessage(String.format(getString(R.string.idd_prefix_alert_agree), numberForCall))
                .setPositiveButton("Yes", (v, id) -> {
                    try {
                        // Store the + form in the selected phone row.
                        ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<>();
                        // Updates the Data row by _ID; StructuredName.DATA1 is the generic data1
                        // column, which in a phone row holds the number.
                        ops.add(android.content.ContentProviderOperation
                                .newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(android.provider.BaseColumns._ID + "=?",
                                        new String[]{String.valueOf(select_temp_id)}).withValue(
                                        ContactsContract.CommonDataKinds.StructuredName.DATA1,
                                        numberForCall).build());
                        // "com.android.contacts" is the contacts provider authority, the same
                        // value as ContactsContract.AUTHORITY.
                        getContentResolver().applyBatch("com.android.contacts", ops);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    } catch (OperationApplicationException ex) {
                        ex.printStackTrace();
                    }
                    // Runs even when the update threw, so the caller still gets the "+" form even
                    // if the stored row was not changed.
                    selectedNumberForCall(numberForCall);
                }).setNegativeButton("No", (v, id) -> selectedNumberForCall(formattedNumber)).create().show();
    }
    /** End of IDD Prefix Alert Section. **/

    private DetailViewInfo setupViewHelper() {
        // Stays null when the lookup-key extra is missing or the contact query returns no row.
        DetailViewInfo detailViewInfo = null;

        final String[] contactsProjection = new String[] {
            Contacts._ID,
            Contacts.LOOKUP_KEY,
            Contacts.DISPLAY_NAME
        };

        final String[] phoneNumsProjection = new String[] {
            Phone._ID,
            Phone.NUMBER,
            Phone.TYPE,
            Phone.LABEL
        };

        final Intent intent = getIntent();
        if (intent.hasExtra(CONTACT_DETAILS_INTENT_LOOKUP_KEY)) {
            String lookupKey = intent.getStringExtra(CONTACT_DETAILS_INTENT_LOOKUP_KEY);
            long contactId = -1L;
            if (intent.hasExtra(CONTACT_DETAILS_INTENT_CONTACT_ID)) {
                // The id falls back to -1 when the extra is absent; the lookup key alone still
                // identifies the contact in the URI.
                contactId = intent.getLongExtra(CONTACT_DETAILS_INTENT_CONTACT_ID, -1L);
            }
            Uri contactUri = Contacts.getLookupUri(contactId, lookupKey);

            // Find the current contact by lookup key.
            final Cursor contactCursor = getContentResolver().query(contactUri, contactsProjection, null, null, null);
            if ((contactCursor != null) && (contactCursor.moveToFirst())) {
                // The provider's id is used for every later query in place of the intent's id,
                // which may be -1.
                long contactId2 = contactCursor.getLong(contactCursor.getColumnIndex(Contacts._ID));
                String displayName = contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME));
                if (contactCursor != null) {
                    contactCursor.close();
                }

                currentContactId = contactId2;
                currentLookupKey = lookupKey;

                Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId2);
                // The stream is null when the contact has no photo; photo then stays null and
                // onPostExecute shows the default image.
                InputStream input = Contacts.openContactPhotoInputStream(getContentResolver(), uri);
                Drawable photo = null;
                if (input != null) {
                    photo = Drawable.createFromStream(input, "");
                    try {
                        input.close();
                    } catch (IOException e) {
                        if (!Constants.release)
                            e.printStackTrace();
                    }
                }

                String orgInfo = null;

                // Find the organization information of the contact.
                Cursor organizationCursor = getContentResolver().query(Data.CONTENT_URI,
                        new String[] {
                            Organization._ID,
                            Organization.IS_PRIMARY,
                            Organization.COMPANY,
                            Organization.TITLE,
                            Organization.DEPARTMENT
                        }, Data.CONTACT_ID+"=? AND "+Data.MIMETYPE+"='"+Organization.CONTENT_ITEM_TYPE+"'", new String[] {
                            String.valueOf(contactId2)
                        } /** Selection args **/, null /** sortOrder **/);
                // The first organization row is read whatever its flag; after it, only rows
                // flagged primary are read, and they add to the same orgInfo.
                if ((organizationCursor != null) && (organizationCursor.moveToFirst())) {
                    boolean isPrimaryFound = false; // Primary or just the first one?
                    while (!organizationCursor.isAfterLast()) {
                        boolean isPrimary = organizationCursor.getInt(organizationCursor.getColumnIndex(Organization.IS_PRIMARY)) != 0;
                        if ((!isPrimaryFound) || (isPrimary)) {
                            // Build "title, department, company" from the non-blank values.
                            String company = organizationCursor.getString(organizationCursor.getColumnIndex(Organization.COMPANY));
                            String title = organizationCursor.getString(organizationCursor.getColumnIndex(Organization.TITLE));
                            String department = organizationCursor.getString(organizationCursor.getColumnIndex(Organization.DEPARTMENT));

                            // Joins the non-blank trimmed parts: title "Manager", department
                            // "Sales" and a blank company give "Manager, Sales".
                            if ((title != null) && (!StringUtils.isBlank(title.trim()))) {
                                orgInfo = title.trim();
                            }
                            if ((department != null) && (!StringUtils.isBlank(department.trim()))) {
                                if (orgInfo == null) {
                                    orgInfo = department.trim();
                                } else {
                                    orgInfo += ", " + department.trim();
                                }
                            }
                            if ((company != null) && (!StringUtils.isBlank(company.trim()))) {
                                if (orgInfo == null) {
                                    orgInfo = company.trim();
                                } else {
                                    orgInfo += ", " + company.trim();
                                }
                            }

                            if (!isPrimaryFound) {
                                isPrimaryFound = true;
                            }
                        }
                        organizationCursor.moveToNext();
                    }
                }
                if (organizationCursor != null) {
                    organizationCursor.close();
                }

                Cursor favCursor = mFavoritesDBAdapter.fetchByLookupKey(lookupKey);
                // The contact counts as a favourite if any favourites row has this lookup key.
                boolean isFav = ((favCursor != null) && (favCursor.moveToFirst()));
                if (favCursor != null) {
                    favCursor.close();
                }
                // Written on the worker thread and read by the favourite button's click handler on
                // the UI thread.
                currentIsFav = isFav;

                // Closes a cursor left by an earlier load before replacing it; after onPause it is
                // already null.
                if ((mPhoneCursor != null) && (!mPhoneCursor.isClosed())) {
                    mPhoneCursor.close();
                }
                // No sort order is given, so rows come in the provider's default order; this
                // cursor is the one onPostExecute binds.
                mPhoneCursor = getContentResolver().query(Phone.CONTENT_URI, phoneNumsProjection, Phone.CONTACT_ID+"=?", new String[]{String.valueOf(contactId2)}, null);

                detailViewInfo = new DetailViewInfo();
                detailViewInfo.displayName = displayName;
                detailViewInfo.orgInfo = orgInfo;
                detailViewInfo.photo = photo;
                detailViewInfo.isFav = isFav;
            } else if (contactCursor != null) {
                contactCursor.close();
            }
        }

        return detailViewInfo;
    }

    /**
     * Both branches put the number in the result and finish with RESULT_OK; only the fixed-line
     * forward branch also echoes the mode extra, read with a literal that equals
     * CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE.
     */
    private void selectedNumberForCall(String formattedNumber) {

        if (!Constants.release)
            Log.d("On-the-go","CONTACTDETAILS: " + getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD));

        // Number picked for the fixed line call forward setting
        if(getIntent().hasExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, formattedNumber);
            resultIntent.putExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE, getIntent().getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE"));
            if (!Constants.release)
                Log.d("On-the-go","CALL_MGNT_FIXED_LINE_FORWARD_Formatted Number:  "+PhoneNumberUtils.stripSeparators(formattedNumber).toString());
            if (!Constants.release)
                Log.d("On-the-go","CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE:  "+getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
            setResult(RESULT_OK, resultIntent);

            finish();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, formattedNumber);
            if (!Constants.release)
                Log.d("On-the-go","Formatted Number:  "+PhoneNumberUtils.stripSeparators(formattedNumber));
            setResult(RESULT_OK, resultIntent);

            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu on platforms older than Froyo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return false;
        }

        // lookupContact turns the lookup URI into the contact's current content URI for the
        // editor. finish() then closes this screen without setting a result.
        menu.add(R.string.contact_edit).setOnMenuItemClickListener(item -> {
            final Intent intent = new Intent(Intent.ACTION_EDIT);
            Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, currentLookupKey);
            intent.setData(Contacts.lookupContact(getContentResolver(), uri));
            startActivity(intent);
            finish();
            return false;
        });

        // After the user confirms, deletes the contact through its lookup URI and closes this
        // screen.
        menu.add(R.string.contact_delete).setOnMenuItemClickListener(item -> {
            new AlertDialog.Builder(ContactDetailsActivity.this).setMessage(R.string.common_delete_prompt)
                    .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                        Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, currentLookupKey);
                        getContentResolver().delete(uri, null, null);
                        finish();
                    })
                    .setNegativeButton(R.string.common_no, null).create().show();
            return false;
        });

        return super.onCreateOptionsMenu(menu);
    }
}
