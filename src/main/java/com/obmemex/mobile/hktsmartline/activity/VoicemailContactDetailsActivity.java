/*
 * Shows one contact's name, organisation line, photo, favourite state and phone numbers, and
 * returns the number the user picks to the calling activity as its result. Each resume starts a
 * SetupViewTask whose background step, setupViewHelper, queries the contacts provider, sets the
 * current contact fields and opens mPhoneCursor; onPostExecute then fills the views and binds that
 * cursor to a PhoneAdapter. Tapping a number row finds that row's phone data id, and if the number
 * starts with a listed IDD prefix, a chain of yes/no dialogs offers rewriting it into "+" form and
 * saving it before selectedNumberForCall sets the result and finishes. mPhoneCursor is shared
 * between the background thread, bindView and onPause, which lock on the cursor object. The
 * favourite count lives in memory and is written back to shared preferences in onDestroy.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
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
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

import static com.obmemex.mobile.hktsmartline.util.Constants.release;

public class VoicemailContactDetailsActivity extends CustomActivity {

	private static final String TAG = "On-the-go";

	/**
	 * Intent extra keys: the lookup key is required (setupViewHelper returns null without it),
	 * while the contact id is optional and defaults to -1.
	 */
	public static final String CONTACT_DETAILS_INTENT_CONTACT_ID = "CONTACT_CONTACT_ID";
	public static final String CONTACT_DETAILS_INTENT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY";

	/**
	 * Result extra key holding the chosen number; selectedNumberForCall sets it with RESULT_OK.
	 */
	public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";

	private ListView phoneList;
	private ImageView photoView;
	private ImageButton favButton;
	private TextView displayNameView;
	private TextView orgInfoView;

	/**
	 * Opened by setupViewHelper on the background thread, handed to the adapter in onPostExecute
	 * and closed in onPause; code that reads or closes it locks on the cursor itself.
	 */
	private Cursor mPhoneCursor = null;
	private PhoneAdapter mPhoneAdapter = null;

	/**
	 * At most one load task is kept; each resume cancels the previous one before starting a new
	 * one.
	 */
	private SetupViewTask setupViewTask = null;// use for async task

	/**
	 * These three are written by setupViewHelper and read by the favourite toggle and the
	 * edit/delete menu items.
	 */
	private long currentContactId = -1;
	private String currentLookupKey = null;
	private boolean currentIsFav = false;
	private FavoritesDBAdapter mFavoritesDBAdapter = null;

	/**
	 * Built from the comma-separated value of getIddPrefix; stays empty when that value is null or
	 * empty.
	 */
	private ArrayList<String> iddPrefixes = null;
	private DataManipulate dataStorage = null;

	/**
	 * Image levels for favButton's drawable.
	 */
	public static final int FAV_LEVEL_SET = 0;
	public static final int FAV_LEVEL_NOTSET = 1;

	/**
	 * Parallel lists filled in bindView: index k holds a phone data row id and that row's
	 * formatted number. The click handler searches temp_num to recover the id into select_temp_id.
	 */
	private ArrayList<Long> temp_id = new ArrayList<Long>();
	private ArrayList<String> temp_num = new ArrayList<String>();
	/**
	 * numOfPhoneNum is the phone cursor's row count seen at the last bind; i counts the distinct
	 * rows recorded so far.
	 */
	private int numOfPhoneNum = 0;
	private int i = 0;
	private long select_temp_id;

	SharedPreferences sp = null;
	/**
	 * In-memory favourite count, loaded in onCreate, changed on each successful toggle and
	 * persisted in onDestroy.
	 */
	int numOfFavContact = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_detail_view);

		phoneList = (ListView) findViewById(R.id.phone_list);
		photoView = (ImageView) findViewById(R.id.photo);
		favButton = (ImageButton) findViewById(R.id.fav_icon);
		displayNameView = (TextView) findViewById(R.id.display_name);
		orgInfoView = (TextView) findViewById(R.id.org_info);

		// Shown as not favourite until the load task reports the real state.
		favButton.setImageLevel(FAV_LEVEL_NOTSET);

		mFavoritesDBAdapter = new FavoritesDBAdapter(this.getApplicationContext());
		// Opened once here and closed in onDestroy; it is used both from the background load
		// (fetchByLookupKey) and from the UI thread.
		mFavoritesDBAdapter.open();
		
		sp = this.getSharedPreferences("com.obmemex.mobile.hktsmartline",Context.MODE_PRIVATE);
		// Defaults to 0 when the key has never been written.
		numOfFavContact = sp.getInt("numOfFavContact",0);
		
		dataStorage = new DataManipulate(this);
		iddPrefixes = new ArrayList<String>();
		String iddPrefixString = dataStorage.getIddPrefix();
		// Example: "12,34" gives the list ["12","34"]. Items are not trimmed, so "12, 34" would
		// store " 34", which no formatted number starts with.
		if (iddPrefixString != null && !"".equals(iddPrefixString)) {
			if (release == false) {
				Log.d(TAG, "iddPrefixString = " + iddPrefixString);
			}
			Collections.addAll(iddPrefixes, iddPrefixString.split(","));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// cancel(false) does not interrupt the running query; the old task closes its own cursor
		// and its onPostExecute is not run once it is cancelled.
		if (setupViewTask != null
				&& setupViewTask.isCancelled() == false) {
			setupViewTask.cancel(false);
		}

		setupViewTask = new SetupViewTask();
		setupViewTask.execute();

		// Hidden on every resume; onPostExecute later sets its image level but not its visibility.
		favButton.setVisibility(View.GONE);

		favButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				// Removal path: the favourites row id is found by lookup key, and if no row
				// exists, placeId stays -1 and nothing changes.
				if (currentIsFav == true) {

					// Find the id for this lookup key
					Cursor placeCursor = mFavoritesDBAdapter
							.fetchByLookupKey(currentLookupKey);
					long placeId = -1;
					if (placeCursor != null && placeCursor.moveToFirst() == true) {
						placeId = placeCursor.getLong(placeCursor
								.getColumnIndex("_id"));
					}
					placeCursor.close();
					if (placeId == -1) {
						// Do nothing
						return;
					}

					// The count and icon change only if deleteData reports success.
					synchronized (mFavoritesDBAdapter) {
						if (mFavoritesDBAdapter.deleteData(placeId)) {
							currentIsFav = false;
							favButton.setImageLevel(FAV_LEVEL_NOTSET);
							numOfFavContact--;
							if (release == false) {
								Log.d(TAG,"Num of Favourite = "+numOfFavContact);
							}
						}
					}
				} else {
					long row = -1;
					
					// The cap is checked against the in-memory count; at or above it, only a
					// dialog is shown and nothing is inserted.
					if (numOfFavContact >= FavoritesActivity.maxNumOfFav){
						AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(VoicemailContactDetailsActivity.this);
						alertDialogBuilder.setMessage(R.string.favorite_reach_maximum);
						alertDialogBuilder.setPositiveButton(R.string.common_ok, null);
						alertDialogBuilder.create().show();
					}
					else{
						synchronized (mFavoritesDBAdapter) {
							try
							{
								// insertData yields the new row id or -1; on SQLException row
								// stays -1, so the icon and count are left unchanged.
								row = mFavoritesDBAdapter.insertData(currentContactId, currentLookupKey,
										displayNameView.getText().toString());
							}
							catch (SQLException e)
							{
								if(!release)
									e.printStackTrace();
							}
						}

						// Only a real insert marks the contact as favourite and raises the count.
						if (row != -1) {
							currentIsFav = true;
							favButton.setImageLevel(FAV_LEVEL_SET);
							numOfFavContact++;
							if (release == false) {
								Log.d(TAG,"Num of Favourite = "+numOfFavContact);
							}
						}
						
					}
					
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closing under the cursor's lock keeps it from closing while bindView, which holds the
		// same lock, is reading a row.
		if (mPhoneCursor != null) {
			synchronized (mPhoneCursor) {
				if (mPhoneCursor.isClosed() == false) {
					mPhoneCursor.close();
				}
			}
		}
		// Cleared so a closed cursor is not handed out again; the next resume opens a fresh one.
		mPhoneCursor = null;

		// A cancelled task skips onPostExecute and closes the cursor it opened in doInBackground.
		if (setupViewTask != null
				&& setupViewTask.isCancelled() == false) {
			setupViewTask.cancel(false);
		}
		setupViewTask = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (release == false) {
			Log.d(TAG, "ContactsDetailActivity: close the database adapter");
		}
		
		// commit writes synchronously, so the count is stored before the database is closed.
		SharedPreferences.Editor editSP = sp.edit();
		editSP.putInt("numOfFavContact", numOfFavContact);
		editSP.commit();
		mFavoritesDBAdapter.close();
	}

	/**
	 * First prompt of the prefix chain. The prefix is replaced by "+": prefix "12" with number
	 * "12345" gives "+345". Yes goes to the confirm-and-save dialog. No calls directly with the
	 * original number when the prefix is the literal "0060"; for any other prefix it moves on to
	 * the second prompt.
	 */
	private void iddPrefixAlertOne(final String prefix, final String in_list_21_num) {
		final String passing2Number = "+" + in_list_21_num.substring(prefix.length());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getString(R.string.idd_prefix_alert_one),passing2Number))
			.setPositiveButton("Yes", 
					new DialogInterface.OnClickListener() {
				
				public void onClick( final DialogInterface dialog, final int which) {
					iddPrefixAlertAgree(passing2Number, in_list_21_num);
				}
			})
			.setNegativeButton("No", 
					new DialogInterface.OnClickListener() {
				
				public void onClick(final DialogInterface dialog, final int which) {
					if (prefix.equalsIgnoreCase("0060")) {
						selectedNumberForCall(in_list_21_num);
					} else {
						iddPrefixAlertTwo(passing2Number, in_list_21_num);
					}
				}
			}).create().show();
	}

	/**
	 * Second prompt, for non-"0060" prefixes: Yes goes to the confirm-and-save dialog, No to the
	 * third prompt.
	 */
	private void iddPrefixAlertTwo(final String passing2Number, final String in_list_21_num) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getString(R.string.idd_prefix_alert_two),passing2Number))
			.setPositiveButton("Yes", 
					new DialogInterface.OnClickListener() {
				
				public void onClick( final DialogInterface dialog, final int which) {
					iddPrefixAlertAgree(passing2Number, in_list_21_num);
				}
			})
			.setNegativeButton("No", 
					new DialogInterface.OnClickListener() {
				
				public void onClick(final DialogInterface dialog, final int which) {
					iddPrefixAlertThree(passing2Number, in_list_21_num);
				}
			}).create().show();
	}

	/**
	 * Last prompt in the chain: Yes goes to the confirm-and-save dialog, and No calls with the
	 * original, unrewritten number.
	 */
	private void iddPrefixAlertThree(final String passing2Number, final String in_list_21_num) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getString(R.string.idd_prefix_alert_three),passing2Number))
			.setPositiveButton("Yes", 
					new DialogInterface.OnClickListener() {
				
				public void onClick( final DialogInterface dialog, final int which) {
					iddPrefixAlertAgree(passing2Number, in_list_21_num);
				}
			})
			.setNegativeButton("No", 
					new DialogInterface.OnClickListener() {
				
				public void onClick(final DialogInterface dialog, final int which) {
					selectedNumberForCall(in_list_21_num);
				}
			}).create().show();
	}

	/**
	 * Final confirmation. Yes rewrites the stored number of the tapped row (select_temp_id) to the
	 * "+" form and then returns that form. No returns the original number and leaves the contact
	 * unchanged.
	 */
	private void iddPrefixAlertAgree(final String passing2Number, final String in_list_21_num) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getString(R.string.idd_prefix_alert_agree),passing2Number))
			.setPositiveButton("Yes", 
					new DialogInterface.OnClickListener() {
				
				public void onClick( final DialogInterface dialog, final int which) {
					
					try
					{
						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						
						// Phone._ID is the data row id recorded in temp_id, so only that single
						// phone entry is updated, not the whole contact.
						ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
								.withSelection(	ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]
					           		    {String.valueOf(select_temp_id)})
					           		    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, passing2Number)
					           		    .build());
			             

			           getContentResolver().applyBatch(ContactsContract.AUTHORITY,ops);
					
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					catch (OperationApplicationException e)
					{
						e.printStackTrace();
					}
					
					// Reached even when applyBatch threw, because both exceptions are only
					// printed.
					selectedNumberForCall(passing2Number);
				}
			})
			.setNegativeButton("No", 
					new DialogInterface.OnClickListener() {
				
				public void onClick(final DialogInterface dialog, final int which) {
					selectedNumberForCall(in_list_21_num);
				}
			}).create().show();
	}

	/**
	 * Runs on the background thread. Returns null if the lookup-key extra is absent or the contact
	 * query finds no row. Otherwise it sets currentContactId, currentLookupKey and currentIsFav,
	 * replaces mPhoneCursor, and returns the values the UI thread needs.
	 */
	private DetailViewInfo setupViewHelper() {
		String contactProjectColumns[] = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME,};
		String dataProjectColumns[] = {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.LABEL };

		Intent intent = this.getIntent();
		if (intent.hasExtra(CONTACT_DETAILS_INTENT_LOOKUP_KEY)) {
			final String lookupKey = intent
					.getStringExtra(CONTACT_DETAILS_INTENT_LOOKUP_KEY);
			long id = -1;
			if (intent.hasExtra(CONTACT_DETAILS_INTENT_CONTACT_ID)) {
				id = intent.getLongExtra(CONTACT_DETAILS_INTENT_CONTACT_ID, -1);
			}
			// With no id extra, -1 is passed and the lookup key alone identifies the contact.
			Uri uri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
			Cursor cursor = getContentResolver().query(uri, contactProjectColumns, null, null, null);

			long contactId = -1;
			String displayName = null;
			if (cursor != null && cursor.moveToFirst()) {
				// The contact id is taken from the query result, not from the extra, so a stale or
				// missing id extra is corrected here.
				contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			} else {
				if (cursor != null) {
					cursor.close();
				}
				return null;
			}
			if (cursor != null) {
				cursor.close();
			}

			currentContactId = contactId;
			currentLookupKey = lookupKey;

			// find photo
			Drawable photo = null;
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactId);
			// The stream is null when the contact has no photo; photo then stays null and
			// onPostExecute shows the default image.
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
			if (input != null) {
				photo = Drawable.createFromStream(input, "");
				try {
					input.close();
				} catch (IOException e) {
					if (release == false) {
						e.printStackTrace();
					}
				}
			}

			// find organization data
			String orgInfo = null;
			Cursor orgCursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] {
							ContactsContract.CommonDataKinds.Organization._ID,
							ContactsContract.CommonDataKinds.Organization.IS_PRIMARY,
							ContactsContract.CommonDataKinds.Organization.COMPANY,
							ContactsContract.CommonDataKinds.Organization.TITLE,
							ContactsContract.CommonDataKinds.Organization.DEPARTMENT },
					ContactsContract.CommonDataKinds.Organization.CONTACT_ID
							+ "=? AND "
							+ ContactsContract.Data.MIMETYPE
							+ "='"
							+ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
							+ "'", new String[] { String.valueOf(contactId) },
					null);
			// Rows are walked in provider order. The first row is always read, and after that only
			// rows flagged primary are read.
			if (orgCursor != null && orgCursor.moveToFirst()) {
				boolean alreadyRead = false;
				while (orgCursor.isAfterLast() == false) {
					boolean isPrimary = orgCursor
							.getInt(orgCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Organization.IS_PRIMARY)) != 0;
					if ((alreadyRead == false || isPrimary == true)) {
						alreadyRead = true;
						String company = orgCursor
								.getString(orgCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
						String title = orgCursor
								.getString(orgCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
						String department = orgCursor
								.getString(orgCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));

						// Title, department and company are joined with ", ", skipping null or
						// blank parts. Example: title "Engineer", blank department, company "Acme"
						// gives "Engineer, Acme"; if all three are blank, orgInfo stays null and
						// the org view is hidden.
						if (title != null
								&& StringUtils.isBlank(title.trim()) == false) {
							orgInfo = title.trim();
						}
						if (department != null
								&& StringUtils.isBlank(department.trim()) == false) {
							if (orgInfo == null) {
								orgInfo = department.trim();
							} else {
								orgInfo += ", " + department.trim();
							}
						}
						if (company != null
								&& StringUtils.isBlank(company.trim()) == false) {
							if (orgInfo == null) {
								orgInfo = company.trim();
							} else {
								orgInfo += ", " + company.trim();
							}
						}
					}
					orgCursor.moveToNext();
				}
			}
			if (orgCursor != null) {
				orgCursor.close();
			}

			// check if it is favourite
			boolean isFav = false;
			// The contact counts as favourite if any favourites row matches its lookup key.
			Cursor favCursor = mFavoritesDBAdapter
					.fetchByLookupKey(lookupKey);
			if (favCursor != null && favCursor.moveToFirst()) {
				isFav = true;
			}
			if (favCursor != null) {
				favCursor.close();
			}
			currentIsFav = isFav;

			// retrieve phone numbers
			if (mPhoneCursor != null && mPhoneCursor.isClosed() == false) {
				mPhoneCursor.close();
			}

			String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
					+ "=?";

			// No sort order is given, so the list shows rows in the order the provider returns
			// them.
			mPhoneCursor = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					dataProjectColumns, selection,
					new String[] { String.valueOf(contactId) }, null);
			
			DetailViewInfo viewInfo = new DetailViewInfo();
			viewInfo.displayName = displayName;
			viewInfo.orgInfo = orgInfo;
			viewInfo.photo = photo;
			viewInfo.isFav = isFav;
			return viewInfo;
		} else {
			return null;
		}
	}

	/**
	 * Returns without doing anything unless getAllowCallThrough returns exactly "TRUE"
	 * (case-sensitive). Otherwise the number goes back as the result and the activity finishes.
	 */
	private void selectedNumberForCall(String formattedNumber) {
		VoicemailContactDetailsActivity.this.getSharedPreferences("com.obmemex.mobile.hktsmartline",Context.MODE_PRIVATE);
		if (!dataStorage.getAllowCallThrough().equals("TRUE")) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, formattedNumber);
		if (release == false) {
			Log.d(TAG, "Formatted Number:  "
					+ PhoneNumberUtils.stripSeparators(formattedNumber)
							.toString());
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Built with empty from/to arrays, so all binding for a row is done by hand in bindView.
	 */
	private class PhoneAdapter extends SimpleCursorAdapter {
		public PhoneAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (cursor != null) {
				// Held while reading rows so onPause or a cancelled task cannot close the cursor
				// mid-bind.
				synchronized (cursor) {
					TextView numberView = (TextView) view.findViewById(R.id.number);
					String number = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					// To handle key alphabets, get cleanNumber by converting
					// number
					String cleanNumber = PhoneNumberUtils
							.convertKeypadLettersToDigits(number);
					// Extracts the dialable portion of a phone number
					cleanNumber = PhoneNumberUtils
							.extractNetworkPortion(cleanNumber);
					// Format number and strip its separators
					final String formattedNumber = PhoneNumberUtils
							.stripSeparators(PhoneNumberUtils
									.formatNumber(cleanNumber)).toString();
					numberView.setText(formattedNumber);
					if (release == false) {
						Log.d(TAG, "Formatted number = " + formattedNumber);
					}
					
					// bindView can run many times for the same row as the list scrolls, so rows
					// are recorded by data row id only once, and recording stops after i reaches
					// the cursor count.
					numOfPhoneNum = cursor.getCount();

					if (numOfPhoneNum > 0 && i < numOfPhoneNum) {

						long rawcontactID = cursor
								.getLong(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

						Boolean showID = true;
						for (int i = 0; i < temp_id.size(); i++) {
							if (temp_id.get(i) == rawcontactID) {
								showID = false;
							}
						}

						if (showID) {
							temp_id.add(rawcontactID);
							temp_num.add(formattedNumber);
							i++;
							
							if (i == numOfPhoneNum) {
								if(release == false) {
									Log.d(TAG, "----------REACH THE MAX. OF PHONE NUMBER");
								}
								
							}
						}
					}
					
					TextView labelView = (TextView) view
							.findViewById(R.id.line1);
					int type = cursor
							.getInt(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					String label = null;
					// Custom-typed numbers use their own label when present; every other case uses
					// the platform's stock label for the type.
					if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
						String tempLabel = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
						if (tempLabel != null) {
							label = tempLabel;
						}
					}
					if (label == null) {
						label = VoicemailContactDetailsActivity.this
								.getString(ContactsContract.CommonDataKinds.Phone
										.getTypeLabelResource(type));
					}
					labelView.setText(label);

					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							// The first recorded entry whose formatted number equals this row's
							// number supplies the id, so two rows that format to the same digits
							// both resolve to the earlier row's id.
							for(int i=0; i<numOfPhoneNum; i++){
								if (temp_num.get(i).equals(formattedNumber)){
									select_temp_id = temp_id.get(i);
									if (release == false) {
										Log.d(TAG, "User Select ID = " + select_temp_id);
									}
									break;
								}
							}
							// Numbers starting with "001" skip the prefix prompts. The literal
							// "0060" is checked before the configured list, and the first
							// configured prefix that matches wins.
							if (!formattedNumber.startsWith("001")) {
								if (formattedNumber.startsWith("0060")) {
									if (release == false) {
										Log.d(TAG, "Checked and Found IDD Prefix = 0060");
									}
									iddPrefixAlertOne("0060", formattedNumber);
									return;
								}
								for (String prefix : iddPrefixes) {
									if (formattedNumber.startsWith(prefix)) {
										if (release == false) {
											Log.d(TAG, "Checked and Found IDD Prefix = " + prefix);
										}
										iddPrefixAlertOne(prefix, formattedNumber);
										return;
									}
								}
							}
							
							selectedNumberForCall(formattedNumber);
						}
					});
				}
			}
		}
	}

	/**
	 * Loads contact data off the UI thread and applies it to the views once it completes.
	 */
	private class SetupViewTask extends
			AsyncTask<Void, Void, DetailViewInfo> {

		@Override
		protected DetailViewInfo doInBackground(Void... arg0) {

			DetailViewInfo info = setupViewHelper();
			// A task cancelled by onPause closes the phone cursor it opened, since onPostExecute
			// will not hand it to the adapter.
			Cursor phoneCursor = mPhoneCursor;
			if (isCancelled() && phoneCursor != null) {
				synchronized (phoneCursor) {
					if (phoneCursor.isClosed() == false) {
						phoneCursor.close();
					}
				}
			}
			return info;
		}

		@Override
		protected void onPostExecute(DetailViewInfo result) {

			// A cancelled task with a result leaves the views as they are, while a null result
			// clears the phone list.
			if (isCancelled() == false && result != null) {

				if (result.isFav == true) {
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
					photoView
							.setImageDrawable(getResources().getDrawable(
									R.drawable.contacts_unknown));
				}

				// changeCursor swaps in the new cursor and closes the old one, so the adapter is
				// reused across resumes.
				if (mPhoneCursor != null) {
					if (mPhoneAdapter != null) {
						mPhoneAdapter.changeCursor(mPhoneCursor);
					} else {
						mPhoneAdapter = new PhoneAdapter(
								VoicemailContactDetailsActivity.this,
								R.layout.contacts_list_item, mPhoneCursor,
								new String[] {}, new int[] {});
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
	 * Carries the loaded values from doInBackground to onPostExecute.
	 */
	private class DetailViewInfo {
		public String displayName;
		public String orgInfo;
		public Drawable photo;
		public boolean isFav;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Below API level 8, no menu is shown.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return false;
		} else {
			MenuItem edit = menu.add(R.string.contact_edit);
			edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {
					// The lookup key is resolved to the contact's current URI before the edit
					// screen opens, and this screen then finishes.
					Intent intentEdit = new Intent(Intent.ACTION_EDIT);
					Uri lookupUri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_LOOKUP_URI,
							currentLookupKey);
					intentEdit.setData(ContactsContract.Contacts
							.lookupContact(getContentResolver(), lookupUri));
					startActivity(intentEdit);
					finish();
					return false;
				}
			});

			MenuItem delete = menu.add(R.string.contact_delete);
			delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							VoicemailContactDetailsActivity.this);
					builder.setMessage(R.string.common_delete_prompt)
							.setPositiveButton(R.string.common_ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											// Deletes the whole contact through its lookup URI,
											// then finishes without setting a result.
											getContentResolver()
													.delete(
															Uri.withAppendedPath(
																	ContactsContract.Contacts.CONTENT_LOOKUP_URI,
																	currentLookupKey),
															null, null);
											finish();
										}
									})
							.setNegativeButton(R.string.common_no, null)
							.create().show();
					return false;
				}
			});

			return super.onCreateOptionsMenu(menu);
		}
	}

}
