/*
 * Collects one user's login, network, profile, fax, voicemail and admin values as text, each in
 * its own private String field with one getter and one setter. A caller fills an instance through
 * the setters and reads it back through the getters, and the instance fields are the only state.
 * Most setters join each argument onto the current text, so the order of calls on one field
 * decides the order of the result. When Constants.release is false, each setter writes the field's
 * new value to the debug log under the tag "On-the-go". The four password setters (setNetEmailPwd,
 * setSipPwd, setBwPassword and setEfaxEmailPw) log only a label.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * Holds the profile values as plain strings, one per field. Every field starts out null. All
 * setters except setProfileId, setServiceId and setRole store the first argument as it is and add
 * each later one to the end of the current text. For example, a new instance followed by
 * setSipNumber("2123") and setSipNumber("4567") gives getSipNumber() == "21234567".
 */
public class MetaSwitchUserProfile {

	// login parameters
	private String sbcIpLbcTcp;
	/**
	 * Each field starts out null, so getSbcIpLbc() returns null until a setter runs.
	 */
	private String sbcIpLbc;
	/**
	 * The TCP and non-TCP fields are independent: setSbcIpG711Tcp changes only this field and
	 * setSbcIpG711 only the next one, so a value meant for one never leaks into the other.
	 */
	private String sbcIpG711Tcp;
	private String sbcIpG711;
	private String echoServer;
	/**
	 * This field is separate from smsGatewayDest further down. Each has its own appending setter,
	 * so text given to one never shows up in the other's getter.
	 */
	private String smsComdDest;
	
	/**
	 * The three version strings are held as text only. Nothing in the class parses or compares
	 * them, so "1.10" and "1.9" are simply stored as given.
	 */
	private String appVerAndroid;
	/**
	 * Its accessors are spelled getSLAppVerAndroid and setSLAppVerAndroid, with the two letters in
	 * capitals unlike the field.
	 */
	private String slAppVerAndroid;
	private String appVerIphone;
	
	/**
	 * The field names keep the spelling "tunal". The setters and getters use the same spelling.
	 */
	private String tunalServerIP1;
	/**
	 * This field is independent of tunalServerIP1: each setter joins only onto its own field, so
	 * the two tunnel values never mix.
	 */
	private String tunalServerIP2;
	
	/**
	 * The credential fields also start out null and are appended to. setBwPassword("x") on a new
	 * instance leaves "x" in the field.
	 */
	private String bwUsername;
	private String bwPassword;
	
	// profile parameters
	private String sipNumber;
	/**
	 * The authentication user is held apart from sipNumber. Setting one leaves the other as it
	 * was, and each starts null.
	 */
	private String sipAuthUser;
	/**
	 * setSipPwd logs only a label, never this text, so the joined password stays out of the debug
	 * log.
	 */
	private String sipPwd;
	private String fixedNumber;
	/**
	 * This is plain text like the rest. The class does no check that it matches sipNumber or
	 * fixedNumber.
	 */
	private String activePhone;
	
	// log in condition parameters
	private String idd0060;
	private String cnd0060;
	private String companyDN;
	private String companyLogoUrl;
	private String allowBypass;
	private String mustChange;
	/**
	 * This field is separate from iddStatus, efaxStatus, vmStatus and idapStatus. Each status has
	 * its own setter and getter, and setting one leaves the others untouched.
	 */
	private String status;
	private String iddStatus;
	
	// IP Net Server and Email address
	private String netServerAddr;
	private String netEmail;
	/**
	 * setNetEmailPwd logs only a label, unlike setNetEmail, which logs the joined address.
	 */
	private String netEmailPwd;
	
	// SBC Domain
	private String sbcDomain;
	/**
	 * Because the port is a String, no range check runs: "65536" or "abc" is stored exactly as
	 * given.
	 */
	private String sipPort;
	
	// phone support network profile info
	private String featureGroup;
	
	/**
	 * This field is separate from userFName and userLName. setName joins only onto this field, and
	 * the two name parts keep their own values.
	 */
	private String name;
	private String conference;
	private String inboundOutbound;
	private String softphone;
	private String recording;
	private String voicemail;
	/**
	 * Three voicemail-related fields (haveVM, voicemail and vmStatus) are kept apart, each with
	 * its own appending setter. A value set on one is not copied to the others.
	 */
	private String haveVM;
	private String clickToCall;
	private String intlProfile;
	private String localProfile;
	/**
	 * allow3G and allow3GVoip are separate fields. setAllow3G("1") leaves getAllow3GVoip() at null
	 * on a new instance.
	 */
	private String allow3G;
	private String allow3GVoip;
	private String allowSMSCallBack;
	/**
	 * These two fields start with a capital letter.
	 */
	private String ForceDefineMobileNumber;
	/**
	 * The accessors keep the capital: getPredefinedMobileNumber reads this field and
	 * setPredefinedMobileNumber joins onto it.
	 */
	private String PredefinedMobileNumber;
	
	// eFax
	private String efaxNum;
	private String efaxToEmail;
	private String efaxClass;
	
	// UDID
	private String UDID;
	
	//Contact
	private String personalContactList;
	/**
	 * The UID is text and is joined like the rest, so setting it twice with "7" and "8" yields
	 * "78" rather than the last value.
	 */
	private String companyContactListUid;
	/**
	 * Prefixes join without a separator: "00" then "1" on a new instance gives "001".
	 */
	private String iddPrefix;
	
	private String blockingPrefix;
	/**
	 * The setter for this field is declared before its getter. Order in the file has no effect on
	 * behaviour.
	 */
	private String smsGatewayDest;
	
	//IDD White List
	private String iddWhiteList;
	
