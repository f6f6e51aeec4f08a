/*
 * Builds call-log lists from a sequence of parse callbacks: a startOfCallLogs… call opens the
 * placed, received or missed section, startOfCallLogsEntry opens an entry, the add… methods append
 * text to its fields, and endOfCallLogsEntry finishes the entry into the open section's list.
 * endOfCallLogsType closes the section, and entries finished outside a section are dropped. Each
 * list stays null until its section first opens, so callers of the getters must allow for null.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.activity.IDDCallLogsActivity;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;
import com.obmemex.mobile.hktsmartline.util.XsiCallLogs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XsiCallLogsXmlResult extends CommonXmlResult{
	
	private String resultCode = null;
	private String config = null;
	private List<XsiCallLogs> callLogsPlacedList = null;
	private List<XsiCallLogs> callLogsReceivedList = null;
	private List<XsiCallLogs> callLogsMissedList = null;
	/**
	 * Selects the list endOfCallLogsEntry adds to; -1 means no section is open, and a finished
	 * entry is then discarded.
	 */
	private int currentCallLogsType = -1; // 0: callLogsPlacedList, 1: callLogsReceivedList, 2: callLogsMissedList
	/**
	 * Entry under construction; startOfCallLogsEntry must run before any add… call or
	 * endOfCallLogsEntry, since they all use it directly.
	 */
	private XsiCallLogs xsiCallLogEntry = null;
	private boolean connectServerFailedFlag;
	/**
	 * Cast to Activity for the contact lookup, so entries can only be finished when this is an
	 * Activity.
	 */
	private Context ctx;
	
	public XsiCallLogsXmlResult(Context ctx) {
		super();
		this.ctx = ctx;
		resultCode = null;
		config = null;
		callLogsPlacedList = null;
		callLogsReceivedList = null;
		callLogsMissedList = null;
		currentCallLogsType = -1; // 0: callLogsPlacedList, 1: callLogsReceivedList, 2: callLogsMissedList
		xsiCallLogEntry = null;
	}
	
	@Override
	public boolean isConnectServerFailedFlag() {
		return connectServerFailedFlag;
	}

	@Override
	public void setConnectServerFailedFlag(boolean connectServerFailedFlag) {
		this.connectServerFailedFlag = connectServerFailedFlag;
	}

	
	@Override
	public String getResultCode() {
		return resultCode;
	}
	@Override
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public List<XsiCallLogs> getCallLogsPlacedList() {
		return callLogsPlacedList;
	}	
	public List<XsiCallLogs> getCallLogsReceivedList() {
		return callLogsReceivedList;
	}
	public List<XsiCallLogs> getCallLogsMissedList() {
		return callLogsMissedList;
	}
	/**
	 * Reuses the list if this section appeared before, so a second placed section appends to the
	 * first instead of replacing it.
	 */
	public void startOfCallLogsPlaced() {
		currentCallLogsType = 0;
		if(callLogsPlacedList == null)
			callLogsPlacedList = new ArrayList<XsiCallLogs>();
	}
	public void startOfCallLogsReceived() {
		currentCallLogsType = 1;
		if(callLogsReceivedList == null)
			callLogsReceivedList = new ArrayList<XsiCallLogs>();
	}
	public void startOfCallLogsMissed() {
		currentCallLogsType = 2;
		if(callLogsMissedList == null)
			callLogsMissedList = new ArrayList<XsiCallLogs>();
	}
	
	public void endOfCallLogsType() {
		currentCallLogsType = -1;
	}
	
	public void startOfCallLogsEntry() {
		xsiCallLogEntry = new XsiCallLogs();
	}
	/**
	 * Each add… method appends to what the entry already holds, so a value delivered in several
	 * text pieces is joined.
	 */
	public void addCountryCode(String countryCode) {
		xsiCallLogEntry.setCallCountryCode(xsiCallLogEntry.getCallCountryCode()+countryCode);
	}

	public void addPhoneNumber(String number) {
		// The prefix is tested on the joined number on every call; e.g. "190331234567" becomes
		// "001" + "1234567" = "0011234567", and "1903498765432" becomes "006098765432".
		String newNumber = xsiCallLogEntry.getCallNumber()+number;
		
		//Replace 19033xxxxxxx to 001xxxxxxx; 19034xxxxxxx to 0060xxxxxxx
		if (newNumber.startsWith("19033")) {
			newNumber = "001" + newNumber.substring(5);
		} else if (newNumber.startsWith("19034")) {
			newNumber = "0060" + newNumber.substring(5);
		}
		
		xsiCallLogEntry.setCallNumber(newNumber);
	}
	public void addName(String name) {
		xsiCallLogEntry.setCallName(xsiCallLogEntry.getCallName()+name);
	}
	public void addTime(String time) {
		xsiCallLogEntry.setCallTimeStr(xsiCallLogEntry.getCallTimeStr()+time);
		
	}
	public void addCallLogId(String callLogId) {
		xsiCallLogEntry.setCallLogID(xsiCallLogEntry.getCallLogID()+callLogId);
		
	}

	/**
	 * Every branch runs the same steps in the same order: type tag, contact name, formatted date
	 * and time, then append to the list the section opened.
	 */
	public void endOfCallLogsEntry() {

		if(currentCallLogsType == 0) {
			xsiCallLogEntry.setCallType("XSI_CALL_LOGS_PLACED");
			xsiCallLogEntry.setCallName(mapContactName(xsiCallLogEntry.getCallName(), xsiCallLogEntry.getCallCountryCode(), xsiCallLogEntry.getCallNumber()));
			setFormatedTimeAndDate(xsiCallLogEntry);
			callLogsPlacedList.add(xsiCallLogEntry);				
		} else if(currentCallLogsType == 1) {
			xsiCallLogEntry.setCallType("XSI_CALL_LOGS_RECEIVED");
			xsiCallLogEntry.setCallName(mapContactName(xsiCallLogEntry.getCallName(), xsiCallLogEntry.getCallCountryCode(), xsiCallLogEntry.getCallNumber()));
			setFormatedTimeAndDate(xsiCallLogEntry);
			callLogsReceivedList.add(xsiCallLogEntry);
		} else if(currentCallLogsType == 2) {
			xsiCallLogEntry.setCallType("XSI_CALL_LOGS_MISSED");
			xsiCallLogEntry.setCallName(mapContactName(xsiCallLogEntry.getCallName(), xsiCallLogEntry.getCallCountryCode(), xsiCallLogEntry.getCallNumber()));
			setFormatedTimeAndDate(xsiCallLogEntry);
			callLogsMissedList.add(xsiCallLogEntry);
		} else {
			if(!Constants.release) Log.d("On-the-go","currentCallLogsType is unknown");
		}
		
	}
	
	/**
	 * When IDDCallLogsActivity.isFromCallLog is false, the server name is kept unless it is
	 * exactly "Unavailable", in which case a non-empty local contact name replaces it. When true,
	 * the server name is ignored: the local name is returned, or "" if none is found.
	 */
	private String mapContactName(String name, String countryCode, String callingNumber) {
		if(!IDDCallLogsActivity.isFromCallLog) {
			if(name.equals("Unavailable")) {
				String nameFromLocalContact = ContactUtilBridge.getInstance().getLocalDisplayName((Activity) ctx, callingNumber);
				if(nameFromLocalContact != null && !nameFromLocalContact.equals("")) {
					return nameFromLocalContact;
				}
			}
			return name;
		} else {
			String nameFromLocalContact = ContactUtilBridge.getInstance().getLocalDisplayName((Activity) ctx, callingNumber);
			if(nameFromLocalContact != null && !nameFromLocalContact.equals("")) {
				return nameFromLocalContact;
			} else {
				return "";
			}
		}
	}

	
	/**
	 * The zone offset after the minutes is dropped, so the time is parsed as written; a time part
	 * shorter than five characters makes substring throw, and a value without "T" sets both fields
	 * to null.
	 */
	private void setFormatedTimeAndDate(XsiCallLogs xlogItem) {
		String callTime = xlogItem.getCallTimeStr(); // "2013-03-21T09:45:55.000+08:00"
		if(callTime.contains("T")) {
			String[] temp = callTime.split("T"); // "2013-03-21 , 09:45:55.000+08:00"
			String dateStr = temp[0].trim(); // "2013-03-21"
			String timeStr = temp[1].trim().substring(0, 5); // 09:45"
			Date formatedDate = AppUtil.formatStringToDate(dateStr , "yyyy-MM-dd");
			Date formatedTime = AppUtil.formatStringToDate(timeStr , "HH:mm");
			xlogItem.setCallFormatedDate(formatedDate);
			xlogItem.setCallFormatedTime(formatedTime);
		} else {
			xlogItem.setCallFormatedDate(null);
			xlogItem.setCallFormatedTime(null);
		}
		
	}
	
	
	
}
