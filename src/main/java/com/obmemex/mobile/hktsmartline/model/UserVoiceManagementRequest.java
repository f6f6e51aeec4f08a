/*
 * Holds three redirect-to-voicemail settings (always, busy and no answer) as text. Each setter
 * appends its argument to the stored value instead of replacing it, so a value can be built from
 * several pieces. The getters return null until the first set.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class UserVoiceManagementRequest extends CommonXmlResult
{
	private String alwaysRedirectToVoiceMail;
	private String busyRedirectToVoiceMail;
	private String noAnswerRedirectToVoiceMail;
	
	public String getUserVoiceMgntReqAlwaysVoicemail()
	{
		return alwaysRedirectToVoiceMail;
	}

	public void setUserVoiceMgntReqAlwaysVoicemail(String always)
	{
		// The first call stores the piece as it is, and later calls concatenate, so "tr" and then
		// "ue" gives "true". Reusing one object for a second response would append to the old
		// value.
		alwaysRedirectToVoiceMail = (alwaysRedirectToVoiceMail==null)?always:(alwaysRedirectToVoiceMail+always);
		if (!Constants.release)
			Log.d("On-the-go", "-------------*alwaysRedirectToVoiceMail-----------"+alwaysRedirectToVoiceMail.toString());
	}

	public String getUserVoiceMgntReqBusyVoicemail()
	{
		return busyRedirectToVoiceMail;
	}

	public void setUserVoiceMgntReqBusyVoicemail(String busy)
	{
		busyRedirectToVoiceMail = (busyRedirectToVoiceMail==null)?busy:(busyRedirectToVoiceMail+busy);
		if (!Constants.release)
			Log.d("On-the-go", "-------------*busyRedirectToVoiceMail-----------"+busyRedirectToVoiceMail.toString());
	}

	public String getUserVoiceMgntReqNoAnswerVoicemail()
	{
		return noAnswerRedirectToVoiceMail;
	}

	public void setUserVoiceMgntReqNoAnswerVoicemail(String noAnswer)
	{
		noAnswerRedirectToVoiceMail = (noAnswerRedirectToVoiceMail==null)?noAnswer:(noAnswerRedirectToVoiceMail+noAnswer);
		if (!Constants.release)
			Log.d("On-the-go", "-------------*noAnswerRedirectToVoiceMail-----------"+noAnswerRedirectToVoiceMail.toString());
	}
	
}