	//FAX PBX
	private String efaxEmail;
	private String efaxEmailPw;
	private String efaxServerAddress;
	private String efaxStatus;
	/**
	 * efaxNumber is separate from efaxNum, and efaxEmail is separate from efaxToEmail. Each has
	 * its own setter and getter, and setting one leaves the other as it was.
	 */
	private String efaxNumber;
	/**
	 * The remaining eFax option and limit fields all use the same appending setter pattern and are
	 * never read by other code in this class.
	 */
	private String efaxPlan;
	private String efaxFwEmailLimit;
	private String efaxDcDestLimit;
	private String efaxSendOpt;
	private String efaxFaxMachineOpt;
	private String efaxBwlistOpt;
	private String efaxAutoForwardOpt;

	//VM
	private String vmStatus;
	/**
	 * This field is separate from vmStatus, and each changes only through its own setter.
	 */
	private String vmIntegrationBox;
	
	//On the Go Admin level
	private String allowSIMRing;
	/**
	 * The admin flags are text like allowBypass. Each setter joins onto its own field only, so "Y"
	 * on allowSIMRing leaves allowCallThrough null.
	 */
	private String allowCallThrough;
	private String allowPresenceMgt;
	private String allowFeatureMgt;
	
	//Notification
	private String alternativeNumber;

	//Role
	private String accountRole;

	//IDAP
	private String idapStatus;
	private String userFName;
	/**
	 * First and last name are separate fields. Nothing in the class joins them into one full name.
	 */
	private String userLName;
	
	//bizCategory
	private String bizCategory;
	
	//bwAnywhere
	private String bwAnywhere;
	
	
	// For doctor
	private String doctorDisaMode;
	/**
	 * The mode fields are independent strings, and nothing here relates doctorPabxMode to
	 * doctorDisaMode or doctorPabxPrimeNum.
	 */
	private String doctorPabxMode; 
	
	// for PABX Prime Number
	private String doctorPabxPrimeNum; 
	
	
	private String doctorPhoneBookUrl;
	
	
	/**
	 * profileId, serviceId and role are the only fields whose setters replace the value instead of
	 * joining onto it.
	 */
	private String profileId;
	private String serviceId;
	/**
	 * This field is distinct from accountRole: setRole writes here by replacement, while
	 * setAccountRole appends to accountRole.
	 */
	private String role;
	
	// Most setters append the given text to the current value instead of replacing it
	public String getSbcIpLbcTcp() {
		// String is immutable, so a caller holding the returned text cannot alter the field. A
		// later setter call builds a new joined String and leaves the one already returned as it
		// was.
		return sbcIpLbcTcp;
	}

	/**
	 * Appends to the current text, which is null at first. Two calls with "a" then "b" give "ab".
	 * No setter clears the field, so a value built up this way lasts for the life of the instance.
	 */
	public void setSbcIpLbcTcp(String sbcIpLbcTcp) {

		// The field starts null, so the first call stores the argument as it is and later calls
		// add to its end. A null argument to a set field is added as the four letters "null".
		this.sbcIpLbcTcp = this.sbcIpLbcTcp != null ? (this.sbcIpLbcTcp + sbcIpLbcTcp)
				: sbcIpLbcTcp;
		// Logs only when Constants.release is false.
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*iLBC TCP-----------" + this.sbcIpLbcTcp);
	}

	public String getSbcIpLbc() {
		return sbcIpLbc;
	}

	public void setSbcIpLbc(String sbcIpLbc) {

		// A null argument on a new instance leaves the field null, so the getter still returns
		// null. The next non-null call then stores its argument as it is.
		this.sbcIpLbc = this.sbcIpLbc != null ? (this.sbcIpLbc + sbcIpLbc)
				: sbcIpLbc;
		// The log text is built only inside this check, so in a release build no extra String is
		// joined here.
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*iLBC----------" + this.sbcIpLbc);
	}

	public String getSbcIpG711Tcp() {
		return sbcIpG711Tcp;
	}

	public void setSbcIpG711Tcp(String sbcIpG711Tcp) {

		// Each call reads the field once and writes it once, so the value after n calls is the n
		// arguments joined in call order.
		this.sbcIpG711Tcp = this.sbcIpG711Tcp != null ? (this.sbcIpG711Tcp + sbcIpG711Tcp)
				: sbcIpG711Tcp;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*G.711 TCP---------" + this.sbcIpG711Tcp);
	}

	public String getSbcIpG711() {
		return sbcIpG711;
	}

	public void setSbcIpG711(String sbcIpG711) {

		this.sbcIpG711 = this.sbcIpG711 != null ? (this.sbcIpG711 + sbcIpG711)
				: sbcIpG711;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*G.711----------" + this.sbcIpG711);
	}

	public String getEchoServer() {
		return echoServer;
	}

	/**
	 * The echo server value is appended like the others. After setEchoServer("h") on a new
	 * instance the getter returns "h".
	 */
	public void setEchoServer(String echoServer) {

		// An empty argument leaves the joined text unchanged once the field is set. "h" followed
		// by "" is still "h".
		this.echoServer = this.echoServer != null ? (this.echoServer + echoServer)
				: echoServer;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*Echo Server----------" + this.echoServer);
	}
	
	
	public String getTunalServerIP1() {
		return tunalServerIP1;
	}

	/**
	 * The parameter name differs from the field, but the rule is the same: the current text
	 * followed by the argument.
	 */
	public void setTunalServerIP1(String tunnel1) {

		// Only this field changes. Calling setTunalServerIP1 has no effect on tunalServerIP2.
		this.tunalServerIP1 = this.tunalServerIP1 != null ? (this.tunalServerIP1 + tunnel1)
				: tunnel1;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*Tunnel 1----------" + this.tunalServerIP1);
	}
	

