/*
 * Builds a list of VoicemailEntry records from a sequence of calls. startOfVoicemailXML creates
 * the list, startOfVoicemailEntry opens an entry, the add methods append text to its fields, and
 * endOfVoicemailEntry resolves a display name and stores the entry. The open entry is shared
 * state, so its add calls must come after startOfVoicemailEntry and before the next one. The
 * Context given to the constructor is used only for the contact lookup, where it is cast to
 * Activity.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;
import com.obmemex.mobile.hktsmartline.util.VoicemailEntry;

import java.util.ArrayList;
import java.util.List;

public class VoicemailXmlResult extends CommonXmlResult
{
	private List<VoicemailEntry> voicemailEntryList = null;
	private VoicemailEntry voicemailEntry = null;
	
	/**
	 * Must be an Activity whenever an entry ends with a sender that needs a lookup, because
	 * mapContactName casts it.
	 */
	private Context ctx;
	
	public VoicemailXmlResult(Context contxt)
	{
		ctx = contxt;
	}
	
	//-----------------VoicemailEntryList-----------------------------------
	public List<VoicemailEntry> getVoicemailEntryList()
	{
		if (!Constants.release)
			Log.d("On-the-go", "-----------getVoicemailEntryList---------");
		return voicemailEntryList;
	}
	
	//voiceMailList
	public void startOfVoicemailXML()
	{
		if (!Constants.release)
			Log.d("On-the-go", "-----------startOfVoicemailXML---------");
		
		// An existing list is kept, so calling this again adds later entries after the earlier
		// ones.
		if (voicemailEntryList == null)
			voicemailEntryList = new ArrayList<VoicemailEntry>();
	}
	
	//Entry
	public void startOfVoicemailEntry(){
		if (!Constants.release)
			Log.d("On-the-go", "-----------startOfVoicemailEntry---------");
		
		voicemailEntry = new VoicemailEntry();
	}
	
	public void addSender(String sender)
	{
		// Each add method appends its argument to the entry's current value for that field rather
		// than replacing it.
		String temp = voicemailEntry.getVmSender();
		voicemailEntry.setVmSender(temp+sender);
		
		if (!Constants.release)
			Log.d("On-the-go", "-----------addSender---------"+temp+" "+sender);
	}
	
	public void addFrom(String from)
	{
		String temp = voicemailEntry.getVmFrom();
		voicemailEntry.setVmFrom(temp+from);
		
		if (!Constants.release)
			Log.d("On-the-go", "-----------addFrom---------"+temp+" "+from);
	}
	
	public void addAddress(String address)
	{
		String temp = voicemailEntry.getVmAddress();
		voicemailEntry.setVmAddress(temp+address);
		
		if (!Constants.release)
			Log.d("On-the-go", "-----------addAddress---------"+temp+" "+address);
	}
	
	public void addSize(String size)
	{
		String temp = voicemailEntry.getVmSize();
		voicemailEntry.setVmSize(temp+size);
		
		if (!Constants.release)
			Log.d("On-the-go", "-----------addSize---------"+temp+" "+size);
	}
	
	public void addDate(String date)
	{
		String temp = voicemailEntry.getVmDate();
		voicemailEntry.setVmDate(temp+date);
		
		if (!Constants.release)
			Log.d("On-the-go", "-----------addDate---------"+temp+" "+date);
	}
	
	public void addTime(String time)
	{
		String temp = voicemailEntry.getVmTime();
		voicemailEntry.setVmTime(temp+time);
		
		if (!Constants.release)
			Log.d("On-the-go", "-----------addTime---------"+temp+" "+time);
	}
	
	public void addUnseen(String unseen)
	{
		String temp = voicemailEntry.getVmUnseen();
		voicemailEntry.setVmUnseen(temp+unseen);
		
		if (!Constants.release)
			Log.d("On-the-go", "-----------addUnseen---------"+temp+" "+unseen);
	}
	
	public void addFilename(String fname)
	{
		String temp = voicemailEntry.getVmFilename();
		voicemailEntry.setVmFilename(temp+fname);
		
		if (!Constants.release)
			Log.d("On-the-go", "-----------addFilename---------"+temp+" "+fname);
	}
	
	public void addUid(String uid)
	{
		String temp = voicemailEntry.getVmUid();
		voicemailEntry.setVmUid(temp+uid);
		
		if (!Constants.release)
			Log.d("On-the-go", "-----------addUid---------"+temp+" "+uid);
	}
	
	public void endOfVoicemailEntry()
	{
		if (!Constants.release)
			Log.d("On-the-go", "-----------endOfVoicemailEntry---------"+voicemailEntry.toString());
		// The name lookup runs before the entry is added, so the stored entry already carries its
		// final From value. The list must already exist, so startOfVoicemailXML has to be called
		// first.
		mapContactName(voicemailEntry);
		voicemailEntryList.add(voicemailEntry);
	}
	
	// Shows the local contact name for the sender's number, or "---" for empty and private numbers
	private void mapContactName(VoicemailEntry entry)
	{
		String phoneNumber = entry.getVmSender();
		// An empty sender or "Private Number" sets From to "---" and discards any text that
		// addFrom built. Any other number goes to the contact lookup.
		if (!phoneNumber.equals("") && !phoneNumber.equals("Private Number")) {
			String name = ContactUtilBridge.getInstance().getLocalDisplayName((Activity)ctx, phoneNumber);
			
			// If the lookup finds no name or an empty one, From keeps whatever addFrom built.
			if (name != null && !name.equals(""))
				entry.setVmFrom(name);
		} else {
			entry.setVmFrom("---");
		}
	}
}
