/*
 * Keeps the app's account, feature and screen settings in one private SharedPreferences file, with
 * one getter and usually one setter per fixed key. Each accessor goes through the private get and
 * set helpers, or straight to the typed boolean and int calls of the same preferences object. A
 * few values are derived on read rather than stored: the role flags match substrings of the stored
 * account role, the OneComm flags are upper-cased, and the MetaSwitch password picks a local copy
 * over the profile copy. The promotion setters parse jsoup elements into an int and two JSON
 * arrays that are read back together.
 */
package com.obmemex.mobile.hktsmartline.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmemex.mobile.hktsmartline.util.BaseEnc;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The account and settings values that the app keeps in its preferences file
 * "com.obmemex.mobile.hktsmartline". The keys are those that the login writes directly, so a value
 * stored there is read back here. String getters give "" for a missing value, except
 * getDevicePin and getUpdatePromptDate, whose callers test for null.
 */
public class DataManipulate {

	/**
	 * The only state of an instance. Android hands out one shared preferences object per file name
	 * in a process, so every DataManipulate built from any Context reads and writes the same
	 * values.
	 */
	private final SharedPreferences sp;

	/**
	 * These three keys have no setter in this class, so they hold only what other code writes
	 * under the same names; when absent, each getter gives "".
	 */
	public String getNetServerAddr() { return get("netServerAddr"); }
	public String getNetEmail() { return get("netEmail"); }
	public String getNetEmailPwd() { return get("netEmailPwd"); }
	/**
	 * Cheap to build, which is why callers such as StartupActivity create a fresh instance per use
	 * instead of holding one. MODE_PRIVATE keeps the file to this app's user id.
	 */
	public DataManipulate(Context context) {
		sp = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
	}

	/**
	 * The default comes back only when the key is missing. A stored "" is returned as "". A key
	 * holding a non-string value makes getString throw ClassCastException.
	 */
	private String get(String key, String def) {
		return sp.getString(key, def);
	}

	/**
	 * The "" default lets callers chain String methods with no null check. For example, role()
	 * calls toLowerCase() on an unset account role and gets "" rather than a NullPointerException.
	 */
	private String get(String key) {
		return get(key, "");
	}

	/** A null value removes the key. */
	private void set(String key, String value) {
		// apply() updates the in-memory map at once and writes to disk in the background. A get
		// straight after a set, on this or any other instance, already sees the new value.
		sp.edit().putString(key, value).apply();
	}

	/** "TRUE" when the account role from the login holds the given role name. */
	private String role(String name) {
		// Only the stored role is lower-cased, so the names passed in must already be lower case.
		// Example: accountRole "OneComm;SL_User" becomes "onecomm;sl_user", so role("onecomm") and
		// role("sl_user") give "TRUE" and role("idap") gives "FALSE". An unset role makes every
		// flag "FALSE".
		return get("accountRole").toLowerCase().contains(name) ? "TRUE" : "FALSE";
	}

	// Login and account