	public String getTunalServerIP2() {
		return tunalServerIP2;
	}

	public void setTunalServerIP2(String tunnel2) {

		this.tunalServerIP2 = this.tunalServerIP2 != null ? (this.tunalServerIP2 + tunnel2)
				: tunnel2;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*Tunnel 2----------" + this.tunalServerIP2);
	}

	public String getSmsComdDest() {
		return smsComdDest;
	}

	public void setSmsComdDest(String smsComdDest) {

		// setSmsComdDest("1") then setSmsComdDest("2") gives "12". No separator is added between
		// the parts.
		this.smsComdDest = this.smsComdDest != null ? (this.smsComdDest + smsComdDest)
				: smsComdDest;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*SmsComdDest-----------" + this.smsComdDest);
	}
	
	public String getNetServerAddr() {
		return netServerAddr;
	}

	public void setNetServerAddr(String netServerAddr) {

		// The address is stored without trimming or format checks, so " host " keeps its spaces.
		this.netServerAddr = this.netServerAddr != null ? (this.netServerAddr + netServerAddr)
				: netServerAddr;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*Net Server--------" + this.netServerAddr);

	}
	
	
	public String getNetEmail() {
		return netEmail;
	}

	public void setNetEmail(String netEmail) {

		// The email text is logged in full when logging is on, while the matching password setter
		// logs only its label.
		this.netEmail = this.netEmail != null ? (this.netEmail + netEmail)
				: netEmail;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*Net Email----------" + this.netEmail);

	}
	
	public String getNetEmailPwd() {
		return netEmailPwd;
	}

	public void setNetEmailPwd(String netEmailPwd) {

		this.netEmailPwd = this.netEmailPwd != null ? (this.netEmailPwd + netEmailPwd)
				: netEmailPwd;
		// The stored password is joined like any other field. Only the log line below differs,
		// printing the label without the value.
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*Net Email Pwd----------");

	}
	
	//SBCDomain
	public String getSbcDomain() {
		return sbcDomain;
	}

	public void setSbcDomain(String sbcDomain) {

		// setSbcDomain("a.b") then setSbcDomain(".c") gives "a.b.c". No dot or other separator is
		// added, so the caller supplies any it needs.
		this.sbcDomain = this.sbcDomain != null ? (this.sbcDomain + sbcDomain)
				: sbcDomain;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*SBC domain----------" + this.sbcDomain);

	}
	
	//SIP NUmber
	public String getSipNumber() {
		return sipNumber;
	}

	/**
	 * The argument is named sipNum but is stored in sipNumber. setSipNumber("123") on a new
	 * instance gives "123".
	 */
	public void setSipNumber(String sipNum) {

		// The getter returns the whole joined text. After "123" and "456" it gives "123456", not
		// the last part alone.
		this.sipNumber = this.sipNumber != null ? (this.sipNumber + sipNum)
				: sipNum;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*SIP Numebr----------" + this.sipNumber);

	}
	

	//sip pwd
	public String getSipPwd() {
		return sipPwd;
	}

	public void setSipPwd(String sipPwd) {

		// A second call with the same password doubles it: "pw" then "pw" leaves "pwpw".
		this.sipPwd = this.sipPwd != null ? (this.sipPwd + sipPwd)
				: sipPwd;
		
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*SIP PWD----------");

	}
	
	//sip port
	public String getSipPort() {
		return sipPort;
	}

	/**
	 * The port is kept as text and joined, not added. setSipPort("5060") on a new instance gives
	 * "5060".
	 */
	public void setSipPort(String sipPort) {

		// Joining "50" and "60" gives "5060", while repeating a full "5060" after "5060" gives
		// "50605060".
		this.sipPort = this.sipPort != null ? (this.sipPort + sipPort)
				: sipPort;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*SIP PORT----------" + this.sipPort);

	}
	
	
	//allow bypass
	public String getAllowBypass() {
		return allowBypass;
	}

	/**
	 * Flags such as this one are strings, not booleans. After setAllowBypass("Y") on a new
	 * instance the getter returns "Y".
	 */
	public void setAllowBypass(String allowBypass) {

		// A later call does not overwrite an earlier flag. "N" then "Y" gives "NY", which is
		// neither of the two values.
		this.allowBypass = this.allowBypass != null ? (this.allowBypass + allowBypass)
				: allowBypass;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*ALLOWBYPASS----------" + this.allowBypass);

	}
	
	// CompanyLogoURL
	public String getCompanyLogoUrl() {
		return companyLogoUrl;
	}

	/**
	 * The argument is named url. The result is the current text followed by the argument, so on a
	 * new instance the getter returns the argument.
	 */
	public void setCompanyLogoUrl (String url) {

		// No trimming or URL checks run, so the argument is kept exactly as written.
		this.companyLogoUrl= this.companyLogoUrl != null ? (this.companyLogoUrl + url)
				: url;
		if (!Constants.release)
			Log.d("On-the-go",
				"-------------*Company Logo URL----------" + this.companyLogoUrl);

	}
	
	
	//profile parameter here
	public String getFeatureGroup() {
		return featureGroup;
	}

