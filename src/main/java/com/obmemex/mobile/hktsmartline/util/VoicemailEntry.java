/*
 * Holds the fields of one voicemail message as plain strings, each with a getter and setter.
 * Nothing is validated or converted. Passing null to a setter replaces the "" start value, so a
 * getter can then return null.
 */
package com.obmemex.mobile.hktsmartline.util;

/**
 * One voicemail message of a mailbox listing. Every field starts as "" because the parser appends to it.
 */
public class VoicemailEntry {
    private String vmSender = "";
    private String vmFrom = "";
    private String vmAddress = "";
    /**
     * Text only; no numeric form or unit is enforced here.
     */
    private String vmSize = "";
    private String vmDate = "";
    private String vmTime = "";
    /**
     * Kept as a string, not a boolean; readers must compare the text themselves.
     */
    private String vmUnseen = "";
    private String vmFilename = "";
    private String vmUid = "";

    public String getVmSender() {
        return vmSender;
    }

    /**
     * Stores the reference as given, with no trimming or null check, as every setter here does.
     */
    public void setVmSender(String vmSender) {
        this.vmSender = vmSender;
    }

    public String getVmFrom() {
        return vmFrom;
    }

    public void setVmFrom(String vmFrom) {
        this.vmFrom = vmFrom;
    }

    public String getVmAddress() {
        return vmAddress;
    }

    public void setVmAddress(String vmAddress) {
        this.vmAddress = vmAddress;
    }

    public String getVmSize() {
        return vmSize;
    }

    public void setVmSize(String vmSize) {
        this.vmSize = vmSize;
    }

    public String getVmDate() {
        return vmDate;
    }

    public void setVmDate(String vmDate) {
        this.vmDate = vmDate;
    }

    public String getVmTime() {
        return vmTime;
    }

    public void setVmTime(String vmTime) {
        this.vmTime = vmTime;
    }

    public String getVmUnseen() {
        return vmUnseen;
    }

    public void setVmUnseen(String vmUnseen) {
        this.vmUnseen = vmUnseen;
    }

    public String getVmFilename() {
        return vmFilename;
    }

    public void setVmFilename(String vmFilename) {
        this.vmFilename = vmFilename;
    }

    public String getVmUid() {
        return vmUid;
    }

    public void setVmUid(String vmUid) {
        this.vmUid = vmUid;
    }
}