	public String getLoginID() { return get("LOGIN_ID"); }
	/**
	 * Stored as given, with no trimming or case change.
	 */
	public void setLoginID(String v) { set("LOGIN_ID", v); }
	/** The password in plain text; it is stored AES-encrypted. */
	public String getPwd() { return CryptoServices.aesDecryptByMasterKey(get("PWD")); }
	/**
	 * Only the encrypted form is written under "PWD", and getPwd runs the same master key the
	 * other way. Text written to "PWD" by other means is also passed through decryption on read.
	 */
	public void setPwd(String v) { set("PWD", CryptoServices.aesEncryptedByMasterKey(v)); }
	/**
	 * PID and UID have no setter here; they come from the keys the login writes.
	 */
	public String getPID() { return get("PID"); }
	public String getUID() { return get("UID"); }
	/**
	 * The null default separates a PIN that was never set from one stored as "".
	 * setDevicePin(null) removes the key, so this getter gives null again.
	 */
	public String getDevicePin() { return get("devicePin", null); }
	public void setDevicePin(String v) { set("devicePin", v); }
	public String getEmailDevicePin() { return get("emailDevicePin"); }
	public void setEmailDevicePin(String v) { set("emailDevicePin", v); }
	/**
	 * StartupActivity treats only the exact text "YES" as signed in. Any other value, "" included,
	 * sends the user to the login screen.
	 */
	public String getIsLogin() { return get("IS_LOGIN"); }
	public void setIsLogin(String v) { set("IS_LOGIN", v); }
	/**
	 * Gives the literal "default" when unset, not "".
	 */
	public String getLanguage() { return get("LANGUAGE", "default"); }
	public void setLanguage(String v) { set("LANGUAGE", v); }
	/**
	 * Both status and IDD status read as "active" when the key is missing, so a new install looks
	 * active until a value is stored.
	 */
	public String getStatus() { return get("status", "active"); }
	public void setStatus(String v) { set("status", v); }
	public String getIddStatus() { return get("iddstatus", "active"); }
	public void setIddStatus(String v) { set("iddstatus", v); }
	public String getPlatform() { return get("platform"); }
	public String getIsAccountMustChangePassword() { return get("isAccountMustChangePassword"); }
	public void setIsAccountMustChangePassword(String v) { set("isAccountMustChangePassword", v); }
	public String getNeedForceLogout() { return get("needForceLogout"); }
	public void setNeedForceLogout(String v) { set("needForceLogout", v); }
	public String getNeedForceChangeDevicePin() { return get("needForceChangeDevicePin"); }
	public void setNeedForceChangeDevicePin(String v) { set("needForceChangeDevicePin", v); }
	public String getNeedSetPortalPassword() { return get("setupNeedSetPortalPassword"); }
	public void setNeedSetPortalPassword(String v) { set("setupNeedSetPortalPassword", v); }
	/**
	 * Null when never set, so a first check can be told apart from a stored date.
	 */
	public String getUpdatePromptDate() { return get("updatePromptDate", null); }
	public void setUpdatePromptDate(String v) { set("updatePromptDate", v); }
	public String getSLAppVerAndroid() { return get("slAppVerAndroid"); }
	public String getUserFirstName() { return get("userFName"); }
	public void setUserFirstName(String v) { set("userFName", v); }
	public String getUserLastName() { return get("userLName"); }
	public void setUserLastName(String v) { set("userLName", v); }
	public String getUserRequestLanguage() { return get("userRequestLanguage"); }
	public void setUserRequestLanguage(String v) { set("userRequestLanguage", v); }
	public String getLastRegLocation() { return get("lastRegLocation"); }
	public void setLastRegLocation(String v) { set("lastRegLocation", v); }
	public String getBackToHKInHK() { return get("backToHKInHK"); }
	public void setBackToHKInHK(String v) { set("backToHKInHK", v); }
	public String getPushMessageComingTime() { return get("pushMessageComingTime"); }
	public void setPushMessageComingTime(String v) { set("pushMessageComingTime", v); }
	/**
	 * These three setters have no matching getter in this class; the values are only written here.
	 */
	public void setRegisteredFujitsu(String v) { set("registeredFujitsu", v); }
	public void setRegisteredNewCall(String v) { set("registeredNewCall", v); }
	public void setIsUnlimitedPlan(String v) { set("isUnlimitedPlan", v); }

	// Roles, from the account role of the login

	public String getHaveCommSaveRole() { return role("cs_user"); }
	/**
	 * Each role getter passes a lower-case fragment to role(), so any part of the stored role text
	 * can match. For example, a role text holding "xidapx" still sets the IDAP flag.
	 */
	public String getIsOneCommUser() { return role("onecomm"); }
	public String getIsIDAPUser() { return role("idap"); }
	public String getIsSL_User() { return role("sl_user"); }
	public String getHaveIcfs2Role() { return role("icfs2"); }

	// Subscribed services, from the profile

