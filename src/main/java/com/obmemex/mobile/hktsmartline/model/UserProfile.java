/*
 * Holds one user's account and service settings as plain strings, one private field per setting,
 * on top of CommonXmlResult. Most setters add the incoming text to the end of the field's current
 * value instead of replacing it, so a value can arrive over several calls and be built up piece by
 * piece. On a field that is still null, the first call just stores the argument. setSipPwd and the
 * six setters at the end, setProfileId through setMsUserPwd, replace the value outright. Every
 * setter writes a debug log line when Constants.release is false, and getSbcIpLbc can return a
 * fixed address depending on Constants.use_tcp.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Each field stays null until its setter is first called. Because the fields are private and only
 * the setters write them, an appending field can only grow. This class offers no way to clear it.
 */
public class UserProfile extends CommonXmlResult {

	/**
	 * sipNumber, sipPort, sipAuthUser and sipPwd are the SIP settings. All of them except sipPwd
	 * are filled by appending.
	 */
	private String sipNumber;
	private String sipPwd;
	private String sipPort;
	/**
	 * The sbcDomain field and the sbcIp* fields below hold server settings as text. Nothing here
	 * parses or validates them as hosts or addresses.
	 */
	private String sbcDomain;
	private String netServerAddr;
	private String netEmail;
	private String netEmailPwd;
	private String smsComdDest;
	/**
	 * Field names such as tunalServerIP1 and tunalServerIP2 are used as they stand by their
	 * getters and setters.
	 */
	private String tunalServerIP1;
	private String tunalServerIP2;
	private String echoServer;
	private String sbcIpG711;
	private String sbcIpG711Tcp;
	private String sbcIpLbcTcp;
	private String sbcIpLbc;
	/**
	 * allowBypass and the other allow*, have* and *Status fields hold flag-like values as raw
	 * strings. Callers must compare the text themselves, because no boolean conversion happens in
	 * this class.
	 */
	private String allowBypass;
	private String companyLogoUrl;
	private String featureGroup;
	private String name;
	private String conference;
	private String inboundOutbound;
	private String softphone;
	private String recording;
	private String haveVM;
	private String clickToCall;
	private String allow3G;
	private String activePhone;
	private String allow3GVoip;
	private String appVerAndroid;
	private String appVerIphone;
	private String bwUsername;
	private String bwPassword;
	private String fixedNumber;
	private String idd0060;
	private String cnd0060;
	private String companyDN;
	private String mustChange;
	private String iddStatus;
	private String voicemail;
	private String intlProfile;
	private String localProfile;
	private String allowSMSCallBack;
	/**
	 * These two fields start with a capital letter, unlike the rest, and their accessors follow
	 * the same spelling.
	 */
	private String ForceDefineMobileNumber;
	private String PredefinedMobileNumber;
	private String status;
	private String efaxNum;
	private String efaxToEmail;
	private String efaxClass;
	/**
	 * UDID is held as an ordinary appended string like the other settings.
	 */
	private String UDID;
	private String personalContactList;
	private String companyContactListUid;
	private String sipAuthUser;
	private String iddPrefix;
	private String blockingPrefix;
	private String smsGatewayDest;
	/**
	 * The accessors for this field are spelled getIDDWhiteList and setIDDWhiteList, not after the
	 * field name.
	 */
	private String iddWhiteList;
	private String efaxEmail;
	private String efaxEmailPw;
	private String efaxServerAddress;
	private String efaxStatus;
	private String efaxNumber;
	private String efaxPlan;
	private String efaxFwEmailLimit;
	private String efaxDcDestLimit;
	private String efaxSendOpt;
	private String efaxFaxMachineOpt;
	private String efaxBwlistOpt;
	private String efaxAutoForwardOpt;
	private String vmStatus;
	private String vmIntegrationBox;
	private String allowSIMRing;
	private String allowCallThrough;
	private String allowPresenceMgt;
	private String allowFeatureMgt;
	private String alternativeNumber;
	private String accountRole;
	private String idapStatus;
	private String userFName;
	private String userLName;
	private String bizCategory;
	private String bwAnywhere;
	private String doctorDisaMode;
	private String doctorPabxMode;
	private String doctorPabxPrimeNum;
	private String doctorPhoneBookUrl;
	/**
	 * The fields from profileId to msUserPwd are set by plain assignment, not appending. A later
	 * call overwrites the earlier value, and null is stored as given.
	 */
	private String profileId;
	private String serviceId;
	private String platform;
	private String sbcIpOpus;
	private String msUserName;
	private String msUserPwd;
	/**
	 * This field is declared last but is read and written through getSLAppVerAndroid and
	 * setSLAppVerAndroid, which sit next to the appVerAndroid accessors.
	 */
	private String slAppVerAndroid;
	