	public void setFeatureGroup(String featureGroup) {

		// This log block uses braces, unlike some earlier setters, but the check is the same.
		this.featureGroup = this.featureGroup != null ? (this.featureGroup + featureGroup)
				: featureGroup;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*Feature Group----------" + this.featureGroup);
		}

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {

		// Only the name field changes here; userFName and userLName keep their own values.
		this.name = this.name != null ? (this.name + name)
				: name;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*setName-----------" + this.name);
		}

	}

	public String getConference() {
		return conference;
	}

	public void setConference(String conference) {

		this.conference = this.conference != null ? (this.conference + conference)
				: conference;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*Conference----------" + this.conference);
		}

	}

	public String getInboundOutbound() {
		return inboundOutbound;
	}

	/**
	 * As in the other setters, the log line adds the field to its text, so it cannot throw.
	 */
	public void setInboundOutbound(String inboundOutbound) {

		this.inboundOutbound = this.inboundOutbound != null ? (this.inboundOutbound + inboundOutbound)
				: inboundOutbound;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*setInboundOutbound-----------" + this.inboundOutbound);
		}

	}

	public String getSoftphone() {
		return softphone;
	}

	public void setSoftphone(String softphone) {

		// A null argument after "x" gives "xnull", because Java string joining writes null as the
		// four letters n, u, l, l.
		this.softphone = this.softphone != null ? (this.softphone + softphone)
				: softphone;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*SoftPhone----------" + this.softphone);
		}

	}

	public String getRecording() {
		return recording;
	}

	public void setRecording(String recording) {

		this.recording = this.recording != null ? (this.recording + recording)
				: recording;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*setRecording----------" + this.recording);
		}

	}
	
	public String getHaveVM() {
		return haveVM;
	}

	public void setHaveVM(String haveVM) {

		// Only haveVM changes. voicemail and vmStatus are not touched.
		this.haveVM = this.haveVM != null ? (this.haveVM + haveVM)
				: haveVM;
		if(!Constants.release)
			Log.d("On-the-go",
				"-------------*Have VM---------" + this.haveVM);
	}
	
	
	public String getClickToCall() {
		return clickToCall;
	}

	public void setClickToCall(String clickToCall) {

		this.clickToCall = this.clickToCall != null ? (this.clickToCall + clickToCall)
				: clickToCall;
	
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*Click 2 Call----------" + this.clickToCall);
		}

	}

	public String getAllow3G() {
		return allow3G;
	}

	/**
	 * Like allowBypass, the value is text. setAllow3G("1") on a new instance gives "1".
	 */
	public void setAllow3G(String allow3G) {

		this.allow3G = this.allow3G != null ? (this.allow3G + allow3G)
				: allow3G;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*ALLOW 3G----------" + this.allow3G);
		}

	}
	public String getActivePhone() {
		return activePhone;
	}

	public void setActivePhone(String activePhone) {

		// setActivePhone("9") on a field already holding "1" leaves "19".
		this.activePhone = this.activePhone != null ? (this.activePhone + activePhone)
				: activePhone;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*activePhone----------" + this.activePhone);
		}

	}

	public String getAllow3GVoip() {
		return allow3GVoip;
	}

	public void setAllow3GVoip(String allow3GVoip) {

		this.allow3GVoip = this.allow3GVoip != null ? (this.allow3GVoip + allow3GVoip)
				: allow3GVoip;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*ALLOW 3G VOIP----------" + this.allow3GVoip);
		}

	}

	public String getAppVerAndroid() {
		return appVerAndroid;
	}

	public void setAppVerAndroid(String appVerAndroid) {

		// Versions join as text: "2." then "3" gives "2.3", and a second full version such as
		// "2.4" after "2.3" gives "2.32.4".
		this.appVerAndroid = this.appVerAndroid != null ? (this.appVerAndroid + appVerAndroid)
				: appVerAndroid;
		if (!Constants.release) {
			Log.d("On-the-go", "-------------*app version----------"
					+ this.appVerAndroid);
		}

	}
	
	
	public String getSLAppVerAndroid() {
		return slAppVerAndroid;
	}

	public void setSLAppVerAndroid(String slAppVerAndroid) {

		this.slAppVerAndroid = this.slAppVerAndroid != null ? (this.slAppVerAndroid + slAppVerAndroid)
				: slAppVerAndroid;
		if (!Constants.release) {
			Log.d("On-the-go", "-------------*SL app version----------"
					+ this.slAppVerAndroid);
		}

	}

	public String getAppVerIphone() {
		return appVerIphone;
	}

	public void setAppVerIphone(String appVerIphone) {

		this.appVerIphone = this.appVerIphone != null ? (this.appVerIphone + appVerIphone)
				: appVerIphone;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*App version iPhone----------"
							+ this.appVerIphone);
		}

	}
	
	//BW Anywhere
	public String getBwUsername() {
		return bwUsername;
	}

	public void setBwUsername(String bwUser) {

		// The parameter is named bwUser but joins onto bwUsername, and the full joined name is
		// logged below when logging is on.
		this.bwUsername = this.bwUsername != null ? (this.bwUsername + bwUser)
				: bwUser;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*BwUsername----------"
							+ this.bwUsername);
		}

	}
	
	public String getBwPassword() {
		return bwPassword;
	}

	public void setBwPassword(String bwPwd) {

		// The parameter is named bwPwd, and the log line below omits the value.
		this.bwPassword = this.bwPassword != null ? (this.bwPassword + bwPwd)
				: bwPwd;
		if (!Constants.release) {
			Log.d("On-the-go", "-------------*BwPassword----------");
		}

	}
	
	
