/*
 * Shows the app's own call history in a list filtered by a radio group, and sends taps on entries
 * to a detail screen whose result can switch the parent tab host to the keypad tab. Each resume or
 * filter change runs updateList, which reads up to 50 entries through CallHistoryUtil into
 * historyList and binds them with CallHistoryAdapter, which formats each row. A long press offers
 * details or deleting one entry, and the Menu key offers deleting all; both go through
 * confirmToDelete, which changes the store and the in-memory list together. Keypad instructions
 * are handed over in the static DialPadActivity.resumeBundle before the tab switch.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.CallHistory;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RecentsActivity extends CustomActivity implements View.OnClickListener {
	LayoutInflater inflater;
	ListView callHistoryList = null;
	/**
	 * Rows currently shown. The adapter is built over this same list, so removing from it and
	 * calling notifyDataSetChanged updates the screen, and click handlers index into it by list
	 * position.
	 */
	ArrayList<CallHistory> historyList = null;
	RadioGroup connectionTypeRadio = null;
	/**
	 * Created on the first updateList and emptied on each later call.
	 */
	List<HashMap<String,String>> fillMaps = null;
	CallHistoryAdapter adapter = null;
	/**
	 * Paired by index with to: each key here matches the row view id at the same position there.
	 */
	String[] from =	new String[] {"connection_mode", "name", "number", "data_mode", "duration", "time"};
	int[] to = new int[] {R.id.recents_row_connection_mode, R.id.recents_row_name, R.id.recents_row_number, R.id.recents_row_data_mode, R.id.recents_row_duration, R.id.recents_row_time};
	/**
	 * Set in onResume and read by the timing logs in updateList and getView, so those figures
	 * count from the last resume, even for refreshes caused by the radio group.
	 */
	long start_time = 0L;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifmc_recents);

		if (!Constants.release) Log.d("On-the-go", "RecentsActivity onCreate");

        // Kept in a field because CallHistoryAdapter.getView inflates row layouts with it.
        inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        callHistoryList = (ListView) findViewById(R.id.recents_call_history_list);

        connectionTypeRadio = (RadioGroup) findViewById(R.id.recents_connection_type);
        // Any change of the checked filter reloads the list from the store.
        connectionTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateList();
			}
		});
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	start_time = System.nanoTime();
    	
    	// Reloading on every resume makes entries written while the activity was in the background
    	// appear.
    	updateList();
    }
    
    public ArrayList<CallHistory> getNativeHistory(int limit)
    {
    	ArrayList<CallHistory> nativeHistory = new ArrayList<CallHistory>();

    	Uri CONTENT_URI = Uri.parse("content://call_log/calls");

    	String [] projection = new String [] {
    			CallLog.Calls._ID,
    	        CallLog.Calls.CACHED_NAME,
    	        CallLog.Calls.DATE,
    	        CallLog.Calls.DURATION,
    	        CallLog.Calls.NUMBER,
    	        CallLog.Calls.TYPE,
    	};

    	Cursor cursor = null;

    	try {
    	   	cursor = getContentResolver().query(CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC");
   	        cursor.moveToFirst();

   	        int count = 0;

   	        // An empty log skips the loop and returns an empty list. With limit 0 or less the
   	        // do-while still reads one row: count becomes 1, then 1 < 0 fails and the loop stops.
   	        if (cursor.getCount() > 0) {
			   	do {
			   		// count goes up before the row is read, and the loop checks count < limit
			   		// only after moving on. So up to limit rows are read: with limit 2, two
			   		// rows.
			   		count++;

			   		int nativeID = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
			   		Date startTime = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
			   		// Only INCOMING_TYPE counts as incoming; every other type is treated as
			   		// outgoing.
			   		boolean isIncoming = Integer.parseInt(cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE))) == CallLog.Calls.INCOMING_TYPE;
			   		String callerID = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			   		// The log has one number column, so callerID and receiverID get the same value
			   		// whatever the direction.
			   		String receiverID = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			   		String cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
    				if (!Constants.release) Log.d("On-the-go", "Cached name: " + cachedName);
			   		int duration = Integer.parseInt(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION)));

    				nativeHistory.add(new CallHistory(nativeID, 0, duration, startTime, isIncoming, callerID, receiverID, 0));
			   	} while (cursor.moveToNext() && count < limit);
   	        }


    	}  catch(Exception ex) {
    		// return whatever was read so far
    	}  finally {
   			// The finally block closes the cursor on both the normal path and after an exception.
   			if (cursor != null) {
   				cursor.close();
   			}
    	}
		return nativeHistory;
    }

    public void updateList()
    {
    	if (fillMaps == null) {
    		fillMaps = new ArrayList<HashMap<String, String>>();
    	} else {
    		fillMaps.clear();
    	}

    	CallHistoryUtil ch_util = new CallHistoryUtil(this);
    	ch_util.open();

    	// If the checked id matches no case, historyList is left as it was.
    	switch (connectionTypeRadio.getCheckedRadioButtonId()) {
    	case R.id.recents_all_type:
    		if (!Constants.release) Log.d("On-the-go", "ConnectionType: All");
    		historyList = ch_util.getHistory(50);
    		break;
    	case R.id.recents_callback_connection:
    		if (!Constants.release) Log.d("On-the-go", "ConnectionType: CallBack");
    		// The callback filter selects by direction with code 1004, while IDD and internet
    		// select by connection code; 1003 and 1007 are the same codes the adapter labels as
    		// IDD and internet.
    		historyList = ch_util.getHistoryByDirection(1004, 50);
    		break;
    	case R.id.recents_idd_connection:
    		if (!Constants.release) Log.d("On-the-go", "ConnectionType: IDD");
    		historyList = ch_util.getHistory(1003, 50);
    		break;
    	case R.id.recents_internet_connection:
    		if (!Constants.release) Log.d("On-the-go", "ConnectionType: Internet");
    		historyList = ch_util.getHistory(1007, 50);
    		break;
    	}

    	ch_util.close();

		// A new adapter and new listeners are set on each refresh, replacing the previous ones.
		adapter = new CallHistoryAdapter(this, R.id.recents_row_layout, historyList);
		callHistoryList.setAdapter(adapter);

		callHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The receiver number is preferred; a null or empty receiver falls back to the
				// caller number.
				String phoneNumber = historyList.get(position).getReceiverID();
				if (phoneNumber == null || phoneNumber.equals("")) {
					phoneNumber = historyList.get(position).getCallerID();
				}
				
				TextView name = (TextView) view.findViewById(R.id.recents_row_name);
				// Whether the row shows a contact name is only logged; the intent carries just the
				// number.
				if (name.getVisibility() == View.GONE) {
					if (!Constants.release) Log.d("On-the-go", "No Local Contact Name");
				} else {
					if (!Constants.release) Log.d("On-the-go", "Local Contact Name = " + name.getText());
				}
				Intent intent = new Intent(RecentsActivity.this, RecentsPersonalActivity.class);

    			intent.putExtra("number", phoneNumber);

    	    	// Request code 1001 is the one onActivityResult acts on.
    	    	startActivityForResult(intent, 1001);
			}

		});
		
		callHistoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The click id is the item index: 0 opens details, 1 asks to delete this entry.
				new AlertDialog
                .Builder(RecentsActivity.this)
                .setTitle(getString(R.string.tab_title_recents))
                .setItems(new String[] {
                		// 0
                		RecentsActivity.this.getResources().getString(R.string.common_view_details),
                		// 1
                		RecentsActivity.this.getResources().getString(R.string.recents_call_logs_delete_entry)},
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
			                    switch (id) {
			                    	case 0: {
										// Same number choice as a plain tap: receiver, else
										// caller.
										String phoneNumber = historyList.get(position).getReceiverID();

										if (phoneNumber == null || phoneNumber.equals("")) {
											phoneNumber = historyList.get(position).getCallerID();
										}

										TextView name = (TextView) view.findViewById(R.id.recents_row_name);

										if (name.getVisibility() == View.GONE) {
											if (!Constants.release) Log.d("On-the-go", "No Local Contact Name");
										} else {
											if (!Constants.release) Log.d("On-the-go", "Local Contact Name = " + name.getText());
										}

										Intent intent = new Intent(RecentsActivity.this, RecentsPersonalActivity.class);
										intent.putExtra("number", phoneNumber);

										startActivityForResult(intent, 1001);

			                    		break;
			                    	}
			                    	case 1: {
			                    		// The store row id goes with the list position so
			                    		// confirmToDelete removes the same entry from the database
			                    		// and from historyList.
			                    		long rowID = (long) historyList.get(position).getCallHistoryID();
			                    		if (!Constants.release) Log.d("On-the-go", "Delete ROWID = " + historyList.get(position).getCallHistoryID());
			                    		confirmToDelete(rowID, position);
			                    		break;
			                    	}
			                    	default:
			                    		break;
			                    }
							}
						})
				.create().show();
				return true;
			}
			
		});
		
		long end_time = System.nanoTime();
		
		// Nanoseconds become milliseconds through two divisions by 1000: 12,500,000 ns logs as
		// 12ms.
		if (!Constants.release) Log.d("On-the-go", "elapsed time(refresh) = " + (end_time - start_time) / 1000L / 1000L + "ms");
    }

    /**
     * Negative gives an empty string, zero gives "00:00", and positive gives total minutes and
     * seconds, each padded to two digits. For 125: 125 % 60 = 5 and 125 / 60 = 2, giving "02:05".
     * For 3725 the output is "62:05", since minutes are not reduced by hours.
     */
    public String getDurationString(int duration)
    {
    	if (duration < 0) {
    		return "";
    	} else if (duration == 0) {
    		return "00:00";
    	} else {
    		int seconds = duration % 60;
    		int minutes = duration / 60;
    		int hours = duration / 3600;
    		
    		return "" + ((minutes < 10) ? ("0" + minutes) : minutes)
    			+ ":" + ((seconds < 10) ? ("0" + seconds) : seconds);
    	}
    }

    /**
     * A start time on today's year, month and day of month shows as "HH:mm". Any other day shows
     * as "dd MMM" with US month names, such as "05 Mar". The first format uses the default locale.
     */
    public String getDateString(Date startTime)
    {
    	Calendar cal = Calendar.getInstance();
    	Date currentDate = cal.getTime();
    	
    	if (currentDate.getYear() == startTime.getYear()
    			&& currentDate.getMonth() == startTime.getMonth()
    			&& currentDate.getDate() == startTime.getDate()) {
    		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
    		return dateFormat.format(startTime);
    	} else {
        	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.US);
    		return dateFormat.format(startTime);
    	}
    }
    
    @Override
    public void onClick(View v) 
    {        
        switch (v.getId()) 
        {

        }
    }
    
    /**
     * Binds one CallHistory to a recycled or new row view, recomputing contact lookup and all
     * labels on every call.
     */
    private class CallHistoryAdapter extends ArrayAdapter<CallHistory> 
    {
        /**
         * getView inflates ifmc_recents_row itself, so rows come from that layout whatever id is
         * passed here.
         */
        public CallHistoryAdapter(Context context, int layout, List<CallHistory> objects)
        {
        	super(context, layout, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View view = convertView;
            if (view == null) {
                // A view is inflated only when there is no convertView to reuse.
                view = inflater.inflate(R.layout.ifmc_recents_row, null);
    		}

    		CallHistory row = this.getItem(position);

    		if (row != null) {
    			TextView connectionmode = (TextView) view.findViewById(R.id.recents_row_connection_mode);
    			TextView datamode = (TextView) view.findViewById(R.id.recents_row_data_mode);
    			TextView duration = (TextView) view.findViewById(R.id.recents_row_duration);
    			ImageView inout = (ImageView) view.findViewById(R.id.recents_row_inout);
    			TextView name = (TextView) view.findViewById(R.id.recents_row_name);
    			TextView number = (TextView) view.findViewById(R.id.recents_row_number);
    			TextView time = (TextView) view.findViewById(R.id.recents_row_time);

    			// Connection codes map to labels: 1003 to IDD, 1007 to internet, 1006 or 1008 to
    			// callback. Any other code also gets the internet label.
    			if (row.getConnection() == 1003) {
    				connectionmode.setText(RecentsActivity.this.getResources().getString(R.string.recents_idd_connection));
    			} else if (row.getConnection() == 1007) {
    				connectionmode.setText(RecentsActivity.this.getResources().getString(R.string.recents_internet_connection));
    			} else if (row.getConnection() == 1006 || row.getConnection() == 1008) {
    				connectionmode.setText(RecentsActivity.this.getResources().getString(R.string.recents_callback_connection));
    			} else {
					connectionmode.setText(RecentsActivity.this.getResources().getString(R.string.recents_internet_connection));
    			}
    			
    			String localName;
    			String phoneType;
    			// Incoming rows look up the contact by caller number and outgoing rows by receiver
    			// number; the number line shows that same side.
    			if (row.isIncoming()) {
    				inout.setImageResource(R.drawable.sym_call_incoming);
    				localName = ContactUtilBridge.getInstance().getLocalDisplayName(RecentsActivity.this, row.getCallerID());
    				phoneType = ContactUtilBridge.getInstance().getPhoneLabel(RecentsActivity.this, row.getCallerID());
    				if (!Constants.release) Log.d("On-the-go", "Phone Type Integer = " + phoneType);
    				if (!Constants.release) Log.d("On-the-go", "ROWID = " + row.getCallHistoryID());
    				number.setText(row.getCallerID());
    			} else {
					inout.setImageResource(R.drawable.sym_call_outgoing);
					localName = ContactUtilBridge.getInstance().getLocalDisplayName(RecentsActivity.this, row.getReceiverID());
					if (!Constants.release) Log.d("On-the-go", "Local Name = " + localName);
					phoneType = ContactUtilBridge.getInstance().getPhoneLabel(RecentsActivity.this, row.getReceiverID());
    				if (!Constants.release) Log.d("On-the-go", "Phone Type Integer = " + phoneType);
    				if (!Constants.release) Log.d("On-the-go", "ROWID = " + row.getCallHistoryID());
					number.setText(row.getReceiverID());
    			}

    			// When a contact name is found, the number line is replaced by the phone type
    			// label. phoneType must then be a numeric string, because Integer.parseInt would
    			// throw otherwise.
    			if (localName != null) {
    				name.setVisibility(View.VISIBLE);
    				name.setText(localName);
    				int phoneTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(Integer.parseInt(phoneType));
    				
    				number.setText(getString(phoneTypeLabel));
    			} else {
    				name.setVisibility(View.GONE);
    			}
    			
    			
    			// An IDD row gets blank data-mode text; otherwise 2001 gives "3G" and 2002 gives
    			// "WIFI".
    			if (row.getConnection() == 1003) {
    				datamode.setText("");
    			} else if (row.getDataMode() == 2001) {
    				datamode.setText("3G");
    			} else if (row.getDataMode() == 2002) {
    				datamode.setText("WIFI");
    			}
    			
    			// Checked after the data-mode cases, so code 1008 always ends with "SMS".
    			if (row.getConnection() == 1008) {
    				datamode.setText("SMS");
    			}
    			
    			// The data-mode view is hidden after its text is set, on every row.
    			datamode.setVisibility(View.INVISIBLE);
    			
    			// Rows with code 1006 or 1008 show no duration.
    			if (row.getConnection() == 1006 || row.getConnection() == 1008) {
    				duration.setText("");
    			} else {
        			duration.setText(getDurationString(row.getDuration()));
    			}
    			
    			time.setText(getDateString(row.getStartTime()));
    		}
    		
    		long end_time = System.nanoTime();
    		
    		if (!Constants.release) Log.d("On-the-go", "elapsed time(getView) = " + (end_time - start_time) / 1000L / 1000L + "ms");

    		return view;
        }
    }
    
    /**
     * The single item, index 0, asks to delete all entries, signalled by the -1 id.
     */
    private void popupMenu()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getString(R.string.tab_title_recents));
        
        dialog.setItems(new String[] {
        		// 0
        		getResources().getString(R.string.recents_call_logs_delete_all)},
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
	                    switch (id) {
	                    	case 0:
	                    		// Delete All
	                    		confirmToDelete(-1L, -1);
	                    		break;
	                    	default:
	                    		break;
	                    }
					}
				});

        dialog.create().show();
    }
    
    /**
     * A non-negative deleteID deletes that store row and then the element at position; a negative
     * id deletes every row and clears historyList. The store changes first, then the list, then
     * the adapter is notified. Nothing changes unless the user confirms.
     */
    private void confirmToDelete(final long deleteID, final int position)
    {
    	 AlertDialog.Builder alertbox = new AlertDialog.Builder(RecentsActivity.this);
         alertbox.setTitle(getString(R.string.tab_title_recents));
         alertbox.setMessage(getString(R.string.common_delete_prompt));

         alertbox.setPositiveButton(R.string.common_ok,
             new DialogInterface.OnClickListener() {
             // button click listener
             @Override
             public void onClick(DialogInterface arg0, int arg1) {
             	if (deleteID >= 0) {
             		// Delete
             		CallHistoryUtil ch_util = new CallHistoryUtil(RecentsActivity.this);
             		ch_util.open();
             		ch_util.deleteCallHistory(deleteID);
             		ch_util.close();

             		historyList.remove(position);
                	adapter.notifyDataSetChanged();
             	} else {
             		// Delete All
             		CallHistoryUtil ch_util = new CallHistoryUtil(RecentsActivity.this);
             		ch_util.open();
             		ch_util.deleteAllCallHistory();
             		ch_util.close();
             		
             		historyList.clear();
                	adapter.notifyDataSetChanged();
             	}
             }
         });

         // A null listener lets the No button just dismiss the dialog.
         alertbox.setNegativeButton(R.string.common_no, null);

         alertbox.create().show();
    }
        
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

        // Only results for request 1001 with RESULT_OK are acted on. A null intent finishes this
        // activity. Otherwise the action picks what the keypad does: for the three call actions
        // the number comes from the "number" extra, and any other action becomes "dial" with the
        // CONTACT_RESULT_NUMBER extra. The parent must be a TabActivity with a "keypad" tab.
        if (requestCode == 1001) {
	       if (resultCode == Activity.RESULT_OK) {
	    		if (data == null)
	    		{
	        		 finish();
	    		} else {
    	    		 if ("internet_call".equals(data.getAction())) {
    	    			 DialPadActivity.resumeBundle = new Bundle();
    	    			 DialPadActivity.resumeBundle.putString("action", "internet_call");
    	    			 DialPadActivity.resumeBundle.putString("number", data.getStringExtra("number"));
    	    			 
    	    			 ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("keypad");
    	    		 } else if ("idd_call".equals(data.getAction())) {
    	    			 DialPadActivity.resumeBundle = new Bundle();
    	    			 DialPadActivity.resumeBundle.putString("action", "idd_call");
    	    			 DialPadActivity.resumeBundle.putString("number", data.getStringExtra("number"));

    	    			 ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("keypad");
    	    		 } else if ("callback_call".equals(data.getAction())) {
    	    			 DialPadActivity.resumeBundle = new Bundle();
    	    			 DialPadActivity.resumeBundle.putString("action", "callback_call");
    	    			 DialPadActivity.resumeBundle.putString("number", data.getStringExtra("number"));

    	    			 ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("keypad");
    	    		 } else {
    	        		 DialPadActivity.resumeBundle = new Bundle();
    	        		 DialPadActivity.resumeBundle.putString("from", "RecentsActivity");
    	        		 DialPadActivity.resumeBundle.putString("action", "dial");
    	        		 DialPadActivity.resumeBundle.putString("number", data.getStringExtra("CONTACT_RESULT_NUMBER"));

    	        		 if (!Constants.release) Log.d("On-the-go", "data returned is " + data.getStringExtra("CONTACT_RESULT_NUMBER"));

    	        		 ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("keypad");
    	    		 }
	        	 }
	    	 }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back is consumed. On the home tab named by DataManipulate it finishes the activity; on
    	// any other tab it switches to the home tab.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if (!Constants.release) Log.d("On-the-go", "KEYCODE_BACK Pressed");

    		DataManipulate dm = new DataManipulate(this);
    		
            TabActivity mParent = (TabActivity) this.getParent();
            String currentTabTag = mParent.getTabHost().getCurrentTabTag();
            String homeTabPage = dm.getHomeTabPage();
            
            if (currentTabTag.equals(homeTabPage)) {
            	finish();
            } else {
            	mParent.getTabHost().setCurrentTabByTag(homeTabPage);
            }
    		
    		return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_MENU)
    	{
    		// Menu is consumed and opens the delete-all menu.
    		if (!Constants.release) Log.d("On-the-go", "KEYCODE_MENU Pressed");
    		popupMenu();
    		return true;
    	}
    	// Keys other than Back and Menu go to the default handling.
    	return super.onKeyDown(keyCode, event);
    }
}
