/*
 * Collects a paged phone book as a list of string-keyed maps, one per contact, together with a
 * result code, config text and paging values. Callers must bracket each contact: startOfPhoneBook
 * opens a fresh map and creates the list on first use, the addPbUser methods append text into that
 * map, and endOfPhoneBook adds the map to the list. The add methods join repeated text for the
 * same key, while the scalar setters replace their fields outright. Outside release builds most
 * steps are logged.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCommonPhoneBookXmlResult extends CommonXmlResult {

    /**
     * The overrides below read and write this field and resultCode directly, without calling the
     * superclass versions.
     */
    private boolean connectServerFailedFlag;
    private String resultCode = null;
    private String config = null;
    /**
     * Stays null until the first startOfPhoneBook, so getGroupCommonPbList returns null for a
     * reply with no contacts.
     */
    private List<Map<String, Object>> groupCommonPbList = null;
    /**
     * The contact being filled; each startOfPhoneBook replaces it, so only one contact is open at
     * a time.
     */
    private Map<String, Object> entry = null;
	/**
	 * Paging values are kept as received text; none is parsed or checked against the size of the
	 * list.
	 */
	private String startIndex = null;
	private String numberOfRecords = null;
	private String totalAvailableRecords = null;


	@Override
	public boolean isConnectServerFailedFlag()
	{
		return this.connectServerFailedFlag;
	}

	@Override
	public void setConnectServerFailedFlag(boolean connectServerFailedFlag)
	{
		this.connectServerFailedFlag = connectServerFailedFlag;
	}

	@Override
	public String getResultCode() {
        return resultCode;
    }

    /**
     * Replaces rather than appends, unlike the contact fields, and logs the value before storing
     * it.
     */
    @Override
    public void setResultCode(String resultCode) {
        if(!Constants.release)Log.d("On-the-go","-----------ResultCode---------"+resultCode);
        this.resultCode = resultCode;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        if(!Constants.release)Log.d("On-the-go","-----------Config---------"+config);
        this.config = config;
    }

    /**
     * Returns the list held in the field itself, so changes a caller makes to it also change this
     * object's list.
     */
    public List<Map<String, Object>> getGroupCommonPbList(){
        if(!Constants.release)Log.d("On-the-go","-----------getCompanyPbList---------");
        return groupCommonPbList;
    }



	/**
	 * The paging accessors spell the name in lower case after set and get (setstartIndex), and
	 * callers must match that spelling exactly.
	 */
	public void setstartIndex(String startIndex)
	{
		if(!Constants.release)Log.d("On-the-go","-----------startIndex---------"+ startIndex);
        this.startIndex = startIndex;
    }

	public String getstartIndex()
	{
		return this.startIndex;
	}

	public void setnumberOfRecords(String numberOfRecords)
	{
		if(!Constants.release)Log.d("On-the-go","-----------numberOfRecords---------"+numberOfRecords);
		this.numberOfRecords = numberOfRecords;
	}


	public String getnumberOfRecords()
	{
		return this.numberOfRecords;
	}

	public void settotalAvailableRecords(String totalAvailableRecords)
	{
		if(!Constants.release)Log.d("On-the-go","-----------totalAvailableRecords---------" + totalAvailableRecords);
		this.totalAvailableRecords = totalAvailableRecords;
    }

	public String gettotalAvailableRecords()
	{
	  return this.totalAvailableRecords;
	}

	/**
	 * Must run before any addPbUser call, because those read the current map and would throw
	 * NullPointerException on a null one. Each call drops any open map that has not yet gone
	 * through endOfPhoneBook.
	 */
	public void startOfPhoneBook(){
        if(!Constants.release)Log.d("On-the-go","-----------startOfPhoneBook---------");
        if (groupCommonPbList == null){
            groupCommonPbList = new ArrayList<Map<String, Object>>();
        }

		entry = new HashMap<String, Object>();
    }

    /**
     * Joins text under one key: addPbUserId("12") then addPbUserId("34") stores "1234" under
     * "userId".
     */
    public void addPbUserId(String userId){
        String value = (String) entry.get("userId");
        if(value != null){
            entry.put("userId", value + userId);
        } else {
            entry.put("userId", userId);
        }
    }

    /**
     * The first piece is stored as given and later pieces for the same contact are appended, so
     * "Ann" then " Lee" gives "Ann Lee" under "name".
     */
    public void addPbUserName(String userName){
        String value = (String) entry.get("name");
        if(value != null){
            entry.put("name", value + userName);
        } else {
            entry.put("name", userName);
        }
    }

    public void addPbUserFName(String userFName){
        String value = (String) entry.get("firstName");
        if(value != null){
            entry.put("firstName", value + userFName);
        } else {
            entry.put("firstName", userFName);
        }
    }

    public void addPbUserLName(String userLName){
        String value = (String) entry.get("lastName");
        if(value != null){
            entry.put("lastName", value + userLName);
        } else {
            entry.put("lastName", userLName);
        }
    }

    /**
     * Stores under the key "hiranganaLastName", and readers of the map must use that exact
     * spelling.
     */
    public void addPbUserHLName(String userHLName){
        String value = (String) entry.get("hiranganaLastName");
        if(value != null){
            entry.put("hiranganaLastName", value + userHLName);
        } else {
            entry.put("hiranganaLastName", userHLName);
        }
    }

    public void addPbUserHFName(String userHFName){
        String value = (String) entry.get("hiranganaFirstName");
        if(value != null){
            entry.put("hiranganaFirstName", value + userHFName);
        } else {
            entry.put("hiranganaFirstName", userHFName);
        }
    }

    public void addPbUserGroupId(String groupId){
        String value = (String) entry.get("groupId");
        if(value != null){
            entry.put("groupId", value + groupId);
        } else {
            entry.put("groupId", groupId);
        }
    }

    public void addPbUserNumber(String number){
        String value = (String) entry.get("number");
        if(value != null){
            entry.put("number", value + number);
        } else {
            entry.put("number", number);
        }
    }

	/**
	 * Same joining rule, under the key "extension".
	 */
	public void addPbUserExtension(String extension){
		String value = (String) entry.get("extension");
		if(value != null){
			entry.put("extension", value + extension);
		} else {
			entry.put("extension", extension);
		}
	}

    public void addPbUserFNU(String FNU){
        String value = (String) entry.get("firstNameUnicode");
        if(value != null){
            entry.put("firstNameUnicode", value + FNU);
        } else {
            entry.put("firstNameUnicode", FNU);
        }
    }

    public void addPbUserLNU(String LNU){
        String value = (String) entry.get("lastNameUnicode");
        if(value != null){
            entry.put("lastNameUnicode", value + LNU);
        } else {
            entry.put("lastNameUnicode", LNU);
        }
    }

    public void addPbUserYahooId(String yahooId){
        String value = (String) entry.get("yahooId");
        if(value != null){
            entry.put("yahooId", value + yahooId);
        } else {
            entry.put("yahooId", yahooId);
        }
    }

    public void addPbUserEmail(String emailAddress){
        String value = (String) entry.get("emailAddress");
        if(value != null){
            entry.put("emailAddress", value + emailAddress);
        } else {
            entry.put("emailAddress", emailAddress);
        }
    }

    public void addPbUserZip(String zip){
        String value = (String) entry.get("zip");
        if(value != null){
            entry.put("zip", value + zip);
        } else {
            entry.put("zip", zip);
        }
    }

    public void addPbUserCountry(String country){
        String value = (String) entry.get("country");
        if(value != null){
            entry.put("country", value + country);
        } else {
            entry.put("country", country);
        }
    }

    /**
     * Adds the open map to the list without clearing it, so a second call adds the same map again,
     * and calling this before startOfPhoneBook throws because the list and map are still null.
     * After a start, two add calls and this end, the list grows by one entry with two keys.
     */
    public void endOfPhoneBook(){
        if(!Constants.release)Log.d("On-the-go","-----------endOfPhoneBook---------"+entry.toString());
        groupCommonPbList.add(entry);
    }
}
