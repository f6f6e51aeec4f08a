/*
 * Holds the fields of one fax message as plain strings, each with a getter and setter. Nothing is
 * validated or converted, so size, date, time and the unseen flag stay as the text that was read.
 * A setter stores its argument as given. Passing null replaces the "" start value, so getters can
 * then return null.
 */
package com.obmemex.mobile.hktsmartline.util;

/**
 * One fax message of a mailbox listing. Every field starts as "" because the parser appends to it.
 */
public class EfaxEntry {
    private String efaxType = "";
    private String efaxSender = "";
    private String efaxFrom = "";
    private String efaxAddress = "";
    /**
     * Text only; no numeric form or unit is enforced here.
     */
    private String efaxSize = "";
    private String efaxDate = "";
    private String efaxTime = "";
    /**
     * Kept as a string, not a boolean; readers must compare the text themselves.
     */
    private String efaxUnseen = "";
    private String efaxFilename = "";
    private String efaxUid = "";
    /**
     * efaxType and efaxMessageId have no counterpart in VoicemailEntry; the other nine fields
     * mirror its fields one for one.
     */
    private String efaxMessageId = "";

    public String getEfaxType() {
        return efaxType;
    }

    public void setEfaxType(String efaxType) {
        // Stores the reference as given, with no trimming or null check, as every setter here
        // does.
        this.efaxType = efaxType;
    }

    public String getEfaxSender() {
        return efaxSender;
    }

    public void setEfaxSender(String efaxSender) {
        this.efaxSender = efaxSender;
    }

    public String getEfaxFrom() {
        return efaxFrom;
    }

    public void setEfaxFrom(String efaxFrom) {
        this.efaxFrom = efaxFrom;
    }

    public String getEfaxAddress() {
        return efaxAddress;
    }

    public void setEfaxAddress(String efaxAddress) {
        this.efaxAddress = efaxAddress;
    }

    public String getEfaxSize() {
        return efaxSize;
    }

    public void setEfaxSize(String efaxSize) {
        this.efaxSize = efaxSize;
    }

    public String getEfaxDate() {
        return efaxDate;
    }

    public void setEfaxDate(String efaxDate) {
        this.efaxDate = efaxDate;
    }

    public String getEfaxTime() {
        return efaxTime;
    }

    public void setEfaxTime(String efaxTime) {
        this.efaxTime = efaxTime;
    }

    public String getEfaxUnseen() {
        return efaxUnseen;
    }

    public void setEfaxUnseen(String efaxUnseen) {
        this.efaxUnseen = efaxUnseen;
    }

    public String getEfaxFilename() {
        return efaxFilename;
    }

    public void setEfaxFilename(String efaxFilename) {
        this.efaxFilename = efaxFilename;
    }

    public String getEfaxUid() {
        return efaxUid;
    }

    public void setEfaxUid(String efaxUid) {
        this.efaxUid = efaxUid;
    }

    public String getEfaxMessageId() {
        return efaxMessageId;
    }

    public void setEfaxMessageId(String efaxMessageId) {
        this.efaxMessageId = efaxMessageId;
    }
}