	public String getAllowSIMRing() { return get("allowSIMRing"); }
	public String getAllowCallThrough() { return get("allowCallThrough"); }
	public String getAllowPresenceMgt() { return get("allowPresenceMgt"); }
	/**
	 * Reads the key "allowFeatureMgt" even though the method name differs.
	 */
	public String isFeatureMgtSubscriber() { return get("allowFeatureMgt"); }
	/**
	 * Reads the key "allow3G", not "allow3GServer".
	 */
	public String getAllow3GServer() { return get("allow3G"); }
	public String getAllow3GVoip() { return get("allow3GVoip"); }
	public String getSoftphone() { return get("softphone"); }
	public String getRecording() { return get("recording"); }
	public String getVoicemail() { return get("voicemail"); }
	public String getVmStatus() { return get("vmStatus"); }
	public String getVmIntegrationBox() { return get("vmIntegrationBox"); }
	public String getFeatureGroup() { return get("featureGroup"); }
	public void setFeatureGroup(String v) { set("featureGroup", v); }
	public String getBizCategory() { return get("bizCategory"); }
	public void setBizCategory(String v) { set("bizCategory", v); }
	public String getBroadworkAnywhere() { return get("bwAnywhere"); }
	public void setBroadworkAnywhere(String v) { set("bwAnywhere", v); }
	/**
	 * The key ends in "1", and the getter and setter use the same key.
	 */
	public String getIdapEnableCallForward() { return get("idapEnableCallForward1"); }
	public void setIdapEnableCallForward(String v) { set("idapEnableCallForward1", v); }
	public String getLineFeature() { return get("lineFeature"); }
	public void setLineFeature(String v) { set("lineFeature", v); }
	public String getActivePhone() { return get("activePhone"); }
	public String getActivePhoneStatus() { return get("activePhoneStatus"); }
	public String getAlternativeNumber() { return get("alternativeNumber"); }
	public String getFixedNumber() { return get("fixedNumber"); }
	public String getSipNumber() { return get("sipNumber"); }
	public String getForceDefineMobileNumber() { return get("ForceDefineMobileNumber"); }
	public String getPredefinedMobileNumber() { return get("PredefinedMobileNumber"); }
	public String getCompanyLogoUrl() { return get("companyLogoUrl"); }
	public String getDoctorPabxMode() { return get("doctorPabxMode"); }
	public String getDoctorPabxPrimeNum() { return get("doctorPabxPrimeNum"); }
	public String getDoctorPhoneBookUrl() { return get("doctorPhoneBookUrl"); }
	/**
	 * Write-only here, under the all-lower-case key "doctorcallmode".
	 */
	public void setDoctorPhoneCallMode(String v) { set("doctorcallmode", v); }
	public String getEchoServer() { return get("echoServerHost"); }
	public String getEchoServerTest() { return get("echoServerHostTest"); }
	public String getEchoServerHost1() { return get("echoServerHost1"); }
	public void setEchoServerHost1(String v) { set("echoServerHost1", v); }
	public String getEchoServerHost2() { return get("echoServerHost2"); }
	public void setEchoServerHost2(String v) { set("echoServerHost2", v); }

	// IDD

	public String getIddPrefix() { return get("iddPrefix"); }
	public String getBlockingPrefix() { return get("blockingPrefix"); }
	public String getIddWhiteList() { return get("iddWhiteList"); }
	public void setIddWhiteList(String v) { set("iddWhiteList", v); }
	/** The international profile degree of the account, a number. */
	public String getIddCallBackPlan() { return get("intlProfile"); }
	public String getPrivateCall() { return get("privateCall"); }
	public void setPrivateCall(String v) { set("privateCall", v); }
	/**
	 * Counters and limits are stored as text. Parsing them as numbers, and handling "" when unset,
	 * is left to callers.
	 */
	public String getMinCounterMonthCounter() { return get("minCounterMonthCounter"); }
	public String getMinCounterMonthLimit() { return get("minCounterMonthLimit"); }
	public String getMinCounterMonthExtra() { return get("minCounterMonthExtra"); }
	public String getMinCounterDayCounter() { return get("minCounterDayCounter"); }
	public String getMinCounterDayLimit() { return get("minCounterDayLimit"); }
	public String getMinCounterMonthResetDay() { return get("minCounterMonthResetDay"); }
	public String getMinCounterUserPhoneNum() { return get("minCounterUserPhoneNum"); }
	/**
	 * The ICFS2 counters mirror the plain counters above under keys with an "icfs2" prefix, so the
	 * two sets never overwrite each other.
	 */
	public String getIcfs2MinCounterDayCounter() { return get("icfs2MinCounterDayCounter"); }
	public String getIcfs2MinCounterDayLimit() { return get("icfs2MinCounterDayLimit"); }
	public String getIcfs2MinCounterMonthCounter() { return get("icfs2MinCounterMonthCounter"); }
	public String getIcfs2MinCounterMonthLimit() { return get("icfs2MinCounterMonthLimit"); }
	public String getIcfs2MinCounterMonthExtra() { return get("icfs2MinCounterMonthExtra"); }
	public String getIcfs2MinCounterMonthResetDay() { return get("icfs2MinCounterMonthResetDay"); }
	public String getIcfs2MinCounterUserPhoneNum() { return get("icfs2MinCounterUserPhoneNum"); }
	/**
	 * Call direction and call type are only written here; no getter reads them back in this class.
	 */
	public void setMinCounterCallDirection(String v) { set("minCounterCallDirection", v); }
	public void setMinCounterCallType(String v) { set("minCounterCallType", v); }
	public void setMinCounterDayCounter(String v) { set("minCounterDayCounter", v); }
	public void setMinCounterDayLimit(String v) { set("minCounterDayLimit", v); }
	public void setMinCounterMonthCounter(String v) { set("minCounterMonthCounter", v); }
	public void setMinCounterMonthLimit(String v) { set("minCounterMonthLimit", v); }
	public void setMinCounterMonthExtra(String v) { set("minCounterMonthExtra", v); }
	public void setMinCounterMonthResetDay(String v) { set("minCounterMonthResetDay", v); }
	public void setMinCounterUserPhoneNum(String v) { set("minCounterUserPhoneNum", v); }
	public void setIcfs2MinCounterCallDirection(String v) { set("icfs2MinCounterCallDirection", v); }
	public void setIcfs2MinCounterCallType(String v) { set("icfs2MinCounterCallType", v); }
	public void setIcfs2MinCounterDayCounter(String v) { set("icfs2MinCounterDayCounter", v); }
	public void setIcfs2MinCounterDayLimit(String v) { set("icfs2MinCounterDayLimit", v); }
	public void setIcfs2MinCounterMonthCounter(String v) { set("icfs2MinCounterMonthCounter", v); }
	public void setIcfs2MinCounterMonthLimit(String v) { set("icfs2MinCounterMonthLimit", v); }
	public void setIcfs2MinCounterMonthExtra(String v) { set("icfs2MinCounterMonthExtra", v); }
	public void setIcfs2MinCounterMonthResetDay(String v) { set("icfs2MinCounterMonthResetDay", v); }
	public void setIcfs2MinCounterUserPhoneNum(String v) { set("icfs2MinCounterUserPhoneNum", v); }
	/** "name;office number;mobile number" of the IDD profile in the given slot. */
	public String getOverseaProfile(int index) { return get("overseaProfile" + index); }
	/**
	 * Joins the three parts with ";" under "overseaProfile" plus the slot number. Example: slot 2
	 * with "Tokyo", "21234567", "91234567" stores "Tokyo;21234567;91234567" under
	 * "overseaProfile2". A null part becomes the text "null", and a ";" inside a part adds a field
	 * for anyone who splits the value.
	 */
	public void setOverseaProfile(int index, String name, String officeNumber, String mobileNumber) {
		set("overseaProfile" + index, name + ";" + officeNumber + ";" + mobileNumber);
	}