	/**
	 * Returns the accumulated text exactly as stored, with no trimming.
	 */
	public String getSbcIpLbcTcp() {
		return sbcIpLbcTcp;
	}
	
	public void setSbcIpLbcTcp(String str)
	{
		// The null check decides between first assignment and appending. Without it, the first
		// piece would be joined to null.
		this.sbcIpLbcTcp = (this.sbcIpLbcTcp != null) ? this.sbcIpLbcTcp+str: str;
		// Logging happens only in non-release builds. The log reads the field after the update, so
		// it shows the whole value built so far, not just the new piece.
		if(!Constants.release)
			Log.d("On-the-go","-------------*iLBC TCP-----------" + sbcIpLbcTcp.toString());
	}
	
	/**
	 * When Constants.use_tcp is true, this returns a fixed literal address and ignores whatever
	 * setSbcIpLbc stored. The stored value is returned only when the flag is false.
	 */
	public String getSbcIpLbc() {
		// The flag is read on each call, so changing Constants.use_tcp at runtime switches the
		// result without touching the field.
		if (Constants.use_tcp == true) return "203.0.113.226";
		else return sbcIpLbc;
	}
	
	/**
	 * Appends to sbcIpLbc. The value built here is what getSbcIpLbc returns only while
	 * Constants.use_tcp is false.
	 */
	public void setSbcIpLbc(String str)
	{
		this.sbcIpLbc = (this.sbcIpLbc != null) ? this.sbcIpLbc+str: str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*iLBC----------" + sbcIpLbc.toString());
	}
	
	/**
	 * Unlike getSbcIpLbc, this getter has no TCP override and always returns the stored text.
	 */
	public String getSbcIpG711Tcp() {
		return sbcIpG711Tcp;
	}
	
	/**
	 * Same appending pattern as the other sbcIp setters. Two calls with "a" and "b" leave "ab".
	 */
	public void setSbcIpG711Tcp(String str)
	{
		this.sbcIpG711Tcp = (this.sbcIpG711Tcp != null)?this.sbcIpG711Tcp+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*G.711 TCP---------" + sbcIpG711Tcp.toString());
	}
	
	/**
	 * Returns the stored G.711 text directly. No Constants flag affects this getter.
	 */
	public String getSbcIpG711() {
		return sbcIpG711;
	}
	
	public void setSbcIpG711(String str)
	{
		this.sbcIpG711 = (this.sbcIpG711 != null)?this.sbcIpG711+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*G.711----------" + sbcIpG711.toString());
	}
	
	/**
	 * Returns the echoServer text as accumulated by setEchoServer.
	 */
	public String getEchoServer() {
		return echoServer;
	}
	
	/**
	 * Appends str. If the first call passes null, the field stays null and the next call starts
	 * the value afresh.
	 */
	public void setEchoServer(String str)
	{
		this.echoServer = (this.echoServer != null)?this.echoServer+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Echo Server----------" + echoServer.toString());
	}
	
	public String getTunalServerIP1() {
		return tunalServerIP1;
	}
	
	/**
	 * The two tunnel setters fill separate fields. Pieces sent to one never reach the other.
	 */
	public void setTunalServerIP1(String str)
	{
		this.tunalServerIP1 = (this.tunalServerIP1 != null)?this.tunalServerIP1+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Tunnel 1----------" + tunalServerIP1.toString());
	}
	
	public String getTunalServerIP2() {
		return tunalServerIP2;
	}
	
	public void setTunalServerIP2(String str)
	{
		this.tunalServerIP2 = (this.tunalServerIP2 != null)?this.tunalServerIP2+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Tunnel 2----------" + tunalServerIP2.toString());
	}

	public String getSmsComdDest() {
		return smsComdDest;
	}
	
	/**
	 * Builds smsComdDest by appending. It is a separate field from smsGatewayDest.
	 */
	public void setSmsComdDest(String str)
	{
		this.smsComdDest = (this.smsComdDest != null)?this.smsComdDest+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*SmsComdDest-----------" + smsComdDest.toString());
	}
	public String getNetServerAddr() {
		return netServerAddr;
	}
	
	/**
	 * This log line joins the field with + instead of calling toString. If the field is still
	 * null, the debug output shows the text "null".
	 */
	public void setNetServerAddr(String str)
	{
		this.netServerAddr = (this.netServerAddr != null)?this.netServerAddr+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Net Server--------" + netServerAddr);
	}
	
	public String getNetEmail() {
		return netEmail;
	}
	