//	sipAuthUser
	public String getSipAuthUser() {
		return sipAuthUser;
	}

	public void setSipAuthUser(String sipAuthUser) {

		this.sipAuthUser = this.sipAuthUser != null ? (this.sipAuthUser + sipAuthUser)
				: sipAuthUser;
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*Sip Auth User---------"
							+ this.sipAuthUser);
		}

	}
	
	public String getFixedNumber() {
		return fixedNumber;
	}

	public void setFixedNumber(String fixedNumber) {

		// The number is text, so "0" then "1" gives "01" and any leading zero is kept.
		this.fixedNumber = this.fixedNumber != null ? (this.fixedNumber + fixedNumber)
				: fixedNumber;
		if (!Constants.release) {
			Log.d("On-the-go",
					"-------------*FixedNumber----------"
							+ this.fixedNumber);
		}
		
	}		
	
	
	public String getIdd0060() {
		return idd0060;
	}

	public void setIdd0060(String idd0060) {

		// The setter joins onto this field only and leaves cnd0060 unchanged.
		this.idd0060 = this.idd0060 != null ? (this.idd0060 + idd0060)
				: idd0060;
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*setIdd0060----------" + this.idd0060);
		}

	}	
	
	public String getCnd0060() {
		return cnd0060;
	}

	public void setCnd0060(String cnd0060) {

		this.cnd0060 = this.cnd0060 != null ? (this.cnd0060 + cnd0060)
				: cnd0060;
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*setCnd0060----------" + this.cnd0060);
		}

	}	
	
	public String getCompanyDN() {
		return companyDN;
	}

	public void setCompanyDN(String companyDN) {

		this.companyDN = this.companyDN != null ? (this.companyDN + companyDN)
				: companyDN;
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*setCompanyDN----------" + this.companyDN);
		}

	}	
	
	

	
	
	public String getMustChange() {
		return mustChange;
	}

	/**
	 * The status-like fields are appended to in the same way. Each further call lengthens the
	 * text, e.g. "N" then "Y" on a new instance gives "NY".
	 */
	public void setMustChange(String mustChange) {

		this.mustChange = this.mustChange != null ? (this.mustChange + mustChange)
				: mustChange;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*Must Change---------" + this.mustChange);
		}

	}	
	
	
	public String getIddStatus() {
		return iddStatus;
	}

	public void setIddStatus(String iddStatus) {

		this.iddStatus = this.iddStatus != null ? (this.iddStatus + iddStatus)
				: iddStatus;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*idd status---------" + this.iddStatus);
		}

	}	
	
	public String getVoicemail() {
		return voicemail;
	}

	public void setVoicemail(String voicemail) {

		// This appends rather than replaces, so the getter reflects every call made so far.
		this.voicemail = this.voicemail != null ? (this.voicemail + voicemail)
				: voicemail;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setVoicemail---------" + this.voicemail);
		}

	}	
	
	public String getIntlProfile() {
		return intlProfile;
	}

	public void setIntlProfile(String intlProfile) {

		this.intlProfile = this.intlProfile != null ? (this.intlProfile + intlProfile)
				: intlProfile;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setIntlProfile---------" + this.intlProfile);
		}

	}	
	
	
	public String getLocalProfile() {
		return localProfile;
	}

	public void setLocalProfile(String localProfile) {

		this.localProfile = this.localProfile != null ? (this.localProfile + localProfile)
				: localProfile;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setLocalProfile---------" + this.localProfile);
		}

	}	
	
	
	public String getAllowSMSCallBack() {
		return allowSMSCallBack;
	}

	public void setAllowSMSCallBack(String allowSMSCallBack) {

		this.allowSMSCallBack = this.allowSMSCallBack != null ? (this.allowSMSCallBack + allowSMSCallBack)
				: allowSMSCallBack;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setAllowSMSCallBack---------" + this.allowSMSCallBack);
		}

	}	
	
	
	public String getForceDefineMobileNumber() {
		return ForceDefineMobileNumber;
	}

	public void setForceDefineMobileNumber(String ForceDefineMobileNumber) {

		// The parameter has the same name as the field, so the this. prefix is what selects the
		// field. Without it, the assignment would only write the parameter back to itself.
		this.ForceDefineMobileNumber = this.ForceDefineMobileNumber != null ? (this.ForceDefineMobileNumber + ForceDefineMobileNumber)
				: ForceDefineMobileNumber;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setForceDefineMobileNumber---------" + this.ForceDefineMobileNumber);
		}

	}	
	
	
	public String getPredefinedMobileNumber() {
		return PredefinedMobileNumber;
	}

	public void setPredefinedMobileNumber(String PredefinedMobileNumber) {

		this.PredefinedMobileNumber = this.PredefinedMobileNumber != null ? (this.PredefinedMobileNumber + PredefinedMobileNumber)
				: PredefinedMobileNumber;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setPredefinedMobileNumber---------" + this.PredefinedMobileNumber);
		}

	}	
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {

		// setStatus("A") then setStatus("B") gives "AB". No earlier value is dropped.
		this.status = this.status != null ? (this.status + status)
				: status;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*status---------" + this.status);
		}

	}	
	
	
	public String getEfaxNum() {
		return efaxNum;
	}

	public void setEfaxNum(String efaxNum) {

		this.efaxNum = this.efaxNum != null ? (this.efaxNum + efaxNum)
				: efaxNum;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setEfaxNum---------" + this.efaxNum);
		}

	}	
	
	// eFaxToEmail
	public String getEfaxToEmail() {
		return efaxToEmail;
	}

	public void setEfaxToEmail(String efaxToEmail) {

		this.efaxToEmail = this.efaxToEmail != null ? (this.efaxToEmail + efaxToEmail)
				: efaxToEmail;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setEfaxToEmail---------" + this.efaxToEmail);
		}

	}	
	
	
	public String getEfaxClass() {
		return efaxClass;
	}

	public void setEfaxClass(String efaxClass) {

		this.efaxClass = this.efaxClass != null ? (this.efaxClass + efaxClass)
				: efaxClass;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setEfaxClass---------" + this.efaxClass);
		}

	}	
	
	
	//UDID
	public String getUDID() {
		return UDID;
	}

	public void setUDID(String UDID) {

		// A null argument leaves a null field null. A later non-null call then stores its argument
		// as it is.
		this.UDID = this.UDID != null ? (this.UDID + UDID)
				: UDID;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setUDID---------" + this.UDID);
		}

	}	

	