	// BroadWorks and MetaSwitch credentials

	public String getBwUsername() { return get("bwUsername"); }
	/**
	 * Stored as given; getEncodedAuthXSP joins it with the username for the Basic header.
	 */
	public String getBwPassword() { return get("bwPassword"); }
	public void setBwPassword(String v) { set("bwPassword", v); }
	/**
	 * The XSI name and the ICFS2 name are not stored on their own; both return the BroadWorks
	 * username.
	 */
	public String getXSIUserName() { return getBwUsername(); }
	public String getIcfs2BwUsername() { return getBwUsername(); }
	/** The Base64 "user:password" for a Basic authorization header of XSI. */
	public String getEncodedAuthXSP() { return BaseEnc.getBASE64(getBwUsername() + ":" + getBwPassword()); }
	public String getMetaSwitchUserName() { return get("msusername"); }
	/** Still AES-encrypted: the password set on this phone, else the one from the profile. */
	public String getMetaSwitchUserPw() {
		// A value saved on this phone under "localMsUserPw" takes priority. Only when it is unset
		// or "" does the profile's "msuserpw" come back, so clearing the local copy restores the
		// profile password.
		String local = get("localMsUserPw");
		return local.isEmpty() ? get("msuserpw") : local;
	}
	/**
	 * The default is the key name itself, so an unset value gives the text "hostUserId" rather
	 * than "".
	 */
	public String getHostUserId() { return get("hostUserId", "hostUserId"); }

	// Calling

	public String getCallMethodSelected() { return get("callMethodSelected"); }
	public void setCallMethodSelected(String v) { set("callMethodSelected", v); }
	/**
	 * A boolean key, false when unset. It must always be written with putBoolean, as the setter
	 * does; reading it as a string would throw ClassCastException.
	 */
	public boolean getOpenBizTravelerApp() { return sp.getBoolean("open_biz_traveler_app", false); }
	public void setOpenBizTravelerApp(boolean v) { sp.edit().putBoolean("open_biz_traveler_app", v).apply(); }
	public String getCallThroughMobileNumber() { return get("callThroughMobileNumber"); }
	public void setCallThroughMobileNumber(String v) { set("callThroughMobileNumber", v); }
	/** The Hong Kong mobile number set up for call-through. */
	public String getSetupHkMobilePhone() { return getCallThroughMobileNumber(); }
	/**
	 * Stored and returned as text, "" when unset.
	 */
	public String getIncomingInternetCallStatus() { return get("incomingInternetCallStatus"); }
	public void setIncomingInternetCallStatus(String v) { set("incomingInternetCallStatus", v); }
	public String getLastOutgoingNumber() { return get("lastOutgoingNumber"); }
	public void setLastOutgoingNumber(String v) { set("lastOutgoingNumber", v); }
	/** The local number of the last call placed through the app, "" when none. */
	public String getLastOutgoingCallBySL() { return get("lastOutgoingCallBySL"); }
	/**
	 * Writes two keys with two separate apply() calls. The destination goes to
	 * "lastOutgoingCallBySLTo", which no getter here reads, and only the local number is returned
	 * by getLastOutgoingCallBySL.
	 */
	public void setLastOutgoingCallBySL(String destination, String local) {
		set("lastOutgoingCallBySLTo", destination);
		set("lastOutgoingCallBySL", local);
	}
	/**
	 * Off by default; stored as a boolean.
	 */
	public boolean getAllowFmiGateWay() { return sp.getBoolean("allowFmiGateWay", false); }
	public void setAllowFmiGateWay(boolean v) { sp.edit().putBoolean("allowFmiGateWay", v).apply(); }
	public String getFmiLinePort() { return get("fmiLinePort"); }
	public void setFmiLinePort(String v) { set("fmiLinePort", v); }
	public String getSimRingCallFrom() { return get("simRingCallFrom"); }
	public void setSimRingCallFrom(String v) { set("simRingCallFrom", v); }

