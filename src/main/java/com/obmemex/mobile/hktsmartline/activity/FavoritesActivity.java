package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.SwipeManager.SwipeHolder;
import com.obmemex.mobile.hktsmartline.CustomDialog.SwipeManager.SwipeOnItemTouchAdapter;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Lists the favorites stored in the local favorites database. Tapping a row hands its number to
 * the dial pad through DialPadActivity.resumeBundle and closes this screen. Tapping a row's hidden
 * swipe action deletes that row.
 */
public class FavoritesActivity extends CustomActivity {

	final static String debug_tag = "Favorites";

	private Button goAddrBook;
	private RecyclerView favListView;
	private int count;

	// adapter for the favorites database
	private FavoritesDBAdapter mFavoritesDBAdapter;

	private UpdateAdapterTask updateAdapterTask = null;
	private Cursor myCursor = null;

	// activities that are started for result actions
	static final int PICK_CONTACT_REQUEST = 0;
	static final int ADD_FAVOURITE = 1;

	// alert dialogs
	public int NO_PASSWORD_IN_DB = 2001;

	// shared preference
	SharedPreferences sp = null;

	// limit the number of favorite phone numbers in the favorites list
	public static int maxNumOfFav = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);

		goAddrBook = (Button) findViewById(R.id.favorite_go_addrbook);
		favListView = (RecyclerView) findViewById(R.id.favorite_listview);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		favListView.setLayoutManager(layoutManager);

		sp = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);

		goAddrBook.setOnClickListener(arg0 -> {

			// pick a contact from contact book
			Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			// Request code 3001 goes to the branch in onActivityResult that inserts the picked
			// phone into the favorites database. PICK_CONTACT_REQUEST (0) is a different result,
			// one that carries a CONTACT_RESULT_NUMBER extra.
			startActivityForResult(pickContactIntent, 3001);

		}); // End of OnClickListener

		mFavoritesDBAdapter = new FavoritesDBAdapter(getApplicationContext());

		// Opened once here and closed in onDestroy. onResume runs after onCreate, so the first
		// UpdateAdapter always finds the adapter open.
		mFavoritesDBAdapter.open();

		favListView.addOnItemTouchListener(new SwipeOnItemTouchAdapter(FavoritesActivity.this, favListView, layoutManager) {

			@Override
			public void onItemHiddenClick(SwipeHolder holder, int position) {
				// The list is bound from myCursor in the same row order, so an adapter position is
				// also a cursor row. The delete is followed by a full reload rather than a
				// single-item update.
				myCursor.moveToPosition(position);
				long id = myCursor.getLong(myCursor.getColumnIndex("_id"));


				// delete a record in the favorites database
				mFavoritesDBAdapter.deleteData(id);

				// repopulate adapter for favorites list
				UpdateAdapter();

			}

			@Override
			public void onItemClick(int position) {

				if (myCursor != null) {
					myCursor.moveToPosition(position);
					String phoneName = myCursor.getString(myCursor.getColumnIndex("name"));

					try {
						String phoneNum = myCursor.getString(myCursor.getColumnIndex("phone_number"));
						if(!Constants.release) Log.d("On-the-go", "phoneNum: " + phoneNum);
						if(!Constants.release) Log.d("On-the-go", "phoneName: " + phoneName);
						if (phoneNum != null) {

							// The dial pad reads this bundle when it resumes, and the "dial"
							// action makes it dial "number". Switching to the "keypad" tab, or
							// finish() outside a tab host, then returns the user to it.
							DialPadActivity.resumeBundle = new Bundle();
							DialPadActivity.resumeBundle.putString("action", "dial");
							DialPadActivity.resumeBundle.putString("number", phoneNum);
							TabActivity parentActivity = (TabActivity) getParent();
							if (parentActivity != null) {
								parentActivity.getTabHost().setCurrentTabByTag("keypad");
							} else {
								FavoritesActivity.this.finish();
							}

						} else {

							// A null number gets the same dialog as an exception while reading the
							// columns.
							showAlertDialog(NO_PASSWORD_IN_DB);

						} // End of if

					} catch (Exception e) {

						showAlertDialog(NO_PASSWORD_IN_DB);

					} // End of catch
				}
			}
		});

	} // End of onCreate()

	@Override
	protected void onResume() {
		super.onResume();
		//populate the adapter for list view
		UpdateAdapter();
	} // End of onResume()

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(false) does not stop a doInBackground that is already running. It only keeps
		// onPostExecute from being delivered, so a paused screen is never given a new adapter.
		if (updateAdapterTask != null && !updateAdapterTask.isCancelled()) {
			updateAdapterTask.cancel(false);
		} // End of if
		updateAdapterTask = null;
		if (myCursor != null) {
			synchronized (myCursor) {
				if (!myCursor.isClosed()) {
					myCursor.close();
				} // End of if
			} // End of synchronized
		} // End of if
		// With the field null, onItemClick ignores taps until the next reload in onResume.
		myCursor = null;
	} // End of onPause()

	@Override
	public void finish() {
		super.finish();
		// Every exit path goes through here, including tap-to-dial and the back key without a tab
		// parent, so all of them get the slide-out animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	} // End of finish()

	// update the cursor for the adapter of the list
	public void UpdateAdapter() {
		// Only the newest task should populate the list. An earlier task that is still running is
		// cancelled so that its result is dropped.
		if (updateAdapterTask != null) {
			updateAdapterTask.cancel(false);
		} // End of if
		updateAdapterTask = new UpdateAdapterTask();
		updateAdapterTask.execute();
	} // End of UpdateAdapter()


	private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

		private Cursor cursor;

		MyAdapter(Context context, Cursor cursor) {
			this.cursor = cursor;
		}


		class ViewHolder extends RecyclerView.ViewHolder {

			private TextView vipPhoneNumber;
			private TextView vipName;

			ViewHolder(View itemView) {
				super(itemView);

				vipName = itemView.findViewById(R.id.favorite_name);

				ImageView photo = itemView.findViewById(R.id.favorite_circle_logo);

				photo.setColorFilter(getResources().getColor(R.color.recents_logo));

			}
		}

		@Override
		public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_item, parent, false);

			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(MyAdapter.ViewHolder viewHolder, int position) {
			cursor.moveToPosition(position);

			viewHolder.vipName.setText(cursor.getString(cursor.getColumnIndex("name")));

			if (!Constants.release)
				Log.d("On-the-go", "cursor: " + cursor.getString(cursor.getColumnIndex("name")));

		}

		@Override
		public int getItemCount() {
			// The adapter's own cursor: onPause closes it and nulls myCursor while this adapter
			// stays attached until the next task posts a new one.
			return cursor.isClosed() ? 0 : cursor.getCount();
		}
	}


	private class UpdateAdapterTask extends AsyncTask<Void, Void, Void> {

		private Cursor newCursor = null;

		@Override
		protected Void doInBackground(Void... params) {

			// get a cursor to the database
			newCursor = mFavoritesDBAdapter.fetchAllData(FavoritesActivity.this);

			// store the number of favorites
			SharedPreferences.Editor editor = sp.edit();
			// The favorites count is saved in the shared preferences as well, so it can be read
			// without opening the database. apply() writes it asynchronously.
			editor.putInt("numOfFavContact", newCursor.getCount());
			editor.apply();

			return null;
		} // End of doInBackground()

		@Override
		protected void onPostExecute(Void result) {
			// only when it is not cancelled, populate the adapter
			if (!isCancelled() && newCursor != null && newCursor.getCount() >= 0) {
				if (myCursor != null && myCursor != newCursor && !myCursor.isClosed()) {
					myCursor.close();
				} // End of if
				myCursor = newCursor;

				count = myCursor.getCount();
				if(!Constants.release) Log.i("On-the-go", "total favorites is: " + count);

				MyAdapter recyclerViewAdapter = new MyAdapter(FavoritesActivity.this, myCursor);

				favListView.setAdapter(recyclerViewAdapter);

			} // End of if

		} // End of onPostExecute()

		@Override
		protected void onCancelled(Void result) {
			if (newCursor != null && !newCursor.isClosed()) {
				newCursor.close();
			} // End of if
		} // End of onCancelled()
	} // End of UpdateAdapterTask

	// show alert dialog
	public void showAlertDialog(int alertIndex) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);

		if (alertIndex == NO_PASSWORD_IN_DB) {

			dialog.setCancelable(false);
			dialog.setMessage(getString(R.string.favorite_db_no_phone_number));
			dialog.setPositiveButton(R.string.common_ok, (dialog1, which) -> {

			}); // End of setPositiveButton()
		} // End of if

		dialog.create().show();

	} // End of showAlertDialog()

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back switches to the "keypad" tab when this screen is hosted in a TabActivity, and
		// closes it otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Back arrow, return to dial pad.

			TabActivity parentActivity = (TabActivity) getParent();
			if (parentActivity != null) {
				parentActivity.getTabHost().setCurrentTabByTag("keypad");
			} else {
				finish();
			}
			return true;
		}

		// Only back is consumed; other keys get the default handling.
		return super.onKeyDown(keyCode, event);

	} // End of onKeyDown()

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The number is accepted only when the result is OK, data is present and the extra is
		// non-null. Any of these failing leaves the dial pad untouched.
		if ((requestCode == PICK_CONTACT_REQUEST) && (resultCode == RESULT_OK) && (data != null)) {
			if (data.hasExtra("CONTACT_RESULT_NUMBER") && (data.getStringExtra("CONTACT_RESULT_NUMBER") != null)) {
				String phoneNum = data.getStringExtra("CONTACT_RESULT_NUMBER");
				DialPadActivity.resumeBundle = new Bundle();
				DialPadActivity.resumeBundle.putString("from", "RecentsActivity");
				DialPadActivity.resumeBundle.putString("action", "dial");
				DialPadActivity.resumeBundle.putString("number", phoneNum);

				TabActivity parentActivity = (TabActivity) getParent();
				if (parentActivity != null) {
					parentActivity.getTabHost().setCurrentTabByTag("keypad");
				} else {
					finish();
				}

			} // End of if
		} else if (requestCode == ADD_FAVOURITE){

			Uri uri = data.getData();
			Cursor cursor=getContentResolver().query(uri, null, null, null, null);
			if(cursor.moveToFirst())
			{
				int phoneIdx=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String phoneNo =cursor.getString(phoneIdx);
				if(!Constants.release) Log.d(debug_tag, "phoneNo: " +phoneNo);
			} // End of if

		} else if (requestCode == 3001){

			// Cancelling the contact picker returns no data, so nothing is inserted.
			if (data == null) {

				return;

			} // End of if

			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor.moveToFirst()) {

				int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String phoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				String lid = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				// This is the picked row's _ID column. Long.parseLong throws if it is not numeric.
				long longLID = Long.parseLong(lid);

				// Only spaces are stripped, so "9123 4567" is stored as "91234567", while other
				// separators such as '-' are kept.
				String phoneNo = cursor.getString(phoneIdx).replace(" ", "");
				if (!Constants.release) Log.d(debug_tag, "phoneNo: " + phoneNo);
				if (!Constants.release) Log.d(debug_tag, "phoneName: " + phoneName);
				if (!Constants.release) Log.d(debug_tag, "lookupKey: " + lookupKey);
				if (!Constants.release) Log.d(debug_tag, "lid: " + longLID);
				mFavoritesDBAdapter.insertData(longLID, lookupKey, phoneName, phoneNo);
			} // End of if
			cursor.close();

		}
	} // End of onActivityResult()

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!Constants.release) Log.d(debug_tag, "close the database adapter");
		// Matches the open() in onCreate.
		mFavoritesDBAdapter.close();
	}

} // End of Class FavoritesActivity