	/**
	 * Appends to netEmail. The value is written to the debug log in full in non-release builds.
	 */
	public void setNetEmail(String str)
	{
		this.netEmail = (this.netEmail != null)?this.netEmail+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Net Email----------" + netEmail);
	}
	
	public String getNetEmailPwd() {
		return netEmailPwd;
	}
	
	/**
	 * Appends to netEmailPwd like the other fields. The debug line logs only a marker, never the
	 * value.
	 */
	public void setNetEmailPwd(String str)
	{
		this.netEmailPwd = (this.netEmailPwd != null)?this.netEmailPwd+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Net Email Pwd----------");
	}
	public String getSbcDomain() {
		return sbcDomain;
	}
	
	/**
	 * Appends to sbcDomain and logs the whole value built so far.
	 */
	public void setSbcDomain(String str)
	{
		this.sbcDomain = (this.sbcDomain != null)?this.sbcDomain+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*SBC domain----------" + sbcDomain);
	}
	public String getSipNumber() {
		return sipNumber;
	}
	
	/**
	 * Appends to sipNumber. setSipNumber("85") then setSipNumber("2123") gives "852123".
	 */
	public void setSipNumber(String str)
	{
		this.sipNumber = (this.sipNumber != null)?this.sipNumber+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*SIP Numebr----------" + sipNumber);
	}
	
	public String getSipPwd() {
		return sipPwd;
	}
	
	/**
	 * Unlike most setters here, this replaces the stored password instead of appending. A null
	 * argument is stored as an empty string, so after any call getSipPwd never returns null,
	 * though it still does before the first call.
	 */
	public void setSipPwd(String str)
	{
		// Because this is plain replacement, splitting the password across several calls would
		// keep only the last piece.
		this.sipPwd = (str == null)? "":str;
		// Only a marker is logged, without the password text.
		if(!Constants.release)
			Log.d("On-the-go","-------------*SIP PWD----------");
	}
	
	public String getSipPort() {
		return sipPort;
	}
	
	/**
	 * The port is kept as a string, so callers must convert it to a number themselves. Pieces are
	 * appended like the other fields.
	 */
	public void setSipPort(String str)
	{
		this.sipPort = (this.sipPort != null)?this.sipPort+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*SIP PORT----------" + sipPort);
	}
	
	public String getAllowBypass() {
		return allowBypass;
	}
	
	/**
	 * Appends to allowBypass. A value sent twice, such as "Y" and "Y", reads back as "YY", so
	 * callers must send each value only once.
	 */
	public void setAllowBypass(String str)
	{
		this.allowBypass = (this.allowBypass != null)?this.allowBypass+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*ALLOWBYPASS----------" + allowBypass);
	}
	
	public String getCompanyLogoUrl() {
		return companyLogoUrl;
	}
	
	/**
	 * The logo URL is appended from pieces and returned unchanged. No URL checks are made here.
	 */
	public void setCompanyLogoUrl(String str)
	{
		this.companyLogoUrl = (this.companyLogoUrl != null)?this.companyLogoUrl+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Company Logo URL----------" + companyLogoUrl);
	}
	
	public String getFeatureGroup() {
		return featureGroup;
	}
	
	public void setFeatureGroup(String str)
	{
		this.featureGroup = (this.featureGroup != null)?this.featureGroup+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Feature Group----------" + featureGroup);
	}
	
	/**
	 * Returns the name text built up by setName.
	 */
	public String getName() {
		return name;
	} 
	
	/**
	 * Appends to name. It is separate from userFName and userLName, which have their own setters.
	 */
	public void setName(String str)
	{
		this.name = (this.name != null)?this.name+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setName-----------" + name);
	}
	
	public String getConference() {
		return conference;
	}
	
	public void setConference(String str)
	{
		this.conference = (this.conference != null)?this.conference+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Conference----------" + conference);
	}
	
	public String getInboundOutbound() {
		return inboundOutbound;
	}
	
	/**
	 * Appends to inboundOutbound and logs it through toString.
	 */
	public void setInboundOutbound(String str)
	{
		this.inboundOutbound = (this.inboundOutbound != null)?this.inboundOutbound+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setInboundOutbound-----------" + inboundOutbound.toString());
	}
	
	public String getSoftphone() {
		return softphone;
	}
	
	/**
	 * Appends to softphone. The same appending holds for the recording, haveVM and clickToCall
	 * setters that follow.
	 */
	public void setSoftphone(String str)
	{
		this.softphone = (this.softphone != null)?this.softphone+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*SoftPhone----------" + softphone);
	}
	
	public String getRecording() {
		return recording;
	}
	
