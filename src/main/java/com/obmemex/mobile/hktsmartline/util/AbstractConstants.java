package com.obmemex.mobile.hktsmartline.util;

import com.obmemex.mobile.hktsmartline.BuildConfig;

/**
 * The constants that the whole app reads through Constants (which extends this class): build
 * switches, preference key names and every server address.
 *
 * All server addresses come from here. The system property "smartline.server" (a base URL such as
 * https://127.0.0.1:8443) points every service at that one server; unset, as on a phone, each
 * service keeps its own host.
 */
public class AbstractConstants {

	/** Logging is off in a release build. */
	public static final boolean release = !BuildConfig.DEBUG;

	/** The in-call screen looks up its call list views only in this mode, and uses them always. */
	public static final boolean debugConferenceCall = true;
	/** Multiple devices: new-call push registration with XSI, labelled by the BroadWorks user instead of the Android ID. */
	public static final boolean debugMultiDevicesLabel = true;
	public static final boolean multiLanguage = true;
	public static final boolean useWhiteList = true;
	public static final boolean useWhiteLabel = true;
	public static final boolean useIddCallMinsCounter = true;
	/** When true, UserProfile returns a fixed SBC address for TCP. */
	public static final boolean use_tcp = false;

	/** Preference keys. */
	public static final String sessionid = "sessionid";
	public static final String routeDomain = "routeDomain";
	public static final String getMobileNumberAPI = "getMobileNumberAPI";

	/** An encoded "#", appended to the USSD call-forward codes. */
	public static final String ussdHash = "%23";

	/** The MetaSwitch call-forward data type of the current request; set by its callers. */
	public static String metaswitchCF;

	/** The service name sent with every platform request. */
	public static final String API_SERVICENAME = "OnTheGo";

	/** Result of a BroadWorks XSP request: done, failed, or refused with HTTP 401. */
	public enum XSPStatusEnum { TRUE, FALSE, E401 }

	/** The one server that replaces every host below, or null. */
	public static final String SERVER = System.getProperty("smartline.server");

	/** The given host, or SERVER when it is set. */
	public static String host(String own) {
		return SERVER == null ? own : SERVER;
	}

	/** The iFMC platform. */
	public static final String IFMC_HOST = host("https://ifmc.telco.example");
	/** BroadWorks XSP/XSI. */
	public static final String XSP_HOST = host("https://xsp.carrier.example");
	/** The MetaSwitch CommPortal. */
	public static final String COMMPORTAL_HOST = host("https://portal.ucservice.example");
	/** The XSI gateway of the QR-code (flexible seating) login. */
	public static final String QRCODE_XSI_HOST = host("https://voice-gateway.example");
	/** The eFax API. */
	public static final String EFAX_HOST = host("https://fax-service.example");
	/** The user-guide documents. */
	public static final String DOCS_HOST = host("https://docs.example");

	/** The Retrofit base of the platform; its endpoints are absolute paths. */
	public static final String BASE_API_URL = IFMC_HOST + "/";

	private static final String IFMC_SERVLET = IFMC_HOST + "/ifmcServices_v2/ifmcServlet?action=";