	// Presence and forwarding

	public String getSelectedPresMgntMode() { return get("selectedPresMgntMode"); }
	public void setSelectedPresMgntMode(String v) { set("selectedPresMgntMode", v); }
	/** 0 mobile, 1 internet, 2 off. */
	public int getSimultaneousRingStatus() { return sp.getInt("simultaneousRingStatus", 2); }
	/**
	 * Stored as an int with no range check, so a value other than 0, 1 or 2 is kept as given.
	 * Removing the key brings back the default of 2.
	 */
	public void setSimultaneousRingStatus(int v) { sp.edit().putInt("simultaneousRingStatus", v).apply(); }
	/**
	 * Both spellings read the same key, so either can be used.
	 */
	public String getlastUseSimRingNumber() { return get("lastUseSimRingNumber"); }
	public String getLastUseSimRingNumber() { return getlastUseSimRingNumber(); }
	public void setLastUseSimRingNumber(String v) { set("lastUseSimRingNumber", v); }
	/**
	 * The key ends in "1"; the getter and setter share it.
	 */
	public String getAnswerConfirmationRequired() { return get("answerConfirmationRequired1"); }
	public void setAnswerConfirmationRequired(String v) { set("answerConfirmationRequired1", v); }
	public String getMeetingStatus() { return get("meetingStatus"); }
	public void setMeetingStatus(String v) { set("meetingStatus", v); }
	public String getLastUseMeetingNumber() { return get("lastUseMeetingNumber"); }
	public void setLastUseMeetingNumber(String v) { set("lastUseMeetingNumber", v); }
	public String getLastSelectedMeetingSetting() { return get("lastSelectedMeetingSetting"); }
	public void setLastSelectedMeetingSetting(String v) { set("lastSelectedMeetingSetting", v); }
	public String getOfficeCallIndicator() { return get("officeCallIndicator"); }
	public void setOfficeCallIndicator(String v) { set("officeCallIndicator", v); }
	public String getVipCallNumberWhitelist() { return get("vipCallNumberWhitelist"); }
	public void setVipCallNumberWhitelist(String v) { set("vipCallNumberWhitelist", v); }
	public String getVipCallNameWhitelist() { return get("vipCallNameWhitelist"); }
	public void setVipCallNameWhitelist(String v) { set("vipCallNameWhitelist", v); }
	/** The VIP numbers, as the list text "[a, b]". */
	public String getVipCallWhitelist() { return getVipCallNumberWhitelist(); }
	/**
	 * The forwarding keys are all lower case; each condition has a target key and a matching
	 * "Action" key.
	 */
	public String getFeatMgntCfCfa() { return get("featmgntcfcfa"); }
	public void setFeatMgntCfCfa(String v) { set("featmgntcfcfa", v); }
	public String getFeatMgntCfCfb() { return get("featmgntcfcfb"); }
	public void setFeatMgntCfCfb(String v) { set("featmgntcfcfb", v); }
	public String getFeatMgntCfCfnr() { return get("featmgntcfcfnr"); }
	public void setFeatMgntCfCfnr(String v) { set("featmgntcfcfnr", v); }
	public String getFeatMgntCfCfaAction() { return get("featmgntcfcfaAction"); }
	public void setFeatMgntCfCfaAction(String v) { set("featmgntcfcfaAction", v); }
	public String getFeatMgntCfCfbAction() { return get("featmgntcfcfbAction"); }
	public void setFeatMgntCfCfbAction(String v) { set("featmgntcfcfbAction", v); }
	public String getFeatMgntCfCfnrAction() { return get("featmgntcfcfnrAction"); }
	public void setFeatMgntCfCfnrAction(String v) { set("featmgntcfcfnrAction", v); }
	/**
	 * The "ccf" and "vcf" action keys below follow the same pattern for their own conditions and
	 * share nothing with the "cf" keys above.
	 */
	public String getFeatMgntCfCcfaAction() { return get("featmgntcfccfaAction"); }
	public void setFeatMgntCfCcfaAction(String v) { set("featmgntcfccfaAction", v); }
	public String getFeatMgntCfCcfbAction() { return get("featmgntcfccfbAction"); }
	public void setFeatMgntCfCcfbAction(String v) { set("featmgntcfccfbAction", v); }
	public String getFeatMgntCfCcfnrAction() { return get("featmgntcfccfnrAction"); }
	public void setFeatMgntCfCcfnrAction(String v) { set("featmgntcfccfnrAction", v); }
	public String getFeatMgntCfVcfaAction() { return get("featmgntcfvcfaAction"); }
	public void setFeatMgntCfVcfaAction(String v) { set("featmgntcfvcfaAction", v); }
	public String getFeatMgntCfVcfbAction() { return get("featmgntcfvcfbAction"); }
	public void setFeatMgntCfVcfbAction(String v) { set("featmgntcfvcfbAction", v); }
	public String getFeatMgntCfVcfnrAction() { return get("featmgntcfvcfnrAction"); }
	public void setFeatMgntCfVcfnrAction(String v) { set("featmgntcfvcfnrAction", v); }

