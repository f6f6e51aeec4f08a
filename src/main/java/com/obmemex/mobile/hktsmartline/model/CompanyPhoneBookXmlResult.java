/*
 * Collects company phone book entries as a list of string maps, plus paging details and a
 * connection-failure flag. A caller builds each entry in order: startOfPhoneBook opens a fresh
 * map, the addPb methods append text to one key of that map, and endOfPhoneBook adds the map to
 * the list. An add or end call before the first startOfPhoneBook throws NullPointerException,
 * because the entry map and the list are both still null. Repeated add calls for the same key
 * concatenate, which lets a field that arrives in several text chunks be joined.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyPhoneBookXmlResult extends CommonXmlResult{

    private String resultCode = null;
    private String config = null;
    private String startIndex = null;
    private String numberOfRecords = null;
    private String totalAvailableRecords = null;
    /**
     * Created lazily by the first startOfPhoneBook, so it stays null, and getCompanyPbList returns
     * null, when no entry was ever started.
     */
    private List<Map<String, Object>> companyPbList = null;
    /**
     * The entry currently being filled; each startOfPhoneBook replaces it, so an entry that never
     * reached endOfPhoneBook is dropped.
     */
    private Map<String, Object> entry = null;
    /**
     * Starts false and changes only through setConnectServerFailedFlag; nothing in this class sets
     * it on its own.
     */
    private boolean connectServerFailedFlag;

    public boolean isConnectServerFailedFlag(){
        return connectServerFailedFlag;
    }

    public void setConnectServerFailedFlag(boolean f){
        connectServerFailedFlag = f;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        if (!Constants.release) {
            Log.d("On-the-go", "-----------ResultCode---------" + resultCode);
        }
        this.resultCode = resultCode;
    }

    public String getConfig(){return config;}
    public void setConfig(String config){
        if (!Constants.release) {
            Log.d("On-the-go", "-----------Config---------" + config);
        }
        this.config = config;
    }

    /**
     * Returns the live list, so changes made by the caller also change this object's contents.
     */
    public List<Map<String, Object>> getCompanyPbList(){
        if (!Constants.release) {
            Log.d("On-the-go", "-----------getCompanyPbList---------");
        }
        return companyPbList;
    }

    /**
     * Paging values are kept as strings with no numeric check, and the lower-case method names
     * must match whatever code calls them.
     */
    public void setstartIndex(String startIndex){
        if (!Constants.release) {
            Log.d("On-the-go", "-----------startIndex---------" + startIndex);
        }
        this.startIndex = startIndex;
    }

    public String getstartIndex(){
        return startIndex;
    }

    public void setnumberOfRecords(String numberOfRecords){
        if (!Constants.release) {
            Log.d("On-the-go", "-----------numberOfRecords---------" + numberOfRecords);
        }
        this.numberOfRecords = numberOfRecords;
    }

    public String getnumberOfRecords(){
        return numberOfRecords;
    }

    public void settotalAvailableRecords(String totalAvailableRecords){
        if (!Constants.release) {
            Log.d("On-the-go", "-----------totalAvailableRecords---------" + totalAvailableRecords);
        }
        this.totalAvailableRecords = totalAvailableRecords;
    }

    public String gettotalAvailableRecords(){
        return totalAvailableRecords;
    }



    public void startOfPhoneBook(){
        if (!Constants.release) {
            Log.d("On-the-go", "-----------startOfPhoneBook---------");
        }
        if(companyPbList == null){
            companyPbList = new ArrayList<Map<String, Object>>();
        }
        // A new map each time keeps entries already added to the list from being changed by later
        // add calls.
        entry = new HashMap<String, Object> ();
    }

    /**
     * Appends to any existing value, so "12" then "34" stores "1234"; if the first call passes
     * null, null is stored and the next call replaces it rather than appending.
     */
    public void addPbUserId(String userId){
        String tmpUserId = (String)entry.get("userId");
        if(tmpUserId != null) {
            userId = tmpUserId + userId;
            entry.put("userId", userId);
        }else{
            entry.put("userId", userId);
        }
    }

    public void addPbUserFName(String userFname){
        String tmpUserFname = (String)entry.get("firstName");
        if(tmpUserFname != null) {
            userFname = tmpUserFname + userFname;
            entry.put("firstName", userFname);
        }else{
            entry.put("firstName", userFname);
        }
    }

    public void addPbUserLName(String userLname){
        String tmpUserLname = (String)entry.get("lastName");
        if(tmpUserLname != null) {
            userLname = tmpUserLname + userLname;
            entry.put("lastName", userLname);
        }else{
            entry.put("lastName", userLname);
        }
    }

    /**
     * The map keys used by the add methods are the only names readers can look the values up by,
     * so a changed key must also be changed wherever the map is read.
     */
    public void addPbUserHLName(String userHLname){
        String tmpUserHLname = (String)entry.get("hiranganaLastName");
        if(tmpUserHLname != null) {
            userHLname = tmpUserHLname + userHLname;
            entry.put("hiranganaLastName", userHLname);
        }else{
            entry.put("hiranganaLastName", userHLname);
        }
    }

    public void addPbUserHFName(String userHFName){
        String tmpUserHFname = (String)entry.get("hiranganaFirstName");
        if(tmpUserHFname != null) {
            userHFName = tmpUserHFname + userHFName;
            entry.put("hiranganaFirstName", userHFName);
        }else{
            entry.put("hiranganaFirstName", userHFName);
        }
    }

    public void addPbUserGroupId(String userGId){
        String tmpUserGId = (String)entry.get("groupId");
        if(tmpUserGId != null) {
            userGId = tmpUserGId + userGId;
            entry.put("groupId", userGId);
        }else{
            entry.put("groupId", userGId);
        }
    }

    public void addPbUserNumber(String userNumber){
        String tmpUserNumber = (String)entry.get("number");
        if(tmpUserNumber != null) {
            userNumber = tmpUserNumber + userNumber;
            entry.put("number", userNumber);
        }else{
            entry.put("number", userNumber);
        }
    }

    public void addPbUserExtension(String tmpUserExtension){
        String UserExtension = (String)entry.get("extension");
        if(UserExtension != null) {
            tmpUserExtension = UserExtension + tmpUserExtension;
            entry.put("extension", tmpUserExtension);
        }else{
            entry.put("extension", tmpUserExtension);
        }
    }

    public void addPbUserFNU(String userFNu){
        String tmpUserFNu = (String)entry.get("firstNameUnicode");
        if(tmpUserFNu != null) {
            userFNu = tmpUserFNu + userFNu;
            entry.put("firstNameUnicode", userFNu);
        }else{
            entry.put("firstNameUnicode", userFNu);
        }
    }

    public void addPbUserLNU(String userLNu){
        String tmpUserLNu = (String)entry.get("lastNameUnicode");
        if(tmpUserLNu != null) {
            userLNu = tmpUserLNu + userLNu;
            entry.put("lastNameUnicode", userLNu);
        }else{
            entry.put("lastNameUnicode", userLNu);
        }
    }

    public void addPbUserYahooId(String userYId){
        String tmpUserYId = (String)entry.get("yahooId");
        if(tmpUserYId != null) {
            userYId = tmpUserYId + userYId;
            entry.put("yahooId", userYId);
        }else{
            entry.put("yahooId", userYId);
        }
    }

    public void addPbUserEmail(String userEmail){
        String tmpUserEmail = (String)entry.get("emailAddress");
        if(tmpUserEmail != null) {
            userEmail = tmpUserEmail + userEmail;
            entry.put("emailAddress", userEmail);
        }else{
            entry.put("emailAddress", userEmail);
        }
    }

    public void addPbUserZip(String userTmpZip){
        // Same append rule as the other add methods, using a local variable for the key "zip".
        String tmpKey = "zip";
        String tmpUserTmpZip = (String)entry.get(tmpKey);
        if(tmpUserTmpZip != null) {
            userTmpZip = tmpUserTmpZip + userTmpZip;
            entry.put(tmpKey, userTmpZip);
        }else{
            entry.put(tmpKey, userTmpZip);
        }
    }

    public void addPbUserCountry(String usertmpCountry){
        String tmpKey = "country";
        String tmpUserTmpCountry = (String)entry.get(tmpKey);
        if(tmpUserTmpCountry != null) {
            usertmpCountry = tmpUserTmpCountry + usertmpCountry;
            entry.put(tmpKey, usertmpCountry);
        }else{
            entry.put(tmpKey, usertmpCountry);
        }
    }

    /**
     * Adds the current map by reference; calling this twice without a new startOfPhoneBook adds
     * the same map twice, and later add calls would change both copies.
     */
    public void endOfPhoneBook(){
        if (!Constants.release) {
            Log.d("On-the-go", "-----------endOfPhoneBook---------" + entry.toString());
        }
        companyPbList.add(entry);
    }


}