//	CONTACT Setter_Getter
	
	//personalContactList
	public String getPersonalContactList() {
		return personalContactList;
	}

	/**
	 * The contact list value is joined to the current text as is. No separator is inserted
	 * between repeated calls.
	 */
	public void setPersonalContactList(String personalContactList) {

		this.personalContactList = this.personalContactList != null ? (this.personalContactList + personalContactList)
				: personalContactList;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setPersonalContactList---------" + this.personalContactList);
		}

	}	
	
	
	//companyContactListUid
	public String getCompanyContactListUid() {
		return companyContactListUid;
	}

	public void setCompanyContactListUid(String companyContactListUid) {

		this.companyContactListUid = this.companyContactListUid != null ? (this.companyContactListUid + companyContactListUid)
				: companyContactListUid;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setCompanyContactListUid---------" + this.companyContactListUid);
		}

	}
	
	
	//idd Prefix
	public String getIddPrefix() {
		return iddPrefix;
	}

	public void setIddPrefix(String iddPrefix) {

		// Only iddPrefix changes; blockingPrefix and iddWhiteList stay as they were.
		this.iddPrefix = this.iddPrefix != null ? (this.iddPrefix + iddPrefix)
				: iddPrefix;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*idd Prefix---------" + this.iddPrefix);
		}

	}	
	

	//blockingPrefix
	public String getBlockingPrefix() {
		return blockingPrefix;
	}

	public void setBlockingPrefix(String blockingPrefix) {

		// The log label reads "Block List" but prints this prefix field.
		this.blockingPrefix = this.blockingPrefix != null ? (this.blockingPrefix + blockingPrefix)
				: blockingPrefix;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*Block List---------" + this.blockingPrefix);
		}

	}	
	
	
	//smsGatewayDest
	public void setSmsGatewayDest(String smsGatewayDest) {

		// This joins onto smsGatewayDest only; smsComdDest is not touched.
		this.smsGatewayDest = this.smsGatewayDest != null ? (this.smsGatewayDest + smsGatewayDest)
				: smsGatewayDest;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*setSmsGatewayDest---------" + this.smsGatewayDest);
		}

	}
	
	public String getSmsGatewayDest() {
		return smsGatewayDest;
	}


	/**
	 * The method names use "IDD" in capitals while the field is iddWhiteList.
	 */
	public void setIDDWhiteList( String iddWhiteList) {

		// The list is joined as text, so "1,2" then "3" gives "1,23". The caller supplies any
		// separator.
		this.iddWhiteList = this.iddWhiteList != null ? (this.iddWhiteList + iddWhiteList)
				: iddWhiteList;
		
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*IDD White List---------" + this.iddWhiteList);
		}

	}
	
	public String getIDDWhiteList() {
		return iddWhiteList;
	}

	

	/*********************************************************
	 * FAX PBX
	 */
	public String getEfaxEmail() {
		return efaxEmail;
	}

	public void setEfaxEmail(String efaxEmail) {


		// This writes efaxEmail and leaves efaxToEmail as it was.
		this.efaxEmail = this.efaxEmail != null ? (this.efaxEmail + efaxEmail)
				: efaxEmail;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Email---------" + this.efaxEmail);
		}
		

	}
	
	
	public String getEfaxEmailPw() {
		return efaxEmailPw;
	}

	public void setEfaxEmailPw(String efaxEmailPw) {


		this.efaxEmailPw = this.efaxEmailPw != null ? (this.efaxEmailPw + efaxEmailPw)
				: efaxEmailPw;
		
		// Only the label is logged, so the fax email password stays out of the debug log.
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Email Password---------");
		}
		

	}
	
	public String getEfaxServerAddress() {
		return efaxServerAddress;
	}

	public void setEfaxServerAddress(String efaxServerAddress) {


		this.efaxServerAddress = this.efaxServerAddress != null ? (this.efaxServerAddress + efaxServerAddress)
				: efaxServerAddress;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Server Address---------" + this.efaxServerAddress);
		}
		

	}
	
	public String getEfaxStatus() {
		return efaxStatus;
	}

	public void setEfaxStatus(String efaxStatus) {


		this.efaxStatus = this.efaxStatus != null ? (this.efaxStatus + efaxStatus)
				: efaxStatus;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Status---------" + this.efaxStatus);
		}
		

	}
	
	public String getEfaxNumber() {
		return efaxNumber;
	}

	public void setEfaxNumber(String efaxNumber) {


		// efaxNumber("5") on a new instance gives "5", while getEfaxNum() still returns null.
		this.efaxNumber = this.efaxNumber != null ? (this.efaxNumber + efaxNumber)
				: efaxNumber;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Number---------" + this.efaxNumber);
		}
		

	}
	
	public String getEfaxPlan() {
		return efaxPlan;
	}

	public void setEfaxPlan(String efaxPlan) {


		this.efaxPlan = this.efaxPlan != null ? (this.efaxPlan + efaxPlan)
				: efaxPlan;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Plan---------" + this.efaxPlan);
		}
		

	}
	
	public String getEfaxFwEmailLimit() {
		return efaxFwEmailLimit;
	}

	public void setEfaxFwEmailLimit(String efaxFwEmailLimit) {


		// Limits are joined as text, not added: "10" then "5" gives "105", not 15.
		this.efaxFwEmailLimit = this.efaxFwEmailLimit != null ? (this.efaxFwEmailLimit + efaxFwEmailLimit)
				: efaxFwEmailLimit;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Fw Email Limit---------" + this.efaxFwEmailLimit);
		}
		

	}
	
	public String getEfaxDcDestLimit() {
		return efaxDcDestLimit;
	}

	public void setEfaxDcDestLimit(String efaxDcDestLimit) {


		// The same text rule as the forward limit applies: "2" then "3" yields "23".
		this.efaxDcDestLimit = this.efaxDcDestLimit != null ? (this.efaxDcDestLimit + efaxDcDestLimit)
				: efaxDcDestLimit;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Dc Dest Limit---------" + this.efaxDcDestLimit);
		}
		
	}
	
	public String getEfaxSendOpt() {
		return efaxSendOpt;
	}

	public void setEfaxSendOpt(String efaxSendOpt) {


		this.efaxSendOpt = this.efaxSendOpt != null ? (this.efaxSendOpt + efaxSendOpt)
				: efaxSendOpt;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Send Opt---------" + this.efaxSendOpt);
		}
		
	}
	
	public String getEfaxFaxMachineOpt() {
		return efaxFaxMachineOpt;
	}

	public void setEfaxFaxMachineOpt(String efaxFaxMachineOpt) {


		this.efaxFaxMachineOpt = this.efaxFaxMachineOpt != null ? (this.efaxFaxMachineOpt + efaxFaxMachineOpt)
				: efaxFaxMachineOpt;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Fax Machine Opt---------" + this.efaxFaxMachineOpt);
		}
		
	}
	
	public String getEfaxBwlistOpt() {
		return efaxBwlistOpt;
	}

	public void setEfaxBwlistOpt(String efaxBwlistOpt) {


		this.efaxBwlistOpt = this.efaxBwlistOpt != null ? (this.efaxBwlistOpt + efaxBwlistOpt)
				: efaxBwlistOpt;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax BW List Opt---------" + this.efaxBwlistOpt);
		}
		
	}
	
	public String getEfaxAutoForwardOpt() {
		return efaxAutoForwardOpt;
	}

	public void setEfaxAutoForwardOpt(String efaxAutoForwardOpt) {


		this.efaxAutoForwardOpt = this.efaxAutoForwardOpt != null ? (this.efaxAutoForwardOpt + efaxAutoForwardOpt)
				: efaxAutoForwardOpt;
		
		if (!Constants.release){
			Log.d("On-the-go",
					"-------------*eFax Auto Forward Opt---------" + this.efaxAutoForwardOpt);
		}
		
	}
	 
	
	//VM
		public String getVmStatus() {
			return vmStatus;
		}

		public void setVmStatus(String vmStatus) {
			// This setter has no blank line before the assignment, but it follows the same
			// null-or-join rule as the rest.
			this.vmStatus = this.vmStatus != null ? (this.vmStatus + vmStatus)
					: vmStatus;
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*VM Status---------" + this.vmStatus);
		}
			
		}
		
		public String getVmIntegrationBox() {
			return vmIntegrationBox;
		}

		public void setVmIntegrationBox(String vmIntegrationBox) {
			this.vmIntegrationBox = this.vmIntegrationBox != null ? (this.vmIntegrationBox + vmIntegrationBox)
					: vmIntegrationBox;
					
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*VM Integration Box---------" + this.vmIntegrationBox);
		}
			
		}

		//On The GO ADMIN
		public String getAllowSIMRing() {
			return allowSIMRing;
		}

		public void setAllowSIMRing(String allowSIMRing) {
			
			// "Y" then "Y" gives "YY", so a repeated flag grows rather than staying "Y".
			this.allowSIMRing = this.allowSIMRing != null ? (this.allowSIMRing + allowSIMRing)
					: allowSIMRing;
					
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*Allow SIM Ring---------" + this.allowSIMRing);
		}
			
		}
		
	
		public String getAllowCallThrough() {
			return allowCallThrough;
		}

		public void setAllowCallThrough(String allowCallThrough) {
			
			this.allowCallThrough = this.allowCallThrough != null ? (this.allowCallThrough + allowCallThrough)
					: allowCallThrough;
					
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*Allow Call Through---------" + this.allowCallThrough);
		}
			
		}

		public String getAllowPresenceMgt() {
			return allowPresenceMgt;
		}

		public void setAllowPresenceMgt(String allowPresenceMgt) {
			
			this.allowPresenceMgt = this.allowPresenceMgt != null ? (this.allowPresenceMgt + allowPresenceMgt)
					: allowPresenceMgt;
					
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*Allow Presence Mgnt---------" + this.allowPresenceMgt);
		}
			
		}
		
		public String getAllowFeatureMgt() {
			return allowFeatureMgt;
		}

		public void setAllowFeatureMgt(String allowFeatureMgt) {
			
			this.allowFeatureMgt = this.allowFeatureMgt != null ? (this.allowFeatureMgt + allowFeatureMgt)
					: allowFeatureMgt;
					
			if (!Constants.release){
				Log.d("On-the-go",
						"-------------*Allow Feat Mgnt---------" + this.allowFeatureMgt);
		}
			
		}
		
		
		// Notification
		public String getAlternativeNumber() {
			return alternativeNumber;
		}

		public void setAlternativeNumber(String alternativeNumber) {

			// The number is joined onto any earlier one without a separator.
			this.alternativeNumber = this.alternativeNumber != null ? (this.alternativeNumber + alternativeNumber)
					: alternativeNumber;
					
					if (!Constants.release){
					Log.d("On-the-go",
							"-------------*Alternative Number---------" + this.alternativeNumber);
			}

		}
		
		
		
	// Role
	public String getAccountRole() {
			return accountRole;
		}

		/**
		 * The parameter is named role, but it is added to accountRole, not to the role field.
		 * setAccountRole("A") on a new instance gives "A" and leaves getRole() unchanged.
		 */
		public void setAccountRole(String role) {

			this.accountRole = this.accountRole != null ? (this.accountRole + role)
					: role;
					
					if (!Constants.release){
					Log.d("On-the-go",
							"-------------*Role---------" + this.accountRole);
			}

		}
		
		
		public String getIdapStatus() {
				return idapStatus;
			}

			public void setIdapStatus(String idapStatus) {

				// Only idapStatus changes. The user name fields are set through their own setters.
				this.idapStatus = this.idapStatus != null ? (this.idapStatus + idapStatus)
						: idapStatus;
						
						if (!Constants.release){
						Log.d("On-the-go",
								"-------------*IDAPStatus---------" + this.idapStatus);
				}

			}
			
			//userFName
			public String getUserFName() {
				return userFName;
			}

			public void setUserFName(String userFName) {

				this.userFName = this.userFName != null ? (this.userFName + userFName)
						: userFName;
						
						if (!Constants.release){
						Log.d("On-the-go",
								"-------------*userFName---------" + this.userFName);
				}

			}
			
			
			//userLName
			public String getUserLName() {
				return userLName;
			}

			public void setUserLName(String userLName) {

				this.userLName = this.userLName != null ? (this.userLName + userLName)
						: userLName;
						
						if (!Constants.release){
						Log.d("On-the-go",
								"-------------*userLName---------" + this.userLName);
				}

			}
			
			
			
			//bizCategory
			public String getBizCategory() {
				return bizCategory;
			}

			public void setBizCategory(String bizCategory) {

				this.bizCategory = this.bizCategory != null ? (this.bizCategory + bizCategory)
						: bizCategory;
						
						if (!Constants.release){
						Log.d("On-the-go",
								"-------------*bizCategory---------" + this.bizCategory);
				}

			}
			
			

			//bwAnywhere
			public String getBwAnywherey() {
				// This getter for bwAnywhere is named getBwAnywherey, with a trailing y, while the
				// setter is setBwAnywhere. Callers must use these exact names.
				return bwAnywhere;
			}

			public void setBwAnywhere(String bwAnywhere) {

				this.bwAnywhere = this.bwAnywhere != null ? (this.bwAnywhere + bwAnywhere)
						: bwAnywhere;
						
						if (!Constants.release){
						Log.d("On-the-go",
								"-------------*bwAnywhere---------" + this.bwAnywhere);
				}

			}
			
				
		// For doctor
		//doctorDisaMode
		public String getDoctorDisaMode() {
					return doctorDisaMode;
				}

				public void setDoctorDisaMode(String doctorDisaMode) {

					this.doctorDisaMode = this.doctorDisaMode != null ? (this.doctorDisaMode + doctorDisaMode)
							: doctorDisaMode;
							
					if (!Constants.release){
						Log.d("On-the-go",
								"-------------*doctorDisaMode---------" + this.doctorDisaMode);
					}

				}
				
		//doctorPabxMode
				public String getDoctorPabxMode() {
							return doctorPabxMode;
						}

						public void setDoctorPabxMode(String doctorPabxMode) {

							this.doctorPabxMode = this.doctorPabxMode != null ? (this.doctorPabxMode + doctorPabxMode)
									: doctorPabxMode;
									
							if (!Constants.release){
								Log.d("On-the-go",
										"-------------*doctorPabxMode---------" + this.doctorPabxMode);
							}

						}				
		
				
		//doctorPabxPrimeNum
				public String getDoctorPabxPrimeNum() {
							return doctorPabxPrimeNum;
						}

						public void setDoctorPabxPrimeNum(String doctorPabxPrimeNum) {

							// The value is text, so "1" then "2" gives "12" rather than a sum.
							this.doctorPabxPrimeNum = this.doctorPabxPrimeNum != null ? (this.doctorPabxPrimeNum + doctorPabxPrimeNum)
									: doctorPabxPrimeNum;
									
							if (!Constants.release){
								Log.d("On-the-go",
										"-------------*doctorPabxPrimeNum---------" + this.doctorPabxPrimeNum);
							}

						}
				
		//doctorPhoneBookUrl
						public String getDoctorPhoneBookUrl() {
									return doctorPhoneBookUrl;
								}

								public void setDoctorPhoneBookUrl(String doctorPhoneBookUrl) {

									// The URL is stored as given, with no checks on its form.
									this.doctorPhoneBookUrl = this.doctorPhoneBookUrl != null ? (this.doctorPhoneBookUrl + doctorPhoneBookUrl)
											: doctorPhoneBookUrl;
											
									if (!Constants.release){
										Log.d("On-the-go",
												"-------------*doctorPhoneBookUrl---------" + this.doctorPhoneBookUrl);
									}

								}						
		
							
		//profileId
						public String getProfileId() {
									return profileId;
								}

								public void setProfileId(String profileId) {

									// This assigns directly: setProfileId("a") then
									// setProfileId("b") gives "b", and setProfileId(null) returns
									// the field to null.
									this.profileId =  profileId;
											
									if (!Constants.release){
										Log.d("On-the-go",
												"-------------*profileId---------" + this.profileId);
									}

								}						
		//serviceId
								public String getServiceId() {
											return serviceId;
										}

										/**
										 * Replaces rather than appends. Before any call,
										 * getServiceId() returns null.
										 */
										public void setServiceId(String serviceId) {

											// A null argument clears the field, which none of the
											// appending setters can do.
											this.serviceId =  serviceId;
													
											if (!Constants.release){
												Log.d("On-the-go",
														"-------------*serviceId---------" + this.serviceId);
											}

										}		
		
										//role
										public String getRole() {
													return role;
												}

										public void setRole(String role) {

													// This replaces the value, so "A" then "B" gives
													// "B". accountRole keeps whatever setAccountRole
													// last built.
													this.role =  role;
															
													if (!Constants.release){
														Log.d("On-the-go",
																"-------------*role---------" + this.role);
													}

												}		

}