	// OneComm forwarding. Writers store the server's "true"/"false"; readers compare with "TRUE".

	public String getOneCommCallFwdCfaActive() { return get("onecommCallFwdCfaActive").toUpperCase(); }
	/**
	 * The setter stores the server text as it comes. The getter upper-cases it, so "true" reads as
	 * "TRUE" and an unset key reads as "".
	 */
	public void setOneCommCallFwdCfaActive(String v) { set("onecommCallFwdCfaActive", v); }
	/**
	 * Numbers are returned as stored, without the upper-casing the active and voicemail flags get.
	 */
	public String getOneCommCallFwdCfaNumber() { return get("onecommCallFwdCfaNumber"); }
	public void setOneCommCallFwdCfaNumber(String v) { set("onecommCallFwdCfaNumber", v); }
	public String getOneCommCallFwdCfaVoicemail() { return get("onecommCallFwdCfaVoicemail").toUpperCase(); }
	public void setOneCommCallFwdCfaVoicemail(String v) { set("onecommCallFwdCfaVoicemail", v); }
	public String getOneCommCallFwdCfbActive() { return get("onecommCallFwdCfbActive").toUpperCase(); }
	public void setOneCommCallFwdCfbActive(String v) { set("onecommCallFwdCfbActive", v); }
	public String getOneCommCallFwdCfbNumber() { return get("onecommCallFwdCfbNumber"); }
	public void setOneCommCallFwdCfbNumber(String v) { set("onecommCallFwdCfbNumber", v); }
	public String getOneCommCallFwdCfbVoicemail() { return get("onecommCallFwdCfbVoicemail").toUpperCase(); }
	public void setOneCommCallFwdCfbVoicemail(String v) { set("onecommCallFwdCfbVoicemail", v); }
	public String getOneCommCallFwdCfnaActive() { return get("onecommCallFwdCfnaActive").toUpperCase(); }
	public void setOneCommCallFwdCfnaActive(String v) { set("onecommCallFwdCfnaActive", v); }
	public String getOneCommCallFwdCfnaNumber() { return get("onecommCallFwdCfnaNumber"); }
	public void setOneCommCallFwdCfnaNumber(String v) { set("onecommCallFwdCfnaNumber", v); }
	public String getOneCommCallFwdCfnaVoicemail() { return get("onecommCallFwdCfnaVoicemail").toUpperCase(); }
	public void setOneCommCallFwdCfnaVoicemail(String v) { set("onecommCallFwdCfnaVoicemail", v); }
	/**
	 * Reads the key "onecommMobileFwdStatus" and upper-cases it. The address and
	 * answer-confirmation values below are returned as stored.
	 */
	public String getOneCommMobileFwdActive() { return get("onecommMobileFwdStatus").toUpperCase(); }
	public String getOneCommMobileFwdAddress() { return get("onecommMobileFwdAddress"); }
	public String getOneCommMobileFwdAnswerConfReq() { return get("onecommMobileFwdAnswerConfReq"); }
	/** The mobile (simultaneous ring) forwarding as XSI reports it. */
	public void setOneCommMobileFwdStatus(String active, String address, String answerConfirmationRequired) {
		set("onecommMobileFwdStatus", active);
		set("onecommMobileFwdAddress", address);
		set("onecommMobileFwdAnswerConfReq", answerConfirmationRequired);
	}

	// Office connect

