/*
 * Reads the newest entry in the device call log and, when its number equals the number the app
 * dialed, copies that call into the app's own call history with the logged duration, timestamp and
 * direction. It then clears the last-outgoing-call record in the inherited dm field and returns
 * the logged number, or an empty string when the log has no rows.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class NetWorkCheckingService extends AbstractNetWorkCheckingService {

	@Override
	public String saveLastNativeCallLog(String contactName, String targetNum) {
		String outgoing		  = "";
		
		Cursor cursor = this.getContentResolver().query(Uri.parse("content://call_log/calls"), 
				new String[] {CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NUMBER, CallLog.Calls.TYPE},
				null, null, CallLog.Calls.DATE + " DESC");
		
		// The query sorts by date descending, so the first row is the most recent call; the count
		// check covers an empty log, where outgoing stays "".
		cursor.moveToFirst();
		if(cursor.getCount() > 0){
			outgoing = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));

			if (!Constants.release) Log.d("On-the-go", "PhoneStateListener Last Call Log from Native: " + outgoing);
			if (!Constants.release) Log.d("On-the-go", "PhoneStateListener TargetNum: " + targetNum);

			// if it is exactly the same call, save new outgoing call
			if(targetNum.equals(outgoing)){
				if (!Constants.release) Log.d("On-the-go", "PhoneStateListener last call number is same in SL last call");
				String name  	  = contactName;
				String pic	 	  = contactName;
				// The duration is parsed and formatted again, so a non-numeric value throws
				// NumberFormatException here and is not stored.
				String duration   = Long.toString(Long.parseLong(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION))));			
				String dateTime   = Long.toString(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));

				boolean isIncoming = false;
				int calltype	   = Integer.parseInt(cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE)));
				if(calltype == CallLog.Calls.INCOMING_TYPE)
					isIncoming = true;
				
				CallHistoryUtil call  = new CallHistoryUtil(NetWorkCheckingService.this);
				call.open();
				if (!Constants.release) Log.d("On-the-go", "PhoneStateListener createCallHistory");
				call.createCallHistory(1007, duration, dateTime, isIncoming, name, pic);
				call.close();
				
			}
		}

		// This clear runs whether or not the newest log entry matched targetNum.
		dm.setLastOutgoingCallBySL("", "");
		cursor.close();
		return outgoing;
	}
	
}
