/*
 * Shows the recent-calls screen for one number. onResume looks the number up in local contacts to
 * choose a display name, a photo and the add-to-contact or favourite controls. When no "from"
 * extra was passed, it also inflates one row for each stored call-history record, up to 50.
 * onCreate must run first, because it binds the views, opens the favourites database and reads the
 * "number" and "from" extras. onDestroy writes the favourite counter back to shared preferences
 * and closes the database. The call button ends the activity by returning the number to the
 * caller, and a RESULT_OK from the contact-details screen also closes it, passing on any data it
 * returned.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.util.CallHistory;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecentsPersonalActivity extends CustomActivity{

	/**
	 * Extra key under which the number is handed back to the caller, both by the call button and
	 * in the forwarded result of the details screen.
	 */
	public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";

	String number = null;
	String from = null;

	private FavoritesDBAdapter mFavoritesDBAdapter = null;

	private ImageButton favButton = null;

	ImageView personalImage = null;
	TextView displayNameView = null;
	LinearLayout historyListLayout = null;
	private String currentLookupKey = null;
	private boolean currentIsFav = false;
	/**
	 * Stays -1 when the number matches no local contact, and the details listener opens the
	 * details screen only when this is zero or more.
	 */
	private long currentContactId = -1;
	private Button callButton = null;

	SharedPreferences sp = null;
	/**
	 * Read from shared preferences in onCreate, changed by each successful favourite toggle, and
	 * written back in onDestroy.
	 */
	int numOfFavContact = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ifmc_recents_personal);

		if(!Constants.release){
			Log.d("On-the-go", "RecentsPersonalActivity onCreate---");
		}

		personalImage = (ImageView)findViewById(R.id.personal_photo);
		favButton = (ImageButton)findViewById(R.id.personal_fav_icon);
		displayNameView = (TextView)findViewById(R.id.personal_display_name);
		historyListLayout = (LinearLayout)findViewById(R.id.personal_history_list);
		callButton = (Button)findViewById(R.id.recents_personal_call_button);
		
		sp = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
		numOfFavContact = sp.getInt("numOfFavContact", 0);
			
		mFavoritesDBAdapter = new FavoritesDBAdapter(getApplicationContext());
		// Opened once here and closed only in onDestroy, so onResume and the favourite listener
		// can query it on every resume and click.
		mFavoritesDBAdapter.open();

		Intent intent = getIntent();
		number = intent.getStringExtra("number");
		from = intent.getStringExtra("from");

		if(!Constants.release)Log.d("On-the-go","number is "+number);
		if(!Constants.release)Log.d("On-the-go","from is "+from);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(!Constants.release){
			Log.d("On-the-go", "RecentsPersonalAct OnResume---");
		}


		// onResume runs again on each return to this screen, so the old rows are removed before
		// the history list is rebuilt.
		historyListLayout.removeAllViewsInLayout();

		// By Java precedence this reads as (from is "VM") or (number is "anonymous"), and either
		// case hides the call button.
		if(from!=null&&from.equalsIgnoreCase("VM")||number.equalsIgnoreCase("anonymous")){
			callButton.setVisibility(View.INVISIBLE);
		}

		String localName = ContactUtilBridge.getInstance().getLocalDisplayName(this, number);

		if(!Constants.release)Log.d("On-the-go","RecentsPersonalAct OnResume---"+localName);
		
		if (localName == null) {
			displayNameView.setText(number);
			// Unknown numbers longer than 20 characters are cut to their first 19 plus "...", and
			// shorter ones get two spaces for each missing character, so a 12-character number
			// gets 16 spaces.
			if(number.length()>20){
				displayNameView.setText(number.substring(0, 19)+"...");
			}
			else{
				// pad short text with trailing spaces
				int space_count = (20-number.length())*2;
				String numberAddSpace = number;
				for(int i=0;i<space_count;i++){
					numberAddSpace+=" ";
				}
				displayNameView.setText(numberAddSpace);
			}
			favButton.setVisibility(View.GONE);
			Button addToContactBtn = (Button) findViewById(R.id.recents_btn_add_to_contact);
			// The add-to-contact button opens the system insert-contact screen pre-filled with
			// this number, and it is hidden for anonymous callers.
			if(number.equalsIgnoreCase("anonymous")){
				addToContactBtn.setVisibility(View.GONE);
			}
			else{
				addToContactBtn.setVisibility(View.VISIBLE);
			}
			addToContactBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					intent.putExtra(Insert.PHONE, number);
					startActivity(intent);
				}
			});
		}
		else {
			displayNameView.setText(localName);
			// Names longer than 36 characters become their first 35 plus "...". Padding still uses
			// the 20-character width, so a name of 21 to 36 characters makes space_count negative
			// and is shown unpadded.
			if(localName.length()>36){
				displayNameView.setText(localName.substring(0, 35)+"...");
			}
			else{
				int space_count = (20-localName.length())*2;
				String localNameAddSpace = localName;
				for(int i=0;i<space_count;i++){
					localNameAddSpace+=" ";
				}
				displayNameView.setText(localNameAddSpace);
			}
			favButton.setVisibility(View.GONE);
			((Button) findViewById(R.id.recents_btn_add_to_contact)).setVisibility(View.GONE);
		}


		String contactId = ContactUtilBridge.getInstance().getLocalContactID(this, number);
		if(!Constants.release)Log.d("On-the-go","contactId is "+contactId);
		Bitmap contactPhoto = null;
		
		if(contactId!=null)
			contactPhoto = ContactUtilBridge.getInstance().loadContactPhoto(this, Long.parseLong(contactId));
		else
		{
			contactPhoto = ContactUtilBridge.getInstance().loadContactPhoto(this,0);
		}
		
		personalImage.setImageBitmap(contactPhoto);

		if(contactId!=null){
			String lookupKey = ContactUtilBridge.getInstance().getLocalContactLookupkey(this, number);
			currentContactId = Long.parseLong(contactId);
			currentLookupKey = lookupKey;
			// The contact counts as a favourite when the favourites table has a row for its lookup
			// key; image level 0 marks a favourite and level 1 a non-favourite.
			Cursor cursor = mFavoritesDBAdapter.fetchByLookupKey(currentLookupKey);
			boolean isFav = false;
			if (cursor != null && cursor.moveToFirst()) {
				isFav = true;
			}
			if (cursor != null) {
				cursor.close();
			}
			currentIsFav = isFav;
			if(currentIsFav){
				favButton.setImageLevel(0);
			}
			else{
				favButton.setImageLevel(1);
			}

			favButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Removing a favourite looks up the row's _id by lookup key and deletes that
					// row. currentIsFav, the icon level and the counter change only if the delete
					// reports success.
					if (currentIsFav) {
						Cursor cursor = mFavoritesDBAdapter.fetchByLookupKey(currentLookupKey);
						long id = -1;
						if (cursor != null && cursor.moveToFirst()) {
							id = cursor.getLong(cursor.getColumnIndex("_id"));

						}
						cursor.close();
						if (id != -1) {
							synchronized (mFavoritesDBAdapter) {
								{
									boolean result = mFavoritesDBAdapter.deleteData(id);
									if (result) {
										currentIsFav = false;
										favButton.setImageLevel(1);


										numOfFavContact--;
										if(!Constants.release)Log.d("On-the-go", "Num of Favourite = "+numOfFavContact);
										
									}
								}
							}
						}
					} else {
						// Adding a favourite stores the contact ID, the lookup key and the
						// displayed text, which may include padding or "...". An SQLException
						// leaves id at -1, so the state stays unchanged.
						long id = -1;
						synchronized (mFavoritesDBAdapter) {
							try {
								id = mFavoritesDBAdapter.insertData(currentContactId, currentLookupKey, displayNameView.getText().toString());
							}
							catch (SQLException e) {
								if(!Constants.release) e.printStackTrace();
							}
						}
						if (id != -1) {
							currentIsFav = true;
							favButton.setImageLevel(0);


							numOfFavContact++;
							if(!Constants.release)Log.d("On-the-go", "Num of Favourite = "+numOfFavContact);
						}
					}

				}
			});
		}

		// Tapping the photo or the name opens contact details with request code 1001, the code
		// onActivityResult checks for.
		OnClickListener detailsLaunchListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentContactId >= 0) {
					Intent contactDetailsIntent = new Intent(RecentsPersonalActivity.this, ContactDetailsActivity.class);
					contactDetailsIntent.putExtra("CONTACT_CONTACT_ID", currentContactId);
					contactDetailsIntent.putExtra("CONTACT_LOOKUP_KEY", currentLookupKey);
					startActivityForResult(contactDetailsIntent, 1001);
				}
			}
		};

		personalImage.setOnClickListener(detailsLaunchListener);
		displayNameView.setOnClickListener(detailsLaunchListener);

		// History rows are built only when no "from" extra was given. Up to 50 records for this
		// number are fetched, and the helper is closed before the rows are inflated.
		if(from==null){
			
			CallHistoryUtil callHistoryUtil = new CallHistoryUtil(this);
			callHistoryUtil.open();
			
			ArrayList<CallHistory> records = callHistoryUtil.getHistoryByNumber(50, number);
			
			callHistoryUtil.close();
			
			for(CallHistory record:records){

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View newView = inflater.inflate(R.layout.ifmc_recents_row, null);

				TextView connectionMode = (TextView) newView.findViewById(R.id.recents_row_connection_mode);
				TextView dataMode = (TextView) newView.findViewById(R.id.recents_row_data_mode);
				TextView duration = (TextView) newView.findViewById(R.id.recents_row_duration);
				ImageView inout = (ImageView) newView.findViewById(R.id.recents_row_inout);
				TextView name = (TextView) newView.findViewById(R.id.recents_row_name);
				TextView phoneNumber = (TextView) newView.findViewById(R.id.recents_row_number);
				TextView time = (TextView) newView.findViewById(R.id.recents_row_time);

				// Code 1003 picks the IDD label, 1007 the internet label, and 1006 or 1008 the
				// callback label; any other code falls back to the internet label.
				if(record.getConnection()==1003){
					connectionMode.setText(getResources().getString(R.string.recents_idd_connection));
				}else if(record.getConnection()==1007){
					connectionMode.setText(getResources().getString(R.string.recents_internet_connection));
				}else if(record.getConnection()==1006||record.getConnection()==1008){
					connectionMode.setText(getResources().getString(R.string.recents_callback_connection));
				}
				else{
					connectionMode.setText(getResources().getString(R.string.recents_internet_connection));
				}

				if(record.isIncoming()){
					inout.setImageResource(R.drawable.sym_call_incoming);
					phoneNumber.setText(record.getCallerID());
					// The other party is the caller ID for incoming calls and the receiver ID for
					// outgoing ones. IDs longer than 15 characters are cut to 14 plus "...", and
					// shorter ones are padded with two spaces for each missing character.
					if(record.getCallerID().length()>15){
						phoneNumber.setText(record.getCallerID().substring(0, 14)+"...");
					}
					else{
						int space_count = (15-record.getCallerID().length())*2;
						String callerIDAddSpace = record.getCallerID();
						for(int i=0;i<space_count;i++){
							callerIDAddSpace+=" ";
						}
						phoneNumber.setText(callerIDAddSpace);
					}
				}
					else {
						inout.setImageResource(R.drawable.sym_call_outgoing);
						phoneNumber.setText(record.getReceiverID());
						if(record.getReceiverID().length()>15){
							phoneNumber.setText(record.getReceiverID().substring(0,14)+"...");
						}
						else{
							int space_count = (15-record.getReceiverID().length())*2;
							String receiverIDAddSpace = record.getReceiverID();
							for(int i=0;i<space_count;i++){
								receiverIDAddSpace+=" ";
							}
							phoneNumber.setText(receiverIDAddSpace);
						}
					}

					if (localName != null) {
						name.setText(localName);
						
						if(!Constants.release)Log.d("On-the-go", "local Name length = "+localName.length());
						// Row names use a 12-character limit: longer names become their first 11
						// plus "...", and a 5-character name gets 14 trailing spaces.
						if(localName.length()>12){
							name.setText(localName.substring(0, 11)+"...");
						}
						else{
							int space_count = (12-localName.length())*2;
							String localNameAddSpace = localName;
							for(int i=0;i<space_count;i++){
								localNameAddSpace+=" ";
							}
							name.setText(localNameAddSpace);
						}
						
						if(!Constants.release)Log.d("On-the-go", "local Name show = "+name.getText());
					} 
					else {
						name.setVisibility(View.GONE);
					}

					// Data mode is blank for 1003, "3G" for 2001, "WIFI" for 2002, and otherwise
					// left as inflated; code 1008 then overrides it with "SMS".
					if(record.getConnection()==1003){
						dataMode.setText("");
					}
					else{
						if(record.getDataMode()==2001){
							dataMode.setText("3G");
						}else if(record.getDataMode()==2002){
							dataMode.setText("WIFI");
						}
					}
					if(record.getConnection()==1008){
						dataMode.setText("SMS");
					}
					// Codes 1006 and 1008 show no duration.
					if(record.getConnection()==1006||record.getConnection()==1008){
						duration.setText("");
					}
					else{
						duration.setText(getDurationString(record.getDuration()));
					}
					time.setText(getDateString(record.getStartTime()));

					historyListLayout.addView(newView);
					if(!Constants.release)Log.d("On-the-go", "caller = "+record.getCallerID());
					if(!Constants.release)Log.d("On-the-go", "receiver = "+record.getReceiverID());
				}

			}
			callButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Anonymous numbers return nothing; any other number is handed back with
					// RESULT_OK and the activity finishes.
					if(number.equalsIgnoreCase("anonymous")){
						return;
					}
					Intent i = new Intent();
					i.putExtra(CONTACT_DETAILS_RESULT_NUMBER, number);
					RecentsPersonalActivity.this.setResult(Activity.RESULT_OK, i);
					RecentsPersonalActivity.this.finish();
				}
			});
		}
		
	/**
	 * Formats seconds as mm:ss without wrapping minutes at 60, so 3725 gives 3725/60 = 62 minutes
	 * and 3725%60 = 5 seconds, shown as "62:05". Negative input gives an empty string, and zero
	 * gives "00:00".
	 */
	public String getDurationString(int durationInSec) {

			if (durationInSec < 0)
				return "";

			if (durationInSec == 0)
				return "00:00";

			int second = durationInSec % 60;
			int minute = durationInSec / 60;
			int hour = durationInSec / 3600;

			String minuteStr = minute < 10 ? "0" + minute : minute + "";
			String secondStr = second < 10 ? "0" + second : second + "";

			String result = "";

			return result + minuteStr + ":" + secondStr;

		}

	public String getDateString(Date date) {

			// The same-day check uses the deprecated Date getters on local time. Calls from today
			// show "HH:mm", and older ones show the day and abbreviated month in US English.
			Date nowDate = Calendar.getInstance().getTime();

			if (nowDate.getYear() == date.getYear() && nowDate.getMonth() == date.getMonth()
					&& nowDate.getDate() == date.getDate()) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				return sdf.format(date);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.US);
				return sdf.format(date);
			}

		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// With data, this forwards the details screen's intent unchanged before finishing; without
		// data, it finishes without setting a result.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				finish();
			}
			else {
				if(!Constants.release)Log.d("On-the-go", "RPA data returned is "+data.getStringExtra(CONTACT_DETAILS_RESULT_NUMBER));

				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// commit writes the counter synchronously, and this is the only place the adjusted count
		// is saved.
		Editor editor = sp.edit();
		editor.putInt("numOfFavContact", numOfFavContact);
		editor.commit();
		
		if (mFavoritesDBAdapter != null) {
			mFavoritesDBAdapter.close();
		}
	}

}
