/*
 * Lists device contacts that have at least one phone number, with a photo on each row, and narrows
 * the list as the user types into the search field. onResume and searchContacts each close the
 * shared groupCursor before querying a new one, then either create the single ContactAdapter or
 * hand it the new cursor, so the list is backed by one current cursor and onDestroy closes the
 * last. Tapping a row opens ContactDetailsActivity for a result and passes on any SELECT and
 * CF_MODE extras from the launching intent; a long press offers view, edit and delete. When the
 * details screen returns RESULT_OK, this screen passes that data back as its own result and
 * finishes.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

public class ContactActivity extends ListActivity {

	private EditText mSearchEdit;
	private Button mSearchBtn;
	
	private ListView list;
	private ContactAdapter mcontactAdapter = null;
	protected Button addContactButton = null;

	/**
	 * Columns read by the adapter: _ID for the photo and the details intent, DISPLAY_NAME for the
	 * row text, and LOOKUP_KEY for the edit and delete URIs.
	 */
	private String[] groupProjection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY };
	/**
	 * Cursor now backing the adapter; each requery closes it, while holding a lock on it, before
	 * replacing it.
	 */
	private Cursor groupCursor = null;
	/**
	 * Request code sent with every details launch and checked in onActivityResult; no code in this
	 * class assigns it, so its value is zero.
	 */
	private static int PICK_CONTACT_REQUEST;

	private boolean firstRequestPermission = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contacts_list);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		list = getListView();

		mSearchEdit = (EditText) findViewById(R.id.SearchEdit);
		// Starts with an empty search, so the first onResume takes the blank branch and loads the
		// full list.
		mSearchEdit.setText("");
		addContactButton = (Button) findViewById(R.id.contact_list_add);
		addContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the system contact editor for a new contact; when this screen resumes with
				// a blank search, the requery in onResume picks up the new entry.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				startActivity(intent);
			}
		});

		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs a fresh query on every change, reading the field's full text rather than
				// only the changed span.
				searchContacts(mSearchEdit.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isClosed check avoids closing a cursor that a requery or changeCursor has already
		// closed.
		if (groupCursor != null) {
			synchronized (groupCursor) {
				if (!groupCursor.isClosed())
					groupCursor.close();
			}
		}
		groupCursor = null;

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
		// A blank search reloads the full list; otherwise the typed filter is reapplied, so coming
		// back from another screen keeps the narrowed list and shows edits or deletions.
		if (StringUtils.isBlank(mSearchEdit.getText().toString())) {
			if (groupCursor != null) {
				synchronized (groupCursor) {
					if (!groupCursor.isClosed())
						groupCursor.close();
				}
			}

			// Keeps only contacts flagged with a phone number; sorting by lower(DISPLAY_NAME) puts
			// "alice" before "Bob", which a plain binary sort would reverse.
			groupCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					groupProjection,
					ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1",
					null,
					"lower(" + ContactsContract.Contacts.DISPLAY_NAME + ")");
			if (groupCursor != null) {

				if (mcontactAdapter == null) {
					mcontactAdapter = new ContactAdapter(this, R.layout.contacts_list_row, groupCursor,
							new String[] { ContactsContract.Contacts.DISPLAY_NAME }, new int[] { R.id.contact_name });
					list.setAdapter(mcontactAdapter);
				} else {
					// changeCursor rebinds the list to the new rows and closes the adapter's
					// previous cursor, which is the one already closed above.
					mcontactAdapter.changeCursor(groupCursor);
					synchronized (mcontactAdapter) {
						mcontactAdapter.notifyAll();
					}
				}
			}
		
		} else {
			searchContacts(mSearchEdit.getText().toString());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for this request code ends the screen; any other result leaves the list
		// open. A null data intent still finishes the screen, but without setting a result.
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == RESULT_OK) {
				if(data == null){
					finish();
					return;
				}
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/**
	 * Requeries with a filter on the display name. Typing "an" binds "%an%" to the placeholder,
	 * which matches "Dan" and "Hannah". An empty string gives "%%", which matches every name, and
	 * a null value returns without changing the list. Results here sort by plain DISPLAY_NAME, not
	 * by the lower-case order that onResume uses.
	 */
	private void searchContacts(String value) {
		if(value == null)
			return;
		if (groupCursor != null) {

			synchronized (groupCursor) {
				if (!groupCursor.isClosed())
					groupCursor.close();
			}

		}
		// Matches the search string anywhere in the display name
		groupCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				groupProjection,
				ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1",
				new String[] { "%" + value + "%" },
				ContactsContract.Contacts.DISPLAY_NAME);
		if (groupCursor != null) {

			if (mcontactAdapter == null) {
				mcontactAdapter = new ContactAdapter(this, R.layout.contacts_list_row, groupCursor,
						new String[] { ContactsContract.Contacts.DISPLAY_NAME }, new int[] { R.id.contact_name });
				list.setAdapter(mcontactAdapter);
			} else {
				mcontactAdapter.changeCursor(groupCursor);
				synchronized (mcontactAdapter) {
					mcontactAdapter.notifyAll();
				}
			}
		}
	}

	/**
	 * Adds a photo and click handlers on top of the name binding that SimpleCursorAdapter does.
	 * The handlers are rebuilt on each bind and capture this row's id and lookup key, so a
	 * recycled row view acts on the contact it now shows.
	 */
	private class ContactAdapter extends SimpleCursorAdapter {
		public ContactAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		public void bindView(final View view, final Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			// Holds a lock on the cursor while its columns are read, the same object the activity
			// locks before closing it.
			synchronized (cursor) {
	
			// The photo is decoded on the calling thread at every bind; rows without a photo fall
			// back to the contacts_unknown drawable.
			final Bitmap image = loadContactPhoto(context.getContentResolver(), cursor.getLong(cursor
					.getColumnIndexOrThrow(ContactsContract.Contacts._ID)));
			ImageButton contact_icon = (ImageButton) view.findViewById(R.id.contact_icon);
			contact_icon.setBackgroundResource(android.R.color.transparent);
			if (image == null) {
				contact_icon.setImageResource(R.drawable.contacts_unknown);
			} else {
				contact_icon.setImageBitmap(image);
			}
			int contactIdColumnId = cursor.getInt(0);
			// Copied into finals so the click handlers below can use them after the cursor has
			// moved on.
			final long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			final String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
			String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE };

			if (!Constants.release)
				Log.d("On-the-go", "lookupKey:" + lookupKey);

			if (!Constants.release)
				Log.d("On-the-go", "contactId:" + contactId);

			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					/*
					 * Below API level 8 there is no long-click menu
					 */

					if (Build.VERSION.SDK_INT < 8) {
						return false;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity.this);
					// The order of these items fixes the meaning of which in onClick: 0 views
					// details, 1 edits, and 2 deletes after a confirmation.
					builder.setItems(
							new String[] { getString(R.string.common_view_details), getString(R.string.contact_edit),
									getString(R.string.contact_delete) }, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									/*
									 * View details
									 */
									if (which == 0) {
										String select = getIntent().getStringExtra("SELECT");
										if (!Constants.release)
											Log.d("On-the-go", "select for: " + select);
										String select_mode = getIntent().getStringExtra("CF_MODE");
										if (!Constants.release)
											Log.d("On-the-go", "select mode for: " + select_mode);
										Intent i = new Intent(ContactActivity.this, ContactDetailsActivity.class);
										i.putExtra("CONTACT_CONTACT_ID", contactId);
										i.putExtra("CONTACT_LOOKUP_KEY", lookupKey);
										// Selection extras are forwarded only when SELECT is
										// non-empty; CF_MODE travels with it and may be null.
										if (select != null && !select.equals("")) {
											i.putExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD",  select);
											i.putExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE",  select_mode);
										}

										startActivityForResult(i, PICK_CONTACT_REQUEST);
									} else if (which == 1) {
										if (!Constants.release)
											Log.d("On-the-go", "lookupKey:" + lookupKey);
										Intent intent;
										intent = new Intent(Intent.ACTION_EDIT);
										// Builds a lookup URI from the key and resolves it through
										// the provider into the contact URI given to the editor.
										Uri longuri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
										Uri uri = ContactsContract.Contacts.lookupContact(getContentResolver(), longuri);
										intent.setData(uri);
										startActivity(intent);
									} else if (which == 2) {
										new AlertDialog.Builder(ContactActivity.this)
												.setMessage(R.string.common_delete_prompt)
												.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														ContentResolver cr = getContentResolver();
														// Deletes through the lookup URI, then calls
														// onResume directly to requery, so the removed row
														// disappears and any current filter still applies.
														Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
										                if (!Constants.release)
										                    Log.d("On-the-go", "The delete uri is " + deleteUri.toString());
														cr.delete(deleteUri, null, null); 
														onResume();
													}
												}).setNegativeButton(R.string.common_no, null).create().show();
									}
								}
							});
					builder.show();
					return true;
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String select = getIntent().getStringExtra("SELECT");
	                if (!Constants.release)
	                    Log.d("On-the-go", "select for: " + select);
					String select_mode = getIntent().getStringExtra("CF_MODE");
					if (!Constants.release)
						Log.d("On-the-go", "select mode for: " + select_mode);
					Intent i = new Intent(ContactActivity.this, ContactDetailsActivity.class);
					i.putExtra("CONTACT_CONTACT_ID", contactId);
					i.putExtra("CONTACT_LOOKUP_KEY", lookupKey);
					if (select != null && !select.equals("")) {
						i.putExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD", select);
						i.putExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE", select_mode);
					}

					// Started for a result, so a RESULT_OK from the details screen flows back
					// through onActivityResult.
					startActivityForResult(i, PICK_CONTACT_REQUEST);
				}
			});
		}
		}
	}

	/**
	 * Returns the contact's photo decoded as a Bitmap, or null when the provider gives no photo
	 * stream or the data cannot be decoded. The stream is closed in every case, and a failed close
	 * is ignored.
	 */
	public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		if (input == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}

	
}