	public void setRecording(String str)
	{
		this.recording = (this.recording != null)?this.recording+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setRecording----------" + recording);
		
	}
	
	public String getHaveVM() {
		return haveVM;
	}
	
	public void setHaveVM(String str)
	{
		this.haveVM = (this.haveVM != null)?this.haveVM+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Have VM---------" + haveVM);
	}
	
	public String getClickToCall() {
		return clickToCall;
	}
	
	public void setClickToCall(String str)
	{
		this.clickToCall = (this.clickToCall != null)?this.clickToCall+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Click 2 Call----------" + clickToCall);
	}
	
	public String getAllow3G() {
		return allow3G;
	}
	
	/**
	 * Appends to allow3G. It is kept apart from allow3GVoip, which has its own field and setter.
	 */
	public void setAllow3G(String str)
	{
		this.allow3G = (this.allow3G != null)?this.allow3G+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*ALLOW 3G----------" + allow3G);
	}
	
	public String getActivePhone() {
		return activePhone;
	}
	
	/**
	 * Appends to activePhone and logs the value so far.
	 */
	public void setActivePhone(String str)
	{
		this.activePhone = (this.activePhone != null)?this.activePhone+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*activePhone----------" + activePhone);
		
	}
	
	public String getAllow3GVoip() {
		return allow3GVoip;
	}
	
	public void setAllow3GVoip(String str)
	{
		this.allow3GVoip = (this.allow3GVoip != null)?this.allow3GVoip+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*ALLOW 3G VOIP----------" + allow3GVoip);
	}
	
	public String getAppVerAndroid() {
		return appVerAndroid;
	}
	
	/**
	 * Appends to appVerAndroid. The app version is stored as text, so any version comparison is up
	 * to the caller.
	 */
	public void setAppVerAndroid(String str)
	{
		this.appVerAndroid = (this.appVerAndroid != null)?this.appVerAndroid+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*app version----------" + appVerAndroid);
	}
	
	/**
	 * Returns slAppVerAndroid, a separate version string from appVerAndroid.
	 */
	public String getSLAppVerAndroid(){
		return slAppVerAndroid;
	}

	/**
	 * Appends to slAppVerAndroid, with the same first-call and append rules as appVerAndroid.
	 */
	public void setSLAppVerAndroid(String str)
	{
		this.slAppVerAndroid = (this.slAppVerAndroid != null)?this.slAppVerAndroid+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*SL app version----------" + slAppVerAndroid);
	}
	
	public String getAppVerIphone() {
		return appVerIphone;
	}
	
	/**
	 * Appends to appVerIphone. It is stored alongside the Android version but never combined with
	 * it.
	 */
	public void setAppVerIphone(String str)
	{
		this.appVerIphone = (this.appVerIphone != null)?this.appVerIphone+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*App version iPhone----------" + appVerIphone);
		
	}
	
	public String getBwUsername() {
		return bwUsername;
	}
	
	/**
	 * Appends to bwUsername. The value appears in the debug log, unlike the password set next.
	 */
	public void setBwUsername(String str)
	{
		this.bwUsername = (this.bwUsername != null)?this.bwUsername+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*BwUsername----------" + bwUsername);
	}
	
	public String getBwPassword() {
		return bwPassword;
	}
	
	/**
	 * Appends to bwPassword. Its log line prints only a marker.
	 */
	public void setBwPassword(String str)
	{
		this.bwPassword = (this.bwPassword != null)?this.bwPassword+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*BwPassword----------");
	}

	public String getFixedNumber() {
		return fixedNumber;
	}
	
	public void setFixedNumber(String str)
	{
		this.fixedNumber = (this.fixedNumber != null)?this.fixedNumber+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*FixedNumber----------" + fixedNumber);
	}
	
	public String getIdd0060() {
		return idd0060;
	}
	
	/**
	 * Appends to idd0060. The field name is used as it stands.
	 */
	public void setIdd0060(String str)
	{
		this.idd0060 = (this.idd0060 != null)?this.idd0060+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setIdd0060----------" + idd0060);
	}
	
	public String getCnd0060() {
		return cnd0060;
	}
	
	public void setCnd0060(String str)
	{
		this.cnd0060 = (this.cnd0060 != null)?this.cnd0060+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setCnd0060----------" + cnd0060);
	}
	
	public String getCompanyDN() {
		return companyDN;
	}
	
	/**
	 * Appends to companyDN and logs the accumulated value.
	 */
	public void setCompanyDN(String str)
	{
		this.companyDN = (this.companyDN != null)?this.companyDN+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setCompanyDN----------" + companyDN);
	}
	
	public String getMustChange() {
		return mustChange;
	}
	