	public static final String URL_LOGIN = IFMC_SERVLET + "reqLogin4";
	public static final String URL_RETRIEVE_USER_PROFILE = IFMC_SERVLET + "retrieveUserProfile";
	public static final String URL_RETRIEVE_USER_PROFILE5 = IFMC_SERVLET + "retrieveUserProfile5";
	public static final String URL_CHANGE_USER_PASSWORD = IFMC_SERVLET + "changeUserPassword";
	public static final String URL_CLICK_TO_CALL = IFMC_SERVLET + "clickToCall";
	public static final String URL_DIAL = IFMC_SERVLET + "dial";
	public static final String URL_HOLD = IFMC_SERVLET + "hold";
	public static final String URL_TALK = IFMC_SERVLET + "talk";
	public static final String URL_DROP = IFMC_SERVLET + "drop";
	public static final String URL_CONF_START = IFMC_SERVLET + "confStart";
	public static final String URL_CONF_HOLD = IFMC_SERVLET + "confHold";
	public static final String URL_CONF_TALK = IFMC_SERVLET + "confTalk";
	public static final String URL_CONF_DROP = IFMC_SERVLET + "confDrop";
	public static final String URL_CONF_DROP_PART = IFMC_SERVLET + "confDropPart";
	public static final String URL_CONF_ADD_PART = IFMC_SERVLET + "confAddPart";
	public static final String URL_CALL_FORWARDING = IFMC_SERVLET + "callForwarding";
	public static final String URL_ACTIVATE_LINE_FEATURE = IFMC_SERVLET + "activateLineFeature";
	public static final String URL_DEACTIVATE_LINE_FEATURE = IFMC_SERVLET + "deactivateLineFeature";
	public static final String URL_QUERY_LINE_FEATURE = IFMC_SERVLET + "queryLineFeature";
	public static final String URL_SET_FEATURE_GROUP = IFMC_SERVLET + "setFeatureGroup";
	public static final String URL_SHARED_CALL_APPEARANCE = IFMC_SERVLET + "sharedCallAppearance";
	public static final String URL_SIM_RING_PERSONAL_MODIFY_WHITELIST = IFMC_SERVLET + "simRingPersonalModifyWhitelist";
	public static final String URL_SIM_RING_PERSONAL_MODIFY_CRITERIA = IFMC_SERVLET + "simRingPersonalModifyCriteria";
	public static final String URL_SIM_RING_PERSONAL_DELETE_CRITERIA = IFMC_SERVLET + "simRingPersonalDeleteCriteria";
	public static final String URL_SET_CS_BIZ_CAT = IFMC_SERVLET + "setCsBizCat";
	public static final String URL_USER_ADD_ALIAS_LIST = IFMC_SERVLET + "userAddAliasList";
	public static final String URL_USER_MODIFY_VOICE_MGNT = IFMC_SERVLET + "userModifyVoiceMgnt";
	public static final String URL_SET_MOBILE_NUMBER = IFMC_SERVLET + "setMobileNumber";
	public static final String URL_GET_MOBILE_NUMBER = IFMC_SERVLET + "getMobileNumber";
	public static final String URL_USER_CALL_PROCESSING_MODIFY_POLICY = IFMC_SERVLET + "userCallProcessingModifyPolicy";
	public static final String URL_SET_BW_PASSWORD = IFMC_SERVLET + "setBwPassword";
	public static final String URL_GET_USER_REQUEST = IFMC_SERVLET + "getUserRequest";
	public static final String URL_MODIFY_USER_LANGUAGE_REQUEST = IFMC_SERVLET + "modifyUserLanguageRequest";
	public static final String URL_FORGET_PASSWORD = IFMC_SERVLET + "forgetPassword";
	public static final String URL_GET_USER_VOICE_MANAGEMTN_REQUEST = IFMC_SERVLET + "getUserVoiceManagementRequest";
	public static final String URL_SET_IDAP_STATUS = IFMC_SERVLET + "setIdapStatus";
	public static final String URL_SET_BW_ANYWHERE = IFMC_SERVLET + "setBwAnywhere";
	public static final String URL_CHECK_MOBILE_PROXY = IFMC_SERVLET + "checkMobileProxy";
	public static final String URL_GET_COMPANY_PHONE_BOOK = IFMC_SERVLET + "getCompanyPhoneBook";
	public static final String URL_GET_CALL_MINS = IFMC_SERVLET + "getCallMins";
	public static final String URL_UPDATE_USER_PROFILE = IFMC_SERVLET + "updateUserProfile";
	public static final String URL_ACTIVE_DEACTIVE_PROFILE = IFMC_SERVLET + "activeDeactiveProfile";
	public static final String URL_MODIFY_SIP_CREDENTIALS = IFMC_SERVLET + "modifySipCredentials";
	public static final String URL_QUERY_MOBILE_SERVICE = IFMC_SERVLET + "queryMobileService";

	/** Endpoints on BASE_API_URL. */
	public static final String METASWITCH_GET_PROFILE_ENDPOINT = "/ifmcServices_v2/ifmcServlet?action=metaswitchGetProfile";
	public static final String METASWITCH_GET_PROFILE_LOGINID_ENDPOINT = "/ifmcServices_v2/ifmcServlet?action=metaswitchGetProfileLoginId";
	public static final String METASWITCH_PROFILE_UPDATE = "/ifmcServices_v2/ifmcServlet?action=metaswitchProfileUpdate";

	/** eFax API URLs. */
	public static final String URL_EFAX_SETTING_GET_PROFILE = EFAX_HOST + "/efax/setting/profile";
	public static final String URL_EFAX_SETTING_AUTO_FORWARD_PATH = EFAX_HOST + "/efax/setting/autoforward";
	public static final String URL_EFAX_BLACKLIST = EFAX_HOST + "/efax/blacklist";
}