	public String getOfficeConnectSSID() { return get("officeConnectSSID"); }
	public void setOfficeConnectSSID(String v) { set("officeConnectSSID", v); }
	/**
	 * Both office connect flags are booleans and are false when unset.
	 */
	public boolean getOfficeConnectStatus() { return sp.getBoolean("officeConnectStatus", false); }
	public void setOfficeConnectStatus(boolean v) { sp.edit().putBoolean("officeConnectStatus", v).apply(); }
	public boolean getOfficeConnectLasttimeInOffice() { return sp.getBoolean("officeConnectLasttimeInOffice", false); }
	public void setOfficeConnectLasttimeInOffice(boolean v) { sp.edit().putBoolean("officeConnectLasttimeInOffice", v).apply(); }
	/**
	 * No setter here; the value is only read back from the key.
	 */
	public String getSelectedWifiSsid() { return get("selectedWifiSsid"); }

	// Voicemail and eFax

	public String getHaveVMNoti() { return get("haveVMNoti"); }
	public void setHaveVMNoti(String v) { set("haveVMNoti", v); }
	public String getHaveFaxNoti() { return get("haveFaxNoti"); }
	public void setHaveFaxNoti(String v) { set("haveFaxNoti", v); }
	public String getAllow3GClient() { return get("allow3GClient"); }
	public String getAllow3GDownloadVoicemail() { return get("allow3GDownloadVoicemail"); }
	public void setAllow3GDownloadVoicemail(String v) { set("allow3GDownloadVoicemail", v); }
	public String getAllow3GDownloadFaxmail() { return get("allow3GDownloadFaxmail"); }
	public void setAllow3GDownloadFaxmail(String v) { set("allow3GDownloadFaxmail", v); }
	public String getEfaxStatus() { return get("efaxStatus"); }
	public String getEfaxNumber() { return get("efaxNumber"); }
	public String getEfaxEmail() { return get("efaxEmail"); }
	public String getEfaxEmailPw() { return get("efaxEmailPw"); }
	/**
	 * Reads the generic key "userid", not an eFax-prefixed one.
	 */
	public String getEfaxUserId() { return get("userid"); }
	public String getFeatureCodes() { return get("featureCodes"); }
	/**
	 * Uses "allowToSendFax" with no "efax" prefix, like the other eFax permission keys.
	 */
	public String getEfaxAllowToSendFax() { return get("allowToSendFax"); }
	public void setEfaxAllowToSendFax(String v) { set("allowToSendFax", v); }
	public String getEfaxAllowToAddBlackWhite() { return get("allowToAddBlackWhite"); }
	public String getEfaxAllowToSetAutoDelete() { return get("allowToSetAutoDelete"); }
	public String getEfaxAllowToSetAutoForward() { return get("allowToSetAutoForward"); }
	public String getEfaxAutoDelete() { return get("autoDelete"); }
	public void setEfaxAutoDelete(String v) { set("autoDelete", v); }
	public String getEfaxAutoForwardEmailList() { return get("autoForwardEmailList"); }
	public void setEfaxAutoForwardEmailList(String v) { set("autoForwardEmailList", v); }
	/**
	 * The "last" keys are separate copies, so writing the current list or cloud ID leaves these
	 * unchanged.
	 */
	public String getLastEfaxAutoForwardEmailList() { return get("lastAutoForwardEmailList"); }
	public void setLastEfaxAutoForwardEmailList(String v) { set("lastAutoForwardEmailList", v); }
	public String getAutoForwardHKTCloudIDUsing() { return get("autoForwardHKTCloudIDUsing"); }
	public void setAutoForwardHKTCloudIDUsing(String v) { set("autoForwardHKTCloudIDUsing", v); }
	public String getLastAutoForwardHKTCloudID() { return get("lastAutoForwardHKTCloudID"); }
	public void setLastAutoForwardHKTCloudID(String v) { set("lastAutoForwardHKTCloudID", v); }
	public String getEfaxLastUseForwardEmail() { return get("efaxLastUseForwardEmail"); }
	public void setEfaxLastUseForwardEmail(String v) { set("efaxLastUseForwardEmail", v); }

	// Screens, logo, phonebook and promotion