	/**
	 * Appends to mustChange, which is held as raw text like the other flags.
	 */
	public void setMustChange(String str)
	{
		this.mustChange = (this.mustChange != null)?this.mustChange+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Must Change---------" + mustChange);
	}
	
	public String getIddStatus() {
		return iddStatus;
	}
	
	/**
	 * Appends to iddStatus. It is a separate field from iddPrefix and iddWhiteList.
	 */
	public void setIddStatus(String str)
	{
		this.iddStatus = (this.iddStatus != null)?this.iddStatus+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*idd status---------" + iddStatus);
	}
	
	public String getVoicemail() {
		return voicemail;
	}
	
	public void setVoicemail(String str)
	{
		this.voicemail = (this.voicemail != null)?this.voicemail+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setVoicemail---------" + voicemail);
	}
	
	public String getIntlProfile() {
		return intlProfile;
	}
	
	/**
	 * Appends to intlProfile. localProfile below uses the same pattern in its own field.
	 */
	public void setIntlProfile(String str)
	{
		this.intlProfile = (this.intlProfile != null)?this.intlProfile+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setIntlProfile---------" + intlProfile);
	}
	
	public String getLocalProfile() {
		return localProfile;
	}
	
	public void setLocalProfile(String str)
	{
		this.localProfile = (this.localProfile != null)?this.localProfile+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setLocalProfile---------" + localProfile);
	}
	
	public String getAllowSMSCallBack() {
		return allowSMSCallBack;
	}
	
	public void setAllowSMSCallBack(String str)
	{
		this.allowSMSCallBack = (this.allowSMSCallBack != null)?this.allowSMSCallBack+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setAllowSMSCallBack---------" + allowSMSCallBack);
	}
	
	public String getForceDefineMobileNumber() {
		return ForceDefineMobileNumber;
	}
	
	/**
	 * Writes the capitalised field ForceDefineMobileNumber by appending.
	 */
	public void setForceDefineMobileNumber(String str)
	{
		this.ForceDefineMobileNumber = (this.ForceDefineMobileNumber != null)?this.ForceDefineMobileNumber+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setForceDefineMobileNumber---------" + ForceDefineMobileNumber);
	}
	
	public String getPredefinedMobileNumber() {
		return PredefinedMobileNumber;
	}
	
	/**
	 * Appends to PredefinedMobileNumber. No check ties it to ForceDefineMobileNumber.
	 */
	public void setPredefinedMobileNumber(String str)
	{
		this.PredefinedMobileNumber = (this.PredefinedMobileNumber != null)?this.PredefinedMobileNumber+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setPredefinedMobileNumber---------" + PredefinedMobileNumber);
	}
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * Appends to status, a field declared in this class and separate from any state kept by
	 * CommonXmlResult.
	 */
	public void setStatus(String str)
	{
		this.status = (this.status != null)?this.status+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*status---------" + status);
	}
	
	public String getEfaxNum() {
		return efaxNum;
	}
	
	/**
	 * Appends to efaxNum. efaxNumber further down is a different field with its own setter, so the
	 * two are never merged.
	 */
	public void setEfaxNum(String str)
	{
		this.efaxNum = (this.efaxNum != null)?this.efaxNum+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setEfaxNum---------" + efaxNum);
	}
	
	public String getEfaxToEmail() {
		return efaxToEmail;
	}
	
	public void setEfaxToEmail(String str)
	{
		this.efaxToEmail = (this.efaxToEmail != null)?this.efaxToEmail+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setEfaxToEmail---------" + efaxToEmail);
	}
	
	public String getEfaxClass() {
		return efaxClass;
	}
	
	public void setEfaxClass(String str)
	{
		this.efaxClass = (this.efaxClass != null)?this.efaxClass+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setEfaxClass---------" + efaxClass);
	}
	
	public String getUDID() {
		return UDID;
	}
	
	/**
	 * Appends to UDID and logs it in non-release builds.
	 */
	public void setUDID(String str)
	{
		this.UDID = (this.UDID != null)?this.UDID+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setUDID---------" + UDID);
	}
	
	public String getPersonalContactList() {
		return personalContactList;
	}
	
	/**
	 * Appends to personalContactList. A list arrives as one growing string, and splitting it into
	 * entries is left to callers.
	 */
	public void setPersonalContactList(String str)
	{
		this.personalContactList = (this.personalContactList != null)?this.personalContactList+str:str;
		if(!Constants.release) 
			Log.d("On-the-go","-------------*setPersonalContactList---------" + personalContactList);
	}
	
	public String getCompanyContactListUid() {
		return companyContactListUid;
	}
	
