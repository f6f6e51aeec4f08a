/*
 * Holds one call log entry: caller details and type as text, plus two Date fields for the parsed
 * date and time. Fields are only set and read; nothing here derives the Date values from
 * callTimeStr or keeps them in step.
 */
package com.obmemex.mobile.hktsmartline.util;

import java.util.Date;

/**
 * One XSI call log entry. The text fields start as "" because the parser appends to them.
 */
public class XsiCallLogs {
    private String callCountryCode = "";
    private String callNumber = "";
    private String callName = "";
    /**
     * The raw time text is kept beside the two Date fields; changing one does not update the
     * others.
     */
    private String callTimeStr = "";
    private String callLogID = "";
    private String callType = "";
    /**
     * Unlike the text fields, the Dates have no default and are null until set, so readers must
     * check for null before using them.
     */
    private Date callFormatedDate;
    private Date callFormatedTime;

    public String getCallCountryCode() {
        return callCountryCode;
    }

    public void setCallCountryCode(String callCountryCode) {
        this.callCountryCode = callCountryCode;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getCallTimeStr() {
        return callTimeStr;
    }

    public void setCallTimeStr(String callTimeStr) {
        this.callTimeStr = callTimeStr;
    }

    public String getCallLogID() {
        return callLogID;
    }

    public void setCallLogID(String callLogID) {
        this.callLogID = callLogID;
    }

    /**
     * "XSI_CALL_LOGS_PLACED", "XSI_CALL_LOGS_RECEIVED" or "XSI_CALL_LOGS_MISSED".
     */
    public String getCallType() {
        return callType;
    }

    /**
     * Any string is accepted. The three values named on the getter are not enforced here.
     */
    public void setCallType(String callType) {
        this.callType = callType;
    }

    public Date getCallFormatedDate() {
        return callFormatedDate;
    }

    /**
     * Stores the Date reference itself, so later changes to that object show through this entry.
     */
    public void setCallFormatedDate(Date callFormatedDate) {
        this.callFormatedDate = callFormatedDate;
    }

    public Date getCallFormatedTime() {
        return callFormatedTime;
    }

    public void setCallFormatedTime(Date callFormatedTime) {
        this.callFormatedTime = callFormatedTime;
    }
}