	public String getHomeTabPage() { return get("homeTabPage"); }
	public void setHomeTabPage(String v) { set("homeTabPage", v); }
	/**
	 * Window position in ints, 0 when unset.
	 */
	public int getContactWindowParamsX() { return sp.getInt("contactWindowParamsX", 0); }
	public void setContactWindowParamsX(int v) { sp.edit().putInt("contactWindowParamsX", v).apply(); }
	public int getContactWindowParamsY() { return sp.getInt("contactWindowParamsY", 0); }
	public void setContactWindowParamsY(int v) { sp.edit().putInt("contactWindowParamsY", v).apply(); }
	/**
	 * The logo file name, URL and date are three independent keys; each must be updated to keep
	 * them consistent.
	 */
	public String getCompanyLogoFileName() { return get("companyLogoFileName"); }
	public void setCompanyLogoFileName(String v) { set("companyLogoFileName", v); }
	public String getSavedCompanyLogoUrl() { return get("savedCompanyLogoUrl"); }
	public void setSavedCompanyLogoUrl(String v) { set("savedCompanyLogoUrl", v); }
	public String getSavedCompanyLogoDate() { return get("savedCompanyLogoDate"); }
	public void setSavedCompanyLogoDate(String v) { set("savedCompanyLogoDate", v); }
	public String getNeedDownloadLogo() { return get("needDownloadLogo"); }
	public void setNeedDownloadLogo(String v) { set("needDownloadLogo", v); }
	public String getPhonebookModifiedDate() { return get("phonebookModifiedDate"); }
	public void setPhonebookModifiedDate(String v) { set("phonebookModifiedDate", v); }
	public void setPhonebookLastUpdatedDate(String v) { set("phonebookLastUpdatedDate", v); }
	public String getLastPopupPromotionDate() { return get("lastPopupPromotionDate"); }
	public void setLastPopupPromotionDate(String v) { set("lastPopupPromotionDate", v); }
	public String getPromotionHTMLModifiedDate() { return get("promotionHTMLModifiedDate"); }
	public void setPromotionHTMLModifiedDate(String v) { set("promotionHTMLModifiedDate", v); }
	/**
	 * Defaults to "0" when unset.
	 */
	public String getCurrentPromotionImg() { return get("currentPromotionImg", "0"); }
	public void setCurrentPromotionImg(String v) { set("currentPromotionImg", v); }

	/** Hours between promotion popups. */
	public int getPopupTimerInterval() { return sp.getInt("popupTimerInterval", 60); }

	/** Takes the hours from the first "Counter:N" among the page's var elements. */
	public void setPopupTimerInterval(Elements varElements) {
		// Elements are scanned in document order. The first one whose number parses is stored, and
		// the method returns, so any later "Counter:" elements are ignored.
		for (Element var : varElements) {
			// Trimming lets surrounding whitespace in the element text pass the prefix check,
			// which is case-sensitive.
			String text = var.text().trim();
			if (text.startsWith("Counter:")) {
				try {
					// Skips the 8 characters of "Counter:". Example: "Counter: 24" leaves " 24",
					// which trims to 24 and is stored. A sign is accepted, so "Counter:-1" stores
					// -1. If nothing matches, the stored interval, or the default of 60, stays as
					// it was.
					sp.edit().putInt("popupTimerInterval", Integer.parseInt(text.substring(8).trim())).apply();
					return;
				} catch (NumberFormatException ignored) {
				}
			}
		}
	}

	/**
	 * Both arrays come from the same setter and are index-aligned: entry i of the sources belongs
	 * to entry i of the URLs.
	 */
	public JSONArray getPromotionImageSrc() { return jsonArray("promotionImageSrc"); }
	public JSONArray getPromotionImageUrl() { return jsonArray("promotionImageUrl"); }

	/** Stores, for each link that holds an image, the image source and the link target, in step. */
	public void setPromotionImageSRCAndURL(Elements linkElements) {
		// The two arrays are filled side by side. Each accepted link adds exactly one entry to
		// each, which keeps the indices paired.
		JSONArray sources = new JSONArray();
		JSONArray urls = new JSONArray();
		// An empty selection still runs the writes below, so both keys become "[]" and the earlier
		// promotion lists are replaced.
		for (Element link : linkElements) {
			// Finds the first img anywhere under the link, nested ones included. Further images in
			// the same link are ignored.
			Element img = link.selectFirst("img");
			// A link with no image is skipped in both arrays, so the pairing holds.
			if (img == null) continue;
			// absUrl gives "" when the element has no base URI or the address cannot be resolved.
			// The raw attribute is then stored as written, so a relative "promo1.png" is kept as
			// "promo1.png".
			sources.put(img.absUrl("src").isEmpty() ? img.attr("src") : img.absUrl("src"));
			urls.put(link.absUrl("href").isEmpty() ? link.attr("href") : link.absUrl("href"));
		}
		set("promotionImageSrc", sources.toString());
		set("promotionImageUrl", urls.toString());
	}

	/**
	 * Shared by both promotion getters. An unset key parses "[]" into an empty array.
	 */
	private JSONArray jsonArray(String key) {
		try {
			return new JSONArray(get(key, "[]"));
		} catch (JSONException e) {
			// Unparsable stored text also yields an empty array rather than an exception, so
			// callers get the same result as for a missing key.
			return new JSONArray();
		}
	}
}