	public void setCompanyContactListUid(String str)
	{
		this.companyContactListUid = (this.companyContactListUid != null)?this.companyContactListUid+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setCompanyContactListUid---------" + companyContactListUid);
	}
	
	public String getSipAuthUser() {
		return sipAuthUser;
	}
	
	/**
	 * Appends to sipAuthUser. It is kept apart from sipNumber even when both hold the same text.
	 */
	public void setSipAuthUser(String str)
	{
		this.sipAuthUser = (this.sipAuthUser != null)?this.sipAuthUser+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Sip Auth User---------" + sipAuthUser);
	}
	
	
	public String getIddPrefix() {
		return iddPrefix;
	}
	
	/**
	 * Appends to iddPrefix. The prefix stays text, so leading zeros are kept.
	 */
	public void setIddPrefix(String str)
	{
		this.iddPrefix = (this.iddPrefix != null)?this.iddPrefix+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*idd Prefix---------" + iddPrefix);
	}
	
	
	public String getBlockingPrefix() {
		return blockingPrefix;
	}
	
	/**
	 * Appends to blockingPrefix. Any separators in the incoming text are kept as they are, because
	 * nothing here splits the value.
	 */
	public void setBlockingPrefix(String str)
	{
		this.blockingPrefix = (this.blockingPrefix != null)?this.blockingPrefix+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Block List---------" + blockingPrefix);
	}
	
	public String getSmsGatewayDest() {
		return smsGatewayDest;
	}
	
	public void setSmsGatewayDest(String str)
	{
		this.smsGatewayDest = (this.smsGatewayDest != null)?this.smsGatewayDest+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*setSmsGatewayDest---------" + smsGatewayDest);
	}
	
	public String getIDDWhiteList() {
		return iddWhiteList;
	}
	
	/**
	 * Writes iddWhiteList by appending, through the upper-case accessor name.
	 */
	public void setIDDWhiteList(String str)
	{
		this.iddWhiteList = (this.iddWhiteList != null)?this.iddWhiteList+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*IDD White List---------" + iddWhiteList);
	}
	
	public String getEfaxEmail() {
		return efaxEmail;
	}
	
	public void setEfaxEmail(String str)
	{
		this.efaxEmail = (this.efaxEmail != null)?this.efaxEmail+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Email---------" + efaxEmail);
	}
	
	public String getEfaxEmailPw() {
		return efaxEmailPw;
	}
	
	/**
	 * Appends to efaxEmailPw. As with the other password setters, the log shows only a marker.
	 */
	public void setEfaxEmailPw(String str)
	{
		this.efaxEmailPw = (this.efaxEmailPw != null)?this.efaxEmailPw+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Email Password---------");
	}
	
	public String getEfaxServerAddress() {
		return efaxServerAddress;
	}
	
	public void setEfaxServerAddress(String str)
	{
		this.efaxServerAddress = (this.efaxServerAddress != null)?this.efaxServerAddress+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Server Address---------" + efaxServerAddress);
	}
	
	public String getEfaxStatus() {
		return efaxStatus;
	}
	
	public void setEfaxStatus(String str)
	{
		this.efaxStatus = (this.efaxStatus != null)?this.efaxStatus+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Status---------" + efaxStatus);
	}
	
	public String getEfaxNumber() {
		return efaxNumber;
	}
	
	/**
	 * Appends to efaxNumber, independent of efaxNum.
	 */
	public void setEfaxNumber(String str)
	{
		this.efaxNumber = (this.efaxNumber != null)?this.efaxNumber+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Number---------" + efaxNumber);
	}
	
	public String getEfaxPlan() {
		return efaxPlan;
	}
	
	public void setEfaxPlan(String str)
	{
		this.efaxPlan = (this.efaxPlan != null)?this.efaxPlan+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Plan---------" + efaxPlan);
	}
	
	public String getEfaxFwEmailLimit() {
		return efaxFwEmailLimit;
	}
	
	/**
	 * The limit is kept as text, so a numeric limit such as "10" must be parsed by the caller.
	 */
	public void setEfaxFwEmailLimit(String str)
	{
		this.efaxFwEmailLimit = (this.efaxFwEmailLimit != null)?this.efaxFwEmailLimit+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Fw Email Limit---------" + efaxFwEmailLimit);
	}
	
	public String getEfaxDcDestLimit() {
		return efaxDcDestLimit;
	}
	
	public void setEfaxDcDestLimit(String str)
	{
		this.efaxDcDestLimit = (this.efaxDcDestLimit != null)?this.efaxDcDestLimit+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Dc Dest Limit---------" + efaxDcDestLimit);
	}

	public String getEfaxSendOpt() {
		return efaxSendOpt;
	}
	
