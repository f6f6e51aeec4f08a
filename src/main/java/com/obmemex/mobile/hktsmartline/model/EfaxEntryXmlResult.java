/*
 * Turns a sequence of callbacks into a list of EfaxEntry objects. startOfEfaxXML creates the list,
 * startOfEfaxEntry opens a new entry, and each add method appends text to one field of that entry
 * through its getter and setter. endOfEfaxEntry replaces the From field with a local contact name,
 * or "---" for empty or private senders, and then adds the entry. Calls must follow that order; an
 * add before startOfEfaxEntry, or an end before startOfEfaxXML, throws NullPointerException.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;
import com.obmemex.mobile.hktsmartline.util.EfaxEntry;

import java.util.ArrayList;
import java.util.List;

public class EfaxEntryXmlResult extends CommonXmlResult {

    private List<EfaxEntry> efaxEntryList = null;
    private EfaxEntry efaxEntry = null;
    /**
     * Must be an Activity, because mapContactName casts it before the contact lookup and any other
     * Context type throws ClassCastException.
     */
    private Context ctx;

    public EfaxEntryXmlResult(Context ctx){
        this.ctx = ctx;
    }

    public List<EfaxEntry> getEfaxEntryList() {
        if (!Constants.release) {
            Log.d("On-the-go", "-----------getEfaxEntryList---------");
        }
        return efaxEntryList;
    }

    public void startOfEfaxXML(){
        if (!Constants.release) {
            Log.d("On-the-go", "-----------startOfEfaxXML---------");
        }
        // The list survives repeated startOfEfaxXML calls, so entries keep accumulating across
        // them.
        if(efaxEntryList == null){
            efaxEntryList = new ArrayList<EfaxEntry>();
        }
    }

    public void startOfEfaxEntry(){
        if (!Constants.release) {
            Log.d("On-the-go", "-----------startOfEfaxEntry---------");
        }
        // A fresh object per entry keeps entries already added to the list from being changed by
        // later add calls.
        efaxEntry = new EfaxEntry();
    }

    public void addType(String type){

        // Appends to the entry's current value, so "Fa" then "x" gives "Fax"; what the first call
        // appends to depends on the value EfaxEntry starts with.
        String tmpString = efaxEntry.getEfaxType();
        tmpString = tmpString + type;
        efaxEntry.setEfaxType(tmpString);
    }

    public void addSender(String sender){

        String tmpString = efaxEntry.getEfaxSender();
        tmpString = tmpString + sender;
        efaxEntry.setEfaxSender(tmpString);
    }

    public void addFrom(String from){

        String tmpString = efaxEntry.getEfaxFrom();
        tmpString = tmpString + from;
        efaxEntry.setEfaxFrom(tmpString);
    }

    public void addAddress(String address){

        String tmpString = efaxEntry.getEfaxAddress();
        tmpString = tmpString + address;
        efaxEntry.setEfaxAddress(tmpString);
    }

    public void addSize(String size) {

        String tmpString = efaxEntry.getEfaxSize();
        tmpString = tmpString + size;
        efaxEntry.setEfaxSize(tmpString);
    }

    public void addDate(String date){

        String tmpString = efaxEntry.getEfaxDate();
        tmpString = tmpString + date;
        efaxEntry.setEfaxDate(tmpString);
    }

    public void addTime(String time){

        String tmpString = efaxEntry.getEfaxTime();
        tmpString = tmpString + time;
        efaxEntry.setEfaxTime(tmpString);
    }

    public void addUnseen(String isUnseen){

        String tmpString = efaxEntry.getEfaxUnseen();
        tmpString = tmpString + isUnseen;
        efaxEntry.setEfaxUnseen(tmpString);
    }

    public void addFilename(String fileName){

        String tmpString = efaxEntry.getEfaxFilename();
        tmpString = tmpString + fileName;
        efaxEntry.setEfaxFilename(tmpString);
    }

    public void addUid(String uid){

        String tmpString = efaxEntry.getEfaxUid();
        tmpString = tmpString + uid;
        efaxEntry.setEfaxUid(tmpString);
    }

    public void addMessageId(String messageId){

        String tmpString = efaxEntry.getEfaxMessageId();
        tmpString = tmpString + messageId;
        efaxEntry.setEfaxMessageId(tmpString);
    }

    /**
     * The From field is resolved before the entry is added, so every entry in the list has already
     * been through mapContactName.
     */
    public void endOfEfaxEntry(){
        if (!Constants.release) {
            Log.d("On-the-go", "-----------endOfEfaxEntry---------" + efaxEntry.toString());
        }
        mapContactName(efaxEntry);
        efaxEntryList.add(efaxEntry);
    }

    private void mapContactName(EfaxEntry efaxEntry){
        String sender = efaxEntry.getEfaxSender();
        // The sender must not be null here, since sender.equals would throw; empty or "Private
        // Number" senders are shown as "---".
        if("".equals(sender) || sender.equals("Private Number")){
            efaxEntry.setEfaxFrom("---");
        }else {
            String from = ContactUtilBridge.getInstance().getLocalDisplayName((Activity) ctx, sender);
            // A null or empty lookup result leaves the From text gathered by addFrom unchanged.
            if(from != null && !from.equals("")) {
                efaxEntry.setEfaxFrom(from);
            }
        }
    }
}
