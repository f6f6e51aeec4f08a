/*
 * Collects a personal phone book as a list of string-valued maps, one map per record, along with
 * the paging figures and result code that come with it. A caller opens each record with
 * startOfPhoneBook, feeds its fields through the addPbUser methods, and closes it with
 * endOfPhoneBook, which appends the map to the list that getPersonalPbList returns. The record
 * being built lives in the shared entry field, so the calls for one record must not interleave
 * with those of another. Debug logging runs only when Constants.release is false.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalPhoneBookXmlResult extends CommonXmlResult
{
	private String resultCode = null;
	private String config = null;
	/**
	 * Stays null until the first startOfPhoneBook, so getPersonalPbList returns null if no record
	 * was ever opened.
	 */
	private List<Map<String,Object>> personalPbList = null;
	/**
	 * The record in progress, which every add method reads and writes. startOfPhoneBook must set
	 * it before any of them runs, or they throw NullPointerException.
	 */
	private Map<String,Object> entry = null;
	/**
	 * The paging values are kept exactly as received and never parsed here, so callers must
	 * convert them if they need numbers.
	 */
	private String startIndex = null;
	private String numberOfRecords = null;
	private String totalAvailableRecords = null;
	
	/**
	 * A plain boolean that reads false until setConnectServerFailedFlag is called.
	 */
	private boolean connectServerFailedFlag;
	
	@Override
	public boolean isConnectServerFailedFlag()
	{
		return connectServerFailedFlag;
	}

	@Override
	public void setConnectServerFailedFlag(boolean connectServerFailedFlag)
	{
		this.connectServerFailedFlag = connectServerFailedFlag;
	}

	//resultCode
	@Override
	public String getResultCode() {
		return resultCode;
	}
	@Override
	public void setResultCode(String resultCode) {
		if (!Constants.release)
			Log.d("On-the-go", "-----------ResultCode---------"+resultCode);
		this.resultCode = resultCode;
	}
	
	//config
	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		if (!Constants.release)
			Log.d("On-the-go", "-----------Config---------"+config);
		this.config = config;
	}
	
	//personalPbList
	public List<Map<String,Object>> getPersonalPbList() {
		if (!Constants.release)
			Log.d("On-the-go", "-----------getCompanyPbList---------");
		return personalPbList;
	}
	
	//startIndex
	public void setstartIndex(String strt_idx) {
		if (!Constants.release)
			Log.d("On-the-go", "-----------startIndex---------"+strt_idx);
		this.startIndex = strt_idx;
	}
	public String getstartIndex() {
		return startIndex;
	}
	
	//numberOfRecords
	public void setnumberOfRecords(String num_of_rec) {
		if (!Constants.release)
			Log.d("On-the-go", "-----------numberOfRecords---------"+num_of_rec);
		this.numberOfRecords = num_of_rec;
	}
	public String getnumberOfRecords() {
		return numberOfRecords;
	}
	
	//totalAvailableRecords
	public void settotalAvailableRecords(String tot_avail_rec) {
		if (!Constants.release)
			Log.d("On-the-go", "-----------totalAvailableRecords---------"+tot_avail_rec);
		this.totalAvailableRecords = tot_avail_rec;
	}
	public String gettotalAvailableRecords() {
		return totalAvailableRecords;
	}
	
	public void startOfPhoneBook()
	{
		if (!Constants.release)
			Log.d("On-the-go", "-----------startOfPhoneBook---------");
		
		// An existing list is kept, so records from a later run are appended after the earlier
		// ones rather than replacing them.
		if (personalPbList == null)
			personalPbList = new ArrayList<Map<String,Object>>();
		// Each record needs a fresh map because endOfPhoneBook stores this same map in the list.
		// Reusing it would make later fields overwrite records that were already added.
		entry = new HashMap<String,Object>();
	}
	
	public void addPbUserId(String userId)
	{
		// Each add method appends to the value already under its key instead of replacing it, so
		// calls with "852" and then "1234" leave "8521234". The key is fixed by the method; for
		// example, addPbUserFName writes "firstName".
		String tmp_text = (String)entry.get("userId");
		if(tmp_text != null)
		{
			entry.put("userId", tmp_text +userId);
		}
		else
		{
			entry.put("userId", userId);
		}
	}
	
	public void addPbUserName(String userName)
	{
		String tmp_text = (String)entry.get("name");
		if(tmp_text != null)
		{
			entry.put("name", tmp_text +userName);
		}
		else
		{
			entry.put("name", userName);
		}
	}
	
	public void addPbUserFName(String userFName)
	{
		String tmp_text = (String)entry.get("firstName");
		if(tmp_text != null)
		{
			entry.put("firstName", tmp_text +userFName);
		}
		else
		{
			entry.put("firstName", userFName);
		}
	}
	
	public void addPbUserLName(String userLName)
	{
		String tmp_text = (String)entry.get("lastName");
		if(tmp_text != null)
		{
			entry.put("lastName", tmp_text+userLName);
		}
		else
		{
			entry.put("lastName", userLName);
		}
	}
	
	public void addPbUserHLName(String userHLN)
	{
		String tmp_text = (String)entry.get("hiranganaLastName");
		if(tmp_text != null)
		{
			entry.put("hiranganaLastName", tmp_text +userHLN);
		}
		else
		{
			entry.put("hiranganaLastName", userHLN);
		}
	}
	
	public void addPbUserHFName(String userHFN)
	{
		String tmp_text = (String)entry.get("hiranganaFirstName");
		if(tmp_text != null)
		{
			entry.put("hiranganaFirstName", tmp_text +userHFN);
		}
		else
		{
			entry.put("hiranganaFirstName", userHFN);
		}
	}
	
	public void addPbUserGroupId(String groupdId)
	{
		String tmp_text = (String)entry.get("groupId");
		if(tmp_text != null)
		{
			entry.put("groupId", tmp_text +groupdId);
		}
		else
		{
			entry.put("groupId", groupdId);
		}
	}
	
	public void addPbUserNumber(String userNumber)
	{
		String tmp_text = (String)entry.get("number");
		if(tmp_text != null)
		{
			entry.put("number", tmp_text +userNumber);
		}
		else
		{
			entry.put("number", userNumber);
		}
	}
	
	public void addPbUserExtension(String userExtension)
	{
		String tmp_text = (String)entry.get("extension");
		if(tmp_text != null)
		{
			entry.put("extension", tmp_text +userExtension);
		}
		else
		{
			entry.put("extension", userExtension);
		}
	}
	
	public void addPbUserFNU(String userFNU)
	{
		String tmp_text = (String)entry.get("firstNameUnicode");
		if(tmp_text != null)
		{
			entry.put("firstNameUnicode", tmp_text +userFNU);
		}
		else
		{
			entry.put("firstNameUnicode", userFNU);
		}
	}
	
	public void addPbUserLNU(String userLNU)
	{
		String tmp_text = (String)entry.get("lastNameUnicode");
		if(tmp_text != null)
		{
			entry.put("lastNameUnicode", tmp_text +userLNU);
		}
		else
		{
			entry.put("lastNameUnicode", userLNU);
		}
	}
	
	public void addPbUserYahooId(String yahooId)
	{
		String tmp_text = (String)entry.get("yahooId");
		if(tmp_text != null)
		{
			entry.put("yahooId", tmp_text +yahooId);
		}
		else
		{
			entry.put("yahooId", yahooId);
		}
	}
	
	public void addPbUserEmail(String emailAddress)
	{
		String tmp_text = (String)entry.get("emailAddress");
		if(tmp_text != null)
		{
			entry.put("emailAddress", tmp_text +emailAddress);
		}
		else
		{
			entry.put("emailAddress", emailAddress);
		}
	}
	
	public void addPbUserZip(String zipcode)
	{
		String tmp_text = (String)entry.get("zip");
		if(tmp_text != null)
		{
			entry.put("zip", tmp_text +zipcode);
		}
		else
		{
			entry.put("zip", zipcode);
		}
	}
	
	public void addPbUserCountry(String country)
	{
		String tmp_text = (String)entry.get("country");
		if(tmp_text != null)
		{
			entry.put("country", tmp_text +country);
		}
		else
		{
			entry.put("country", country);
		}
	}
	
	public void endOfPhoneBook()
	{
		if (!Constants.release)
			Log.d("On-the-go", "-----------endOfPhoneBook---------"+entry.toString());
		// Adds the map itself, not a copy, so fields added before the next startOfPhoneBook still
		// change this stored record. The list must already exist, which startOfPhoneBook ensures.
		personalPbList.add(entry);
	}
}