	public void setEfaxSendOpt(String str)
	{
		this.efaxSendOpt = (this.efaxSendOpt != null)?this.efaxSendOpt+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Send Opt---------" + efaxSendOpt);
	}
	
	public String getEfaxFaxMachineOpt() {
		return efaxFaxMachineOpt;
	}
	
	public void setEfaxFaxMachineOpt(String str)
	{
		this.efaxFaxMachineOpt = (this.efaxFaxMachineOpt != null)?this.efaxFaxMachineOpt+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Fax Machine Opt---------" + efaxFaxMachineOpt);
	}
	
	public String getEfaxBwlistOpt() {
		return efaxBwlistOpt;
	}
	
	/**
	 * Appends to efaxBwlistOpt. The efax option setters around it all follow the same
	 * append-and-log rule.
	 */
	public void setEfaxBwlistOpt(String str)
	{
		this.efaxBwlistOpt = (this.efaxBwlistOpt != null)?this.efaxBwlistOpt+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax BW List Opt---------" + efaxBwlistOpt);
	}
	
	public String getEfaxAutoForwardOpt() {
		return efaxAutoForwardOpt;
	}
	
	public void setEfaxAutoForwardOpt(String str)
	{
		this.efaxAutoForwardOpt = (this.efaxAutoForwardOpt != null)?this.efaxAutoForwardOpt+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*eFax Auto Forward Opt---------" + efaxAutoForwardOpt);
	}
	
	public String getVmStatus() {
		return vmStatus;
	}
	
	/**
	 * Appends to vmStatus. It is separate from haveVM and voicemail.
	 */
	public void setVmStatus(String str)
	{
		this.vmStatus = (this.vmStatus != null)?this.vmStatus+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*VM Status---------" + vmStatus);
	}
	
	public String getVmIntegrationBox() {
		return vmIntegrationBox;
	}
	
	public void setVmIntegrationBox(String str)
	{
		this.vmIntegrationBox = (this.vmIntegrationBox != null)?this.vmIntegrationBox+str:str;
		if(!Constants.release) 
			Log.d("On-the-go","-------------*VM Integration Box---------" + vmIntegrationBox);
	}
	
	public String getAllowSIMRing() {
		return allowSIMRing;
	}
	
	/**
	 * Appends to allowSIMRing. Each allow* flag has its own field, and none derives from another.
	 */
	public void setAllowSIMRing(String str)
	{
		this.allowSIMRing = (this.allowSIMRing != null)?this.allowSIMRing+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Allow SIM Ring---------" + allowSIMRing);
		
	}
	
	public String getAllowCallThrough() {
		return allowCallThrough;
	}
	
	public void setAllowCallThrough(String str)
	{
		this.allowCallThrough = (this.allowCallThrough != null)?this.allowCallThrough+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Allow Call Through---------" + allowCallThrough);
	}
	
	public String getAllowPresenceMgt() {
		return allowPresenceMgt;
	}
	
	public void setAllowPresenceMgt(String str)
	{
		this.allowPresenceMgt = (this.allowPresenceMgt != null)?this.allowPresenceMgt+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Allow Presence Mgnt---------" + allowPresenceMgt);
	}
	
	public String getAllowFeatureMgt() {
		return allowFeatureMgt;
	}
	
	public void setAllowFeatureMgt(String str)
	{
		this.allowFeatureMgt = (this.allowFeatureMgt != null)?this.allowFeatureMgt+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Allow Feat Mgnt---------" + allowFeatureMgt);
		
	}
	
	public String getAlternativeNumber() {
		return alternativeNumber;
	}
	
	public void setAlternativeNumber(String str)
	{
		this.alternativeNumber = (this.alternativeNumber != null)?this.alternativeNumber+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Alternative Number---------" + alternativeNumber);
	}
	
	public String getAccountRole() {
		return accountRole;
	}
	
	/**
	 * Appends to accountRole and logs the value built so far.
	 */
	public void setAccountRole(String str)
	{
		this.accountRole = (this.accountRole != null)?this.accountRole+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*Role---------" + accountRole);
	}
	
	public String getIdapStatus() {
		return idapStatus;
	}
	
	public void setIdapStatus(String str)
	{
		this.idapStatus = (this.idapStatus != null)?this.idapStatus+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*IDAPStatus---------" + idapStatus);
	}
	
	public String getUserFName() {
		return userFName;
	}
	
	/**
	 * First and last names are built in separate fields. Nothing here joins them into name.
	 */
	public void setUserFName(String str)
	{
		this.userFName = (this.userFName != null)?this.userFName+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*userFName---------" + userFName);
		
	}
	
	public String getUserLName() {
		return userLName;
	}
	
	public void setUserLName(String str)
	{
		this.userLName = (this.userLName != null)?this.userLName+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*userLName---------" + userLName);
		
	}
	
	public String getBizCategory() {
		return bizCategory;
	}
	
	public void setBizCategory(String str)
	{
		this.bizCategory = (this.bizCategory != null)?this.bizCategory+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*bizCategory---------" + bizCategory);
	}
	
	public String getBwAnywhere() {
		return bwAnywhere;
	}
	
	/**
	 * Appends to bwAnywhere, held as raw text.
	 */
	public void setBwAnywhere(String str)
	{
		this.bwAnywhere = (this.bwAnywhere != null)?this.bwAnywhere+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*bwAnywhere---------" + bwAnywhere);
	}
	
	public String getDoctorDisaMode() {
		return doctorDisaMode;
	}
	
	/**
	 * The doctor* setters from here to doctorPhoneBookUrl append and log like the rest.
	 */
	public void setDoctorDisaMode(String str)
	{
		this.doctorDisaMode = (this.doctorDisaMode != null)?this.doctorDisaMode+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*doctorDisaMode---------" + doctorDisaMode);
	}
	
	public String getDoctorPabxMode() {
		return doctorPabxMode;
	}
	
	public void setDoctorPabxMode(String str)
	{
		this.doctorPabxMode = (this.doctorPabxMode != null)?this.doctorPabxMode+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*doctorPabxMode---------" + doctorPabxMode);
	}
	
	public String getDoctorPabxPrimeNum() {
		return doctorPabxPrimeNum;
	}
	
	public void setDoctorPabxPrimeNum(String str)
	{
		this.doctorPabxPrimeNum = (this.doctorPabxPrimeNum != null)?this.doctorPabxPrimeNum+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*doctorPabxPrimeNum---------" + doctorPabxPrimeNum);
	}
	
	public String getDoctorPhoneBookUrl() {
		return doctorPhoneBookUrl;
	}
	
	public void setDoctorPhoneBookUrl(String str)
	{
		this.doctorPhoneBookUrl = (this.doctorPhoneBookUrl != null)?this.doctorPhoneBookUrl+str:str;
		if(!Constants.release)
			Log.d("On-the-go","-------------*doctorPhoneBookUrl---------" + doctorPhoneBookUrl);
	}
	
	
	public String getProfileId() {
		return profileId;
	}
	/**
	 * Plain assignment: each call overwrites profileId, and null clears it. Splitting the value
	 * across calls would keep only the last piece.
	 */
	public void setProfileId(String profileId) {
		this.profileId = profileId;
		if(!Constants.release)
			Log.d("On-the-go","-------------*profileId---------" + this.profileId);
	}

	public String getServiceId() {
		return serviceId;
	}
	/**
	 * Overwrites serviceId on every call, with the same replace rule as profileId.
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
		if(!Constants.release)
			Log.d("On-the-go","-------------*serviceId---------" + this.serviceId);
	}

	public String getPlatform() {
		return platform;
	}
	/**
	 * Overwrites platform directly, with no appending.
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
		if(!Constants.release)
			Log.d("On-the-go","-------------*platform---------" + this.platform);
	}

	public String getSbcIpOpus() {
		return sbcIpOpus;
	}
	/**
	 * Overwrites sbcIpOpus. Unlike the other sbcIp setters, a second call replaces the first value
	 * instead of extending it.
	 */
	public void setSbcIpOpus(String sbcIpOpus) {
		this.sbcIpOpus = sbcIpOpus;
		if(!Constants.release)
			Log.d("On-the-go","-------------*sbcIpOpus---------" + this.sbcIpOpus);
	}

	public String getMsUserName() {
		return msUserName;
	}
	/**
	 * Overwrites msUserName and logs the new value in non-release builds.
	 */
	public void setMsUserName(String msUserName) {
		this.msUserName = msUserName;
		if(!Constants.release)
			Log.d("On-the-go","-------------*msUserName---------" + this.msUserName);
	}

	public String getMsUserPwd() {
		return msUserPwd;
	}

	/**
	 * Overwrites msUserPwd. The log line omits the value, as the other password setters do.
	 */
	public void setMsUserPwd(String msUserPwd) {
		this.msUserPwd = msUserPwd;
		if(!Constants.release)
			Log.d("On-the-go","-------------*msUserPwd---------");
	}

	
	/**
	 * Returns the CommonXmlResult representation unchanged, so none of the fields declared in this
	 * class show up in it.
	 */
	@Override
	public String toString()
	{
		return super.toString();
	}

	
}
