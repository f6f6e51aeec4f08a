/*
 * Static gateway from the app to its back-end web services: each method packs its arguments into
 * string maps, sends a request, and turns the XML or text reply into a model object or a callback.
 * Synchronous methods fill a HashMap of form fields and create a model object. They wrap that
 * object in a matching XMLContentHandler, pass both to
 * HttpAndHttpsUtils.sendRequestAndProcessXmlResult, and return the same object. Asynchronous
 * methods describe the request with BaseUrl, EndPoint and HTTP entries, plus optional Header, Body
 * or FileName entries, and run it through APIController or ApiFileController. Replies arrive
 * through ApiCallback, and parseXml decodes XML bodies. State is shared through the
 * SharedPreferences file named after the package: updateUserProfileDM writes profile fields there,
 * and metaSwitchGetSessionId stores the session id and route domain that every session-path method
 * reads, so that login must succeed before those calls.
 */
package com.obmemex.mobile.hktsmartline.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.model.ActiveOrDeactiveResult;
import com.obmemex.mobile.hktsmartline.model.CallMinsInfo;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.CompanyPhoneBookXmlResult;
import com.obmemex.mobile.hktsmartline.model.ConferenceInfo;
import com.obmemex.mobile.hktsmartline.model.GetFMIGatewayRequest;
import com.obmemex.mobile.hktsmartline.model.GetMobileNumberRequest;
import com.obmemex.mobile.hktsmartline.model.GetUserRequest;
import com.obmemex.mobile.hktsmartline.model.LoginInfo;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.QrcodeInfo;
import com.obmemex.mobile.hktsmartline.model.QueryMobileService;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.model.UserVoiceManagementRequest;
import com.obmemex.mobile.hktsmartline.model.XsiCallLogsXmlResult;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;
import com.obmemex.mobile.hktsmartline.util.HttpAndHttpsUtils;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.ActiveOrDeactiveXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.CallMinsXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.CommonXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.ConferenceXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.GetFMIGatewayRequestXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.GetMobileNumberXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.GetUserRequestXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.LineFeatureXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.LoginXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.ModifySipCredentialsXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.QrCodeInfoXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.QueryMobileServiceXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.UserProfileXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.UserVoiceManagementRequestXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.XMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.XsiCallLogsXMLContentHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.ResponseBody;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import static android.content.Context.MODE_PRIVATE;

/**
 * The class has no fields and only static methods, so calls share nothing in memory; values
 * carried from one call to another go through SharedPreferences or DataManipulate.
 */
public class PlatformAPI {
  /**
   * Sends an automatic login (loginType "auto") to Constants.URL_LOGIN and returns the LoginInfo
   * that LoginXMLContentHandler fills from the XML reply. loginID and pw travel twice: once as
   * form fields and once as the separate credential arguments of sendRequestAndProcessXmlResult. A
   * fresh LoginInfo is made per call, so the returned object holds only what the handler set
   * during this request.
   */
  public static LoginInfo autoLoginSmartLine(String loginID, String pw, String devicePIN){
    // Every request in this class starts from a new map, so no field leaks from one call into
    // another.
    HashMap<String, String> params = new HashMap<>();
    params.put("loginID", loginID);
    params.put("pw", pw);
    // A null PIN is sent as the literal text "NULL" instead of leaving the field out, so the login
    // form always carries a devicePIN field; an empty string is sent unchanged.
    if(devicePIN == null){
      params.put("devicePIN", "NULL");
    }else{
      params.put("devicePIN", devicePIN);
    }
    // loginType is the only field that separates this request from manualLoginSmartLine apart from
    // the device fields; that method sends "manu" here.
    params.put("loginType", "auto");
    params.put("serviceName", Constants.API_SERVICENAME);
    LoginInfo loginInfo = new LoginInfo();
    XMLContentHandler xmlContentHandler = new LoginXMLContentHandler(loginInfo);
    // The handler writes into loginInfo while the reply is parsed, which is why the method can
    // return loginInfo right after this call without reading any return value.
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_LOGIN, loginID, pw, xmlContentHandler);
    return loginInfo;
  }

  /**
   * Manual login: same endpoint, handler and PIN rule as autoLoginSmartLine, but loginType "manu"
   * and four more fields describing the device (model, os, IMEI, version).
   */
  public static LoginInfo manualLoginSmartLine(Context ctx, String loginID, String pw, String devicePIN, String model, String os, String imei, String version){
    HashMap<String, String> params = new HashMap<>();
    params.put("loginID", loginID);
    params.put("pw", pw);
    if(devicePIN == null){
      params.put("devicePIN", "NULL");
    }else{
      params.put("devicePIN", devicePIN);
    }
    params.put("loginType", "manu");
    params.put("model", model);
    params.put("os", os);
    // The form key is the upper-case IMEI; newManualLoginSmartLine and both
    // getMetaSwitchUserPorfile methods use the same spelling.
    params.put("IMEI", imei);
    params.put("version", version);
    params.put("serviceName", Constants.API_SERVICENAME);

    // Debug output runs only when Constants.release is false; the log line lists the device fields
    // but not pw.
    if (!Constants.release)
      Log.d("On-the-go", "Using API - manualLoginSmartLine(w/ ServiceName) - loginID: " + loginID  + ", devicePIN: " + devicePIN + ", model: " + model + ", os: " + os + ", IMEI: " + imei + ", version: " + version);

    LoginInfo loginInfo = new LoginInfo();
    XMLContentHandler xmlContentHandler = new LoginXMLContentHandler(loginInfo);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_LOGIN, loginID, pw, xmlContentHandler);
    return loginInfo;
  }

  /**
   * Fetches the profile from URL_RETRIEVE_USER_PROFILE with type "auto" and returns the
   * UserProfile filled by UserProfileXMLContentHandler. Unlike the WithRetrvProfile5 variants it
   * stores nothing locally, and it sends devicePIN as given, without mapping null to "NULL".
   */
  public static UserProfile autoRetrieveUserProfileSmartLine(String profileID, String userID, String pw, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("type", "auto");
    params.put("devicePIN",devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);

    if (!Constants.release)
      Log.d("On-the-go", "Using API - autoRetrieveUserProfileSmartLine(w/ ServiceName)");

    UserProfile userProfile = new UserProfile();
    XMLContentHandler xmlContentHandler = new UserProfileXMLContentHandler(userProfile);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_RETRIEVE_USER_PROFILE, userID, pw, xmlContentHandler);
    return userProfile;
  }

  /**
   * Manual (type "manu") profile fetch against URL_RETRIEVE_USER_PROFILE5. The only local write is
   * the bwPassword, made through DataManipulate and only on result code "0"; every other profile
   * value stays in the returned object for the caller to use.
   */
  public static UserProfile manualRetrieveUserProfileSmartLineWithRetrvProfile5(Context context, String profileID, String userID, String pw, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("type", "manu");
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release)
      Logger.d("Using API - manualRetrieveUserProfileSmartLineWithRetrvProfile5" + "\n" +
          "profileID: " + profileID + "\n" +
          "userID: " + userID + "\n" +
          "type: manu" + "\n" +
          "devicePIN: " + devicePIN + "\n" +
          "serviceName: " + Constants.API_SERVICENAME + "\n" +
          "URL_RETRIEVE_USER_PROFILE: " + Constants.URL_RETRIEVE_USER_PROFILE5);
    UserProfile userProfile = new UserProfile();
    XMLContentHandler xmlContentHandler = new UserProfileXMLContentHandler(userProfile);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_RETRIEVE_USER_PROFILE5, userID, pw, xmlContentHandler);

    // save the BW password to DataManipulate
    if (userProfile.getResultCode() != null && userProfile.getResultCode().equals("0")) {
      if (!Constants.release) Log.d("On-the-go", "manualRetrieveUserProfileSmartLineWithRetrvProfile5 - saving  BwPassword");
      DataManipulate dataManipulate = new DataManipulate(context);
      dataManipulate.setBwPassword(userProfile.getBwPassword());

    }
    return userProfile;
  }

  /**
   * Synchronous automatic profile fetch. On result code "0" it copies the whole profile into
   * SharedPreferences through updateUserProfileDM and may switch off the biz traveler flag. The
   * "retrieve profile" analytics event is logged before the request is sent, so it is recorded
   * whether or not the fetch succeeds.
   */
  public static UserProfile autoRetrieveUserProfileSmartLineWithRetrvProfile5(Context context, String profileID, String userID, String pw, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);

    params.put("type", "auto");
    params.put("devicePIN",devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);

    // The URL is kept in a local so that the debug log and the request use the same value.
    String url = Constants.URL_RETRIEVE_USER_PROFILE5;
    if (!Constants.release){
      Logger.d("Using API - autoRetrieveUserProfileSmartLineWithRetrvProfile5" + "\n" +
          "profileID: " + profileID + "\n" +
          "userID: " + userID + "\n" +
          "type: auto" + "\n" +
          "devicePIN: " + devicePIN + "\n" +
          "serviceName: " + Constants.API_SERVICENAME + "\n" +
          "URL_RETRIEVE_USER_PROFILE: " + url);
    }

    FirebaseAnalyticsLog(context, "retrieve profile");

    UserProfile userProfile = new UserProfile();
    XMLContentHandler xmlContentHandler = new UserProfileXMLContentHandler(userProfile);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, url, userID, pw, xmlContentHandler);
    // Result code "0" is the only path that writes anything; any other code, or none, leaves the
    // stored preferences untouched and only logs in debug builds.
    if(userProfile.getResultCode() != null && userProfile.getResultCode().equals("0")){
      updateUserProfileDM(userProfile,context);
      // contains is a substring test, so any role text holding "cs_user" anywhere keeps the
      // current biz traveler setting, while roles without it force setOpenBizTravelerApp(false).
      // This write comes after updateUserProfileDM has committed the profile.
      if (!userProfile.getAccountRole().contains("cs_user")){
        DataManipulate dataManipulate=new DataManipulate(context);
        dataManipulate.setOpenBizTravelerApp(false);
      }
    }else{
      if (!Constants.release) Log.d("On-the-go", "autoRetrieveUserProfileSmartLineWithRetrvProfile5 fail");
    }
    return userProfile;
  }

  /**
   * Callback form of the automatic profile fetch. It POSTs the credentials to BASE_API_URL plus a
   * fixed NgnServiceWeb path through APIController instead of HttpAndHttpsUtils. Unlike the
   * synchronous overload, it sends no type field, writes nothing to preferences and logs no
   * analytics event; the parsed UserProfile reaches the caller only through userProfileCallback.
   */
  public static void autoRetrieveUserProfileSmartLineWithRetrvProfile5(Context context, String profileID, String userID, String pw, String devicePIN, UserProfileCallback userProfileCallback) {
    HashMap<String, String> httpGet = new HashMap<>();
    HashMap<String, String> params = new HashMap<>();

    // The map named httpGet only describes the request for APIController: BaseUrl and EndPoint
    // give the address and HTTP picks the method, which here is POST despite the variable name.
    httpGet.put("BaseUrl", Constants.BASE_API_URL);
    httpGet.put("EndPoint", "/NgnServiceWeb/account/profile/retrieve/details");
    httpGet.put("HTTP", "POST");
    params.put("profileID", profileID);
    params.put("userID",userID);
    params.put("pw",pw);
    // a form field may not be null: an account without a device PIN sends "NULL", as the login does
    params.put("devicePIN", devicePIN == null ? "NULL" : devicePIN);
    params.put("serviceName",Constants.API_SERVICENAME);

    if (!Constants.release) Log.d("On-the-go", "Using API - autoRetrieveUserProfileSmartLineWithRetrvProfile5");

    UserProfile userProfile = new UserProfile();
    XMLContentHandler xmlContentHandler = new UserProfileXMLContentHandler(userProfile);

    // Both failure routes end in onFailResult: showMsg, and onSuccessResult with any status other
    // than 200. Callers therefore see a single failure path.
    APIController apiController = new APIController(context,xmlContentHandler,httpGet,params, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        userProfileCallback.onFailResult(httpCode,msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == 200) {
          // The body is parsed into the userProfile created above, which the anonymous class
          // captures. parseXml swallows parser exceptions, so a malformed body still reaches
          // onSuccessResult carrying whatever fields were filled before the error.
          parseXml(msg, new UserProfileXMLContentHandler(userProfile));
          userProfileCallback.onSuccessResult(httpCode,msg,userProfile);
        } else {
          userProfileCallback.onFailResult(httpCode,msg);
        }
      }
    });
    apiController.run();
  }

  /**
   * Sends the old and new passwords to URL_CHANGE_USER_PASSWORD. oldPassword fills the credential
   * argument of sendRequestAndProcessXmlResult, the slot other methods give to pw, and the result
   * holds only the common fields parsed by CommonXMLContentHandler.
   */
  public static CommonXmlResult changeUserPasswordSmartLine(String profileID, String userID, String oldPassword,
      String newPassword, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("oldPassword", oldPassword);
    params.put("newPassword", newPassword);
    params.put("devicePIN",devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);

    if (!Constants.release)
      Log.d("On-the-go", "Using API - changeUserPasswordSmartLine(w/ ServiceName)");

    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_CHANGE_USER_PASSWORD, userID, oldPassword, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Asks URL_CLICK_TO_CALL to connect sourceNumber with destinationNumber, both sent as form
   * fields of those names. The caller learns the outcome only through the common result fields.
   */
  public static CommonXmlResult clickToCall(String profileID, String userID, String pw, String sourceNumber, String destinationNumber, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("sourceNumber", sourceNumber);
    params.put("destinationNumber", destinationNumber);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release)
      Log.d("On-the-go", "Using API - clickToCall(w/ ServiceName) - sourceNumber: " + sourceNumber + " destinationNumber: " + destinationNumber);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_CLICK_TO_CALL, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Starts a call to cNumber through URL_DIAL. Besides the app credentials it sends a second pair,
   * bwuser and bwpw, but only as form fields; userID and pw alone fill the credential arguments.
   * The reply is parsed into a ConferenceInfo by ConferenceXMLContentHandler, while the other
   * call-control methods return a CommonXmlResult.
   */
  public static ConferenceInfo callDial(String profileID, String userID, String pw, String bwuser, String bwpw, String cNumber, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwuser", bwuser);
    params.put("bwpw", bwpw);
    params.put("cNumber", cNumber);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - callDial - Parameter: " + profileID + "," +userID + "," + cNumber + "," + devicePIN);
    ConferenceInfo conferenceInfo = new ConferenceInfo();
    XMLContentHandler xmlContentHandler = new ConferenceXMLContentHandler(conferenceInfo);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_DIAL, userID, pw, xmlContentHandler);
    return conferenceInfo;
  }

  /**
   * callHold, callTalk and callDrop have identical bodies and differ only in endpoint (URL_HOLD,
   * URL_TALK, URL_DROP); callid names the single call acted on.
   */
  public static CommonXmlResult callHold(String profileID, String userID, String pw, String bwuser, String bwpw, String callid, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwuser", bwuser);
    params.put("bwpw", bwpw);
    params.put("callid", callid);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - callHold");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_HOLD, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Same fields as callHold, sent to URL_TALK.
   */
  public static CommonXmlResult callTalk(String profileID, String userID, String pw, String bwuser, String bwpw, String callid, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwuser", bwuser);
    params.put("bwpw", bwpw);
    params.put("callid", callid);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - callTalk");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_TALK, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Same fields as callHold, sent to URL_DROP.
   */
  public static CommonXmlResult callDrop(String profileID, String userID, String pw, String bwuser, String bwpw, String callid, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwuser", bwuser);
    params.put("bwpw", bwpw);
    params.put("callid", callid);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - callDrop ");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_DROP, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Starts a conference from several calls whose ids travel together in one field. The form key
   * here is callidStr, while confDropPart sends its id string under the key callid.
   */
  public static CommonXmlResult confStart(String profileID, String userID, String pw, String bwuser, String bwpw, String callidStr, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwuser", bwuser);
    params.put("bwpw", bwpw);
    params.put("callidStr", callidStr);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - confStart");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_CONF_START, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Adds the one call named by callid to the conference through URL_CONF_ADD_PART.
   */
  public static CommonXmlResult confAddPart(String profileID, String userID, String pw, String bwuser, String bwpw, String callid, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwuser", bwuser);
    params.put("bwpw", bwpw);
    params.put("callid", callid);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - confAddPart");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_CONF_ADD_PART, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }


  /**
   * confHold, confTalk and confDrop take no call id, so their requests name no particular call.
   * They differ only in endpoint (URL_CONF_HOLD, URL_CONF_TALK, URL_CONF_DROP).
   */
  public static CommonXmlResult confHold(String profileID, String userID, String pw, String bwuser, String bwpw, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwuser", bwuser);
    params.put("bwpw", bwpw);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - confHold");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_CONF_HOLD, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Same fields as confHold, sent to URL_CONF_TALK.
   */
  public static CommonXmlResult confTalk(String profileID, String userID, String pw, String bwuser, String bwpw, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwuser", bwuser);
    params.put("bwpw", bwpw);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - confTalk");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_CONF_TALK, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Same fields as confHold, sent to URL_CONF_DROP.
   */
  public static CommonXmlResult confDrop(String profileID, String userID, String pw, String bwuser, String bwpw, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwuser", bwuser);
    params.put("bwpw", bwpw);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - confDrop");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_CONF_DROP, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * The parameter callIDStr is sent under the form key callid, the key callHold and confAddPart
   * use, and not under callidStr as in confStart.
   */
  public static CommonXmlResult confDropPart(String profileID, String userID, String pw, String bwuser, String bwpw,
      String callIDStr, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwuser", bwuser);
    params.put("bwpw", bwpw);
    params.put("callid", callIDStr);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - confDropPart");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_CONF_DROP_PART, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * No value is checked here: cfType, cfNumber and cfAction go through unchanged, null included,
   * to URL_CALL_FORWARDING.
   */
  public static CommonXmlResult callFwdSmartLine(String profileID, String userID, String pw, String cfType, String cfNumber, String cfAction, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("cfType", cfType);
    params.put("cfNumber", cfNumber);
    params.put("cfAction", cfAction);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release)
      Log.d("On-the-go", "Using API - callFwdSmartLine(w/ ServiceName) - cfType: " + cfType + ", cfNumber: " + cfNumber + ", cfAction: " + cfAction);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_CALL_FORWARDING, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Turns on a feature for lineNumber with an extra featureParameter; deactivateLineFeat sends the
   * same fields without featureParameter to its own endpoint.
   */
  public static CommonXmlResult activateLineFeat(String profileID, String userID, String pw, String lineNumber, String feature, String featureParameter, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("lineNumber", lineNumber);
    params.put("feature", feature);
    params.put("featureParameter", featureParameter);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release)
      Log.d("On-the-go", "Using API - activateLineFeat(w/ ServiceName) - lineNumber: " + lineNumber + " feature: " + feature + " featureParameter: " + featureParameter);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_ACTIVATE_LINE_FEATURE, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  public static CommonXmlResult deactivateLineFeat(String profileID, String userID, String pw, String lineNumber, String feature, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("lineNumber", lineNumber);
    params.put("feature", feature);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release)
      Log.d("On-the-go", "Using API - deactivateLineFeat(w/ ServiceName) - lineNumber: " + lineNumber + " feature: " + feature);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_DEACTIVATE_LINE_FEATURE, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Returns a CommonXmlResult but parses with LineFeatureXMLContentHandler rather than
   * CommonXMLContentHandler, so the line feature data lands in whatever fields that handler sets
   * on the common result type.
   */
  public static CommonXmlResult queryLineFeature(String profileID, String userID, String pw, String lineNumber, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("lineNumber", lineNumber);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - queryLineFeature(w/ ServiceName) - lineNumber: " + lineNumber);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new LineFeatureXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_QUERY_LINE_FEATURE, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Sends the feature group name under the key fgName, the same key
   * setMetaSwitchFeatureGroupOrBizCategory uses on its own endpoint.
   */
  public static CommonXmlResult setFeatureGroup(String profileID, String userID, String pw, String fgName, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("fgName", fgName);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - setFeatureGroup(w/ ServiceName) - fgName: " + fgName);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_SET_FEATURE_GROUP, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Queries the FMI gateway entry for bwUsername. The action is chosen by the query string of the
   * IFMC_HOST servlet URL, and the other values go in params; the URL is logged only after the
   * request call has returned.
   */
  public static GetFMIGatewayRequest getFMIGatewayRequest(String profileID, String userID, String pw, String bwUsername, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    GetFMIGatewayRequest getFMIGatewayRequest = new GetFMIGatewayRequest();
    XMLContentHandler xmlContentHandler = new GetFMIGatewayRequestXMLContentHandler(getFMIGatewayRequest);
    String url = Constants.IFMC_HOST + "/ifmcServices_v2/ifmcServlet?action=getFMIGatewayRequest";
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, url, userID, pw, xmlContentHandler);
    if (!Constants.release) Log.d("On-the-go", "GetFMIGatewayRequest url = " + url);
    return getFMIGatewayRequest;
  }

  /**
   * addFMIGatewayRequest and deleteFMIGatewayRequest send identical fields, linePort included, and
   * differ only in the action name at the end of the servlet URL.
   */
  public static CommonXmlResult addFMIGatewayRequest(String profileID, String userID, String pw, String bwUsername, String linePort,
      String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("linePort", linePort);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - addFMIGatewayRequest(w/ ServiceName) - bwUsername: " + bwUsername);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    String url = Constants.IFMC_HOST + "/ifmcServices_v2/ifmcServlet?action=addFMIGatewayRequest";
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, url, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Same fields as addFMIGatewayRequest, with the action deleteFMIGatewayRequest.
   */
  public static CommonXmlResult deleteFMIGatewayRequest(String profileID, String userID, String pw, String bwUsername, String linePort,
      String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("linePort", linePort);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - delFMIGatewayRequest(w/ ServiceName) - bwUsername: " + bwUsername);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    String url = Constants.IFMC_HOST + "/ifmcServices_v2/ifmcServlet?action=deleteFMIGatewayRequest";
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, url, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Sends scaAction for sipPhoneNumber on the bwUsername account to URL_SHARED_CALL_APPEARANCE;
   * the action text passes through unchecked.
   */
  public static CommonXmlResult sharedCallAppearance(String profileID, String userID, String pw, String bwUsername, String sipPhoneNumber,
      String scaAction, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("sipPhoneNumber", sipPhoneNumber);
    params.put("scaAction", scaAction);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - sharedCallAppearance(w/ ServiceName) - bwUsername: " + bwUsername + " sipPhoneNumber: " + sipPhoneNumber + " scaAction: " + scaAction);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_SHARED_CALL_APPEARANCE, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Sends all ten phoneNumberN fields on every call. HashMap accepts null values, so an unused
   * slot stays in the map with a null value rather than being left out.
   */
  public static CommonXmlResult simRingPersonalModifyWhiteListSmartLine(String profileID, String userID, String pw, String bwUsername, String phoneNumber1, String phoneNumber2, String phoneNumber3, String phoneNumber4, String phoneNumber5, String phoneNumber6, String phoneNumber7, String phoneNumber8, String phoneNumber9, String phoneNumber10, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("phoneNumber1", phoneNumber1);
    params.put("phoneNumber2", phoneNumber2);
    params.put("phoneNumber3", phoneNumber3);
    params.put("phoneNumber4", phoneNumber4);
    params.put("phoneNumber5", phoneNumber5);
    params.put("phoneNumber6", phoneNumber6);
    params.put("phoneNumber7", phoneNumber7);
    params.put("phoneNumber8", phoneNumber8);
    params.put("phoneNumber9", phoneNumber9);
    params.put("phoneNumber10", phoneNumber10);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - simRingPersonalActiveSmartLine(w/ ServiceName) - phoneNumber1: " + phoneNumber1 + ", phoneNumber2: " + phoneNumber2 + ", phoneNumber3: " + phoneNumber3 + ", phoneNumber4: " + phoneNumber4 + ", phoneNumber5: " + phoneNumber5 + ", phoneNumber6: " + phoneNumber6 + ", phoneNumber7: " + phoneNumber7 + ", phoneNumber8: " + phoneNumber8 + ", phoneNumber9: " + phoneNumber9 + ", phoneNumber10: " + phoneNumber10);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_SIM_RING_PERSONAL_MODIFY_WHITELIST, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Sends srmAction for bwUsername to URL_SIM_RING_PERSONAL_MODIFY_CRITERIA;
   * simRingPersonalDeleteCriteria below sends the same fields without the action.
   */
  public static CommonXmlResult simRingPersonalModifyCriteriaSmartLine(String profileID, String userID, String pw, String bwUsername, String srmAction, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("srmAction", srmAction);
    params.put("devicePIN",devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - simRingPersonalModifyCriteriaActiveSmartLine(w/ ServiceName) - srmAction: " + srmAction);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_SIM_RING_PERSONAL_MODIFY_CRITERIA, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  public static CommonXmlResult simRingPersonalDeleteCriteria(String profileID, String userID, String pw, String bwUsername, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - simRingPersonalDeleteCriteria(w/ ServiceName)");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_SIM_RING_PERSONAL_DELETE_CRITERIA, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Sends the business category under the key bizCat, the key
   * setMetaSwitchFeatureGroupOrBizCategory also uses when featureGroup is null.
   */
  public static CommonXmlResult setCSBizCategory(String profileID, String userID, String pw, String bizCat, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bizCat", bizCat);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - setCSBizCategory(w/ ServiceName) - bizCat: " + bizCat);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_SET_CS_BIZ_CAT, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Adds phoneNumber to the alias list of bwUsername through URL_USER_ADD_ALIAS_LIST.
   */
  public static CommonXmlResult userAddAliasList(String profileID, String userID, String pw, String bwUsername, String phoneNumber, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("phoneNumber", phoneNumber);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - userAddAliasList(w/ ServiceName) - bwUsername: " + bwUsername + " phoneNumber: " + phoneNumber);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_USER_ADD_ALIAS_LIST, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Sends type and vmAction for bwUsername to URL_USER_MODIFY_VOICE_MGNT; the parameter type here
   * is a form field, not an HTTP method as in the session methods below.
   */
  public static CommonXmlResult userModifyVoiceManagement(String profileID, String userID, String pw, String bwUsername, String type, String vmAction, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("type", type);
    params.put("vmAction", vmAction);
    params.put("devicePIN", devicePIN);
    params.put("serviceName",Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - userModifyVoiceManagement(w/ ServiceName) - bwUsername: " + bwUsername + " type: " + type + " vmAction: " + vmAction);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_USER_MODIFY_VOICE_MGNT, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Stores mobile on the server through URL_SET_MOBILE_NUMBER; getMobileNumber reads it back.
   */
  public static CommonXmlResult setMobileNumber(String profileID, String userID, String pw, String mobile, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("mobile", mobile);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - setMobileNumber(w/ ServiceName) - mobile: " + mobile);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_SET_MOBILE_NUMBER, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Fetches the mobile number registered for the profile, then logs a "getMobileNumber" analytics
   * event describing the device, the caller's activity and the toMicro, toGoogle and
   * networkOperator values. The event is sent after the request returns, whatever its result. The
   * GetMobileNumberRequest is returned through its CommonXmlResult supertype, so callers that need
   * its own fields must cast it back.
   */
  public static CommonXmlResult getMobileNumber(Context ctx, String profileID, String userID, String pw, String devicePIN, String activity, boolean toMicro, boolean toGoogle, String networkOperator){
    // DataManipulate is created up front only to read the PID for the analytics bundle.
    DataManipulate dataManipulate = new DataManipulate(ctx);
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("devicePIN",devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - getMobileNumber(w/ ServiceName)");
    GetMobileNumberRequest getMobileNumberRequest = new GetMobileNumberRequest();
    XMLContentHandler xmlContentHandler = new GetMobileNumberXMLContentHandler(getMobileNumberRequest);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_GET_MOBILE_NUMBER, userID, pw, xmlContentHandler);

    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    Bundle bundle = new Bundle();
    bundle.putString("version", AppUtil.getAppVersion(ctx));
    bundle.putString("deviceName", AppUtil.getModel());
    bundle.putString("serviceName", Constants.API_SERVICENAME);
    bundle.putString("PID", dataManipulate.getPID());
    bundle.putString("os", AppUtil.getDeviceOS());
    // String.valueOf turns the flags into "true" or "false" because the bundle is filled only with
    // putString.
    bundle.putString("toMicro", String.valueOf(toMicro));
    bundle.putString("toGoogle", String.valueOf(toGoogle));
    bundle.putString("networkOperator",networkOperator );
    bundle.putString("activity", activity);
    mFirebaseAnalytics.logEvent("getMobileNumber", bundle);
    return getMobileNumberRequest;
  }

  /**
   * Sends ucpAction for bwUsername to URL_USER_CALL_PROCESSING_MODIFY_POLICY.
   */
  public static CommonXmlResult userCallProcessingModifyPolicy(String profileID, String userID, String pw, String bwUsername, String ucpAction, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("ucpAction", ucpAction);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - userCallProcessingModifyPolicy(w/ ServiceName) - ucpAction: " + ucpAction);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_USER_CALL_PROCESSING_MODIFY_POLICY, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Changes bwPassword on the server. The local copy saved by
   * manualRetrieveUserProfileSmartLineWithRetrvProfile5 and updateUserProfileDM is not touched
   * here.
   */
  public static CommonXmlResult setBwPassword(String profileID, String userID, String pw, String bwPassword, String devicePIN){
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwPassword", bwPassword);
    params.put("devicePIN",devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - setBwPassword(w/ ServiceName)");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_SET_BW_PASSWORD, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  public static GetUserRequest getUserRequest(String profileID, String userID, String pw, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - getUserRequest(w/ ServiceName)");
    GetUserRequest getUser = new GetUserRequest();
    XMLContentHandler xmlContentHandler = new GetUserRequestXMLContentHandler(getUser);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_GET_USER_REQUEST, userID, pw, xmlContentHandler);
    return getUser;
  }

  /**
   * Sends the language value as given to URL_MODIFY_USER_LANGUAGE_REQUEST.
   */
  public static CommonXmlResult modifyUserLanguageRequest(String profileID, String userID, String pw, String language, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("language", language);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - modifyUserLanguageRequest(w/ ServiceName) - language: " + language);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_MODIFY_USER_LANGUAGE_REQUEST, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Needs no login: it sends only email and authen, passes null for both credential arguments of
   * sendRequestAndProcessXmlResult, and adds no serviceName field, unlike most requests here.
   */
  public static CommonXmlResult ForgetPassword(String email, String authen) {
    HashMap<String, String> params = new HashMap<>();
    params.put("email", email);
    params.put("authen", authen);
    if (!Constants.release) Log.d("On-the-go", "Using API - ForgetPassword - email: " + email);
    if (!Constants.release) Log.d("On-the-go", "Using API - ForgetPassword - authen: " + authen);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_FORGET_PASSWORD, null, null, xmlContentHandler);
    return commonXmlResult;
  }

  public static UserVoiceManagementRequest getUserVoiceManagementRequest(String profileID, String userID, String pw, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - getUserVoiceManagementRequest(w/ ServiceName)");
    UserVoiceManagementRequest getUserVoiceManagement = new UserVoiceManagementRequest();
    XMLContentHandler xmlContentHandler = new UserVoiceManagementRequestXMLContentHandler(getUserVoiceManagement);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_GET_USER_VOICE_MANAGEMTN_REQUEST, userID, pw, xmlContentHandler);
    return getUserVoiceManagement;
  }

  /**
   * Sends idapStatus unchanged to URL_SET_IDAP_STATUS.
   */
  public static CommonXmlResult setIDAPStatus(String profileID, String userID, String pw, String idapStatus, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("idapStatus", idapStatus);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - setIDAPStatus(w/ ServiceName) - idapStatus: " + idapStatus);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_SET_IDAP_STATUS, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Sends the bwAnywhere value unchanged to URL_SET_BW_ANYWHERE.
   */
  public static CommonXmlResult setBWAnywhere(String profileID, String userID, String pw, String bwAnywhere, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwAnywhere", bwAnywhere);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - setBWAnywhere(w/ ServiceName) - bwAnywhere: " + bwAnywhere);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_SET_BW_ANYWHERE, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Sends only userID, pw, number and msgType; this request has no profileID, devicePIN or
   * serviceName field.
   */
  public static CommonXmlResult checkMobileProxy(String userID, String pw, String number, String msgType) {
    HashMap<String, String> params = new HashMap<>();
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("number", number);
    params.put("msgType", msgType);
    if (!Constants.release) Log.d("On-the-go", "Using API - checkMobileProxy(w/ ServiceName)");
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_CHECK_MOBILE_PROXY, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Uses a separate utility method, sendRequestAndProcessXmlResultForCompanyPhoneBook, which
   * receives the result object and ctx directly instead of an XMLContentHandler built here.
   */
  public static CompanyPhoneBookXmlResult getCompanyPhoneBook(String profileID, String userID, String pw, String devicePIN, Context ctx) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - getCompanyPhoneBook(w/ ServiceName)");
    CompanyPhoneBookXmlResult commonXmlResult = new CompanyPhoneBookXmlResult();
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResultForCompanyPhoneBook(params, Constants.URL_GET_COMPANY_PHONE_BOOK, userID, pw, commonXmlResult, ctx);
    return commonXmlResult;
  }

  /**
   * Sends callType and callDirection for bwUsername and parses the reply into a CallMinsInfo with
   * CallMinsXMLContentHandler.
   */
  public static CallMinsInfo getCallMins(String profileID, String userID, String pw, String bwUsername, String callType, String callDirection, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("bwUsername", bwUsername);
    params.put("callType", callType);
    params.put("callDirection", callDirection);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - getCallMins2(w/ ServiceName) - bwUsername:" + bwUsername + " callType:" + callType + " callDirection:" + callDirection);
    CallMinsInfo callMinsInfo = new CallMinsInfo();
    XMLContentHandler xmlContentHandler = new CallMinsXMLContentHandler(callMinsInfo);
    if (!Constants.release) Log.d("On-the-go", "URL_GET_CALL_MINS:" + Constants.URL_GET_CALL_MINS);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_GET_CALL_MINS, userID, pw, xmlContentHandler);
    return callMinsInfo;
  }

  /**
   * Updates the first and last name on the server only. The stored userFName and userLName keys
   * change when updateUserProfileDM next runs.
   */
  public static CommonXmlResult updateUserProfile(String profileID, String userID, String pw, String userFName, String userLName, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("userFName", userFName);
    params.put("userLName", userLName);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - updateUserProfile(w/ ServiceName) - userFName: " + userFName + " userLName: " + userLName);
    CommonXmlResult commonXmlResult = new CommonXmlResult();
    XMLContentHandler xmlContentHandler = new CommonXMLContentHandler(commonXmlResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_UPDATE_USER_PROFILE, userID, pw, xmlContentHandler);
    return commonXmlResult;
  }

  /**
   * Sends the mobile number with its PIN (mbNumber, mbPIN), cfMethod and the apNumber and apAction
   * pair to URL_ACTIVE_DEACTIVE_PROFILE, and parses the reply into an ActiveOrDeactiveResult.
   */
  public static ActiveOrDeactiveResult actPhoneWithDevicePin(String profileID, String userID, String pw, String mbNumber, String mbPIN, String cfMethod, String apNumber, String apAction, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("mbNumber", mbNumber);
    params.put("mbPIN",mbPIN);
    params.put("cfMethod", cfMethod);
    params.put("apNumber", apNumber);
    params.put("apAction", apAction);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - actPhoneWithDevicePin - cfMethod: " + cfMethod + ", apAction: " + apAction + ", apNumber: " + apNumber);
    ActiveOrDeactiveResult activeOrDeactiveResult = new ActiveOrDeactiveResult();
    XMLContentHandler xmlContentHandler = new ActiveOrDeactiveXMLContentHandler(activeOrDeactiveResult);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_ACTIVE_DEACTIVE_PROFILE, userID, pw, xmlContentHandler);
    return activeOrDeactiveResult;
  }

  /**
   * Asks URL_MODIFY_SIP_CREDENTIALS for new SIP credentials and returns them in a
   * ModifySipCredentials, then records a "modifySipCredentials" analytics event built from stored
   * profile settings. The new credentials are not stored by this method, and the event reads
   * DataManipulate after the request, so it shows the values stored at that moment.
   */
  public static ModifySipCredentials renewSipPassword(Context ctx, String profileID, String userID, String pw, String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("userID", userID);
    params.put("pw", pw);
    params.put("devicePIN", devicePIN);
    params.put("serviceName", Constants.API_SERVICENAME);
    DataManipulate dataManipulate = new DataManipulate(ctx);
    ModifySipCredentials getModifySipCredentials = new ModifySipCredentials();
    XMLContentHandler xmlContentHandler = new ModifySipCredentialsXMLContentHandler(getModifySipCredentials);
    String url = Constants.URL_MODIFY_SIP_CREDENTIALS;
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, url, userID, pw, xmlContentHandler);

    if (!Constants.release) Log.d("On-the-go", "ModifySipCredentials url = " + url);
    if (!Constants.release) Log.d("On-the-go", "profileID= " + profileID);
    if (!Constants.release) Log.d("On-the-go", "userID= " + userID);
    if (!Constants.release) Log.d("On-the-go", "devicePIN= " + devicePIN);
    if (!Constants.release) Log.d("On-the-go", "serviceName= " + Constants.API_SERVICENAME);

    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    Bundle bundle = new Bundle();
    bundle.putString("version", AppUtil.getAppVersion(ctx));
    bundle.putString("deviceName", AppUtil.getModel());
    bundle.putString("serviceName", Constants.API_SERVICENAME);
    bundle.putString("PID", dataManipulate.getPID());
    bundle.putString("softPhone", dataManipulate.getSoftphone());
    bundle.putString("os", AppUtil.getDeviceOS());
    bundle.putString("featureGroup", dataManipulate.getFeatureGroup());
    bundle.putString("bizCategory", dataManipulate.getBizCategory());
    // basicMode is "true" only for an exact match of "CALL_METHOD_BASIC"; any other stored method,
    // including a different case, reports "false". modifySipCredentialLog derives the same flag in
    // the same way.
    if (dataManipulate.getCallMethodSelected().equals("CALL_METHOD_BASIC"))
      bundle.putString("basicMode", "true");
    else
      bundle.putString("basicMode", "false");
    mFirebaseAnalytics.logEvent("modifySipCredentials", bundle);

    return getModifySipCredentials;
  }

  /**
   * Copies the profile fields one by one into the SharedPreferences file named after the package,
   * each under a fixed key that other code reads back; getMetaSwitchOfficeCallIndicator, for one,
   * reads fixedNumber from here. Every key is rewritten on each call. On Android, putString with a
   * null value removes the key, so a field missing from the reply clears the stored value instead
   * of keeping the old one.
   */
  public static void updateUserProfileDM(UserProfile userProfile, Context context){
    // The file name and MODE_PRIVATE must match every other getSharedPreferences call in this
    // class; a different name would open a separate file, and the session and profile values would
    // not be found.
    SharedPreferences preferences = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();

    if (!Constants.release) Log.d("On-the-go", "RetrvProfile (auto) - Update User Profile to DataManipulate");

    editor.putString("sbcIpLbc", userProfile.getSbcIpLbc());
    editor.putString("sbcIpG711", userProfile.getSbcIpG711());
    editor.putString("sbcIpOpus", userProfile.getSbcIpOpus());
    editor.putString("smsComdDest", userProfile.getSmsComdDest());
    editor.putString("appVerAndroid", userProfile.getAppVerAndroid());
    editor.putString("slAppVerAndroid", userProfile.getSLAppVerAndroid());
    editor.putString("tunalServerIP1", userProfile.getTunalServerIP1());
    editor.putString("tunalServerIP2", userProfile.getTunalServerIP2());
    editor.putString("iddPrefix", userProfile.getIddPrefix());
    editor.putString("blockingPrefix", userProfile.getBlockingPrefix());
    editor.putString("smsGatewayDest", userProfile.getSmsGatewayDest());
    // The key echoServerHostTest is filled from getSbcIpG711Tcp, so readers of that key get that
    // value.
    editor.putString("echoServerHostTest", userProfile.getSbcIpG711Tcp());
    editor.putString("echoServerHost", userProfile.getEchoServer());
    editor.putString("bwUsername", userProfile.getBwUsername());
    editor.putString("bwPassword", userProfile.getBwPassword());
    if (!Constants.release) Log.d("On-the-go", "Constants.getSipNumber from retrvProfile");
    editor.putString("sipNumber", userProfile.getSipNumber());
    if (!Constants.release) Log.d("On-the-go", "Constants.getSipAuthUser from retrvProfile");
    editor.putString("sipAuthUser", userProfile.getSipAuthUser());
    editor.putString("fixedNumber", userProfile.getFixedNumber());
    editor.putString("activePhone", userProfile.getActivePhone());
    editor.putString("idd0060", userProfile.getIdd0060());
    editor.putString("cnd0060", userProfile.getCnd0060());
    editor.putString("companyDN", userProfile.getCompanyDN());
    editor.putString("companyLogoUrl", userProfile.getCompanyLogoUrl());
    editor.putString("allowBypass", userProfile.getAllowBypass());
    editor.putString("mustChange", userProfile.getMustChange());
    editor.putString("status", userProfile.getStatus());
    editor.putString("iddstatus", userProfile.getIddStatus());
    editor.putString("netServerAddr", userProfile.getNetServerAddr());
    editor.putString("netEmail", userProfile.getNetEmail());
    editor.putString("netEmailPwd", userProfile.getNetEmailPwd());
    editor.putString("sbcDomain", userProfile.getSbcDomain());
    editor.putString("sipPort", userProfile.getSipPort());
    editor.putString("featureGroup", userProfile.getFeatureGroup());
    editor.putString("conference", userProfile.getConference());
    editor.putString("inboundOutbound", userProfile.getInboundOutbound());
    editor.putString("softphone", userProfile.getSoftphone());
    editor.putString("recording", userProfile.getRecording());
    editor.putString("voicemail", userProfile.getVoicemail());
    editor.putString("haveVM", userProfile.getHaveVM());
    // clickToCall is always stored as "TRUE", whatever the profile says; allow3G below is handled
    // the same way.
    editor.putString("clickToCall", "TRUE");
    editor.putString("intlProfile", userProfile.getIntlProfile());
    editor.putString("localProfile", userProfile.getLocalProfile());

    editor.putString("allow3G", "TRUE");
    editor.putString("allow3GVoip", userProfile.getAllow3GVoip());
    editor.putString("allowSmsCallBack",userProfile.getAllowSMSCallBack());
    editor.putString("ForceDefineMobileNumber", userProfile.getForceDefineMobileNumber());
    editor.putString("PredefinedMobileNumber", userProfile.getPredefinedMobileNumber());

    editor.putString("efaxNum", userProfile.getEfaxNum());
    editor.putString("efaxToEmail", userProfile.getEfaxToEmail());
    editor.putString("efaxClass", userProfile.getEfaxClass());
    editor.putString("personalContactList", userProfile.getPersonalContactList());
    editor.putString("companyContactListUid", userProfile.getCompanyContactListUid());
    editor.putString("iddWhiteList", userProfile.getIDDWhiteList());

    editor.putString("name", userProfile.getName());
    editor.putString("efaxEmail", userProfile.getEfaxEmail());
    editor.putString("efaxEmailPw", userProfile.getEfaxEmailPw());
    editor.putString("efaxServerAddress", userProfile.getEfaxServerAddress());
    editor.putString("efaxStatus", userProfile.getEfaxStatus());
    editor.putString("efaxNumber", userProfile.getEfaxNumber());
    editor.putString("efaxPlan", userProfile.getEfaxPlan());
    editor.putString("efaxFwEmailLimit", userProfile.getEfaxFwEmailLimit());
    editor.putString("efaxDcDestLimit", userProfile.getEfaxDcDestLimit());
    editor.putString("efaxSendOpt", userProfile.getEfaxSendOpt());
    editor.putString("efaxFaxMachineOpt", userProfile.getEfaxFaxMachineOpt());
    editor.putString("efaxBwlistOpt", userProfile.getEfaxBwlistOpt());
    editor.putString("efaxAutoForwardOpt", userProfile.getEfaxAutoForwardOpt());
    editor.putString("vmStatus", userProfile.getVmStatus());
    editor.putString("vmIntegrationBox", userProfile.getVmIntegrationBox());
    editor.putString("allowSIMRing", userProfile.getAllowSIMRing());
    editor.putString("allowCallThrough", userProfile.getAllowCallThrough());
    editor.putString("allowPresenceMgt", userProfile.getAllowPresenceMgt());
    editor.putString("allowFeatureMgt", userProfile.getAllowFeatureMgt());

    editor.putString("alternativeNumber",userProfile.getAlternativeNumber());

    editor.putString("userFName", userProfile.getUserFName());
    editor.putString("userLName", userProfile.getUserLName());
    editor.putString("bizCategory", userProfile.getBizCategory());

    editor.putString("bwAnywhere", userProfile.getBwAnywhere());

    editor.putString("doctorDisaMode",userProfile.getDoctorDisaMode());
    editor.putString("doctorPabxMode",userProfile.getDoctorPabxMode());
    editor.putString("doctorPabxPrimeNum",userProfile.getDoctorPabxPrimeNum());
    editor.putString("doctorPhoneBookUrl",userProfile.getDoctorPhoneBookUrl());

    editor.putString("platform", userProfile.getPlatform());
    editor.putString("msusername", userProfile.getMsUserName());
    editor.putString("msuserpw", userProfile.getMsUserPwd());
    // doctorcallmode is written from getDoctorPabxMode, so after this call it holds the same value
    // as doctorPabxMode.
    editor.putString("doctorcallmode",userProfile.getDoctorPabxMode());
    // commit writes synchronously and returns a success flag that is ignored here; a caller on the
    // main thread waits for the disk write.
    editor.commit();

  }

  /**
   * userID is not among the form fields here; it is passed only as a credential argument, while pw
   * is sent both ways.
   */
  public static QueryMobileService queryMobileService(String profileID, String userID, String pw, String mobileNetworkIP, String mobileService,
      String devicePIN) {
    HashMap<String, String> params = new HashMap<>();
    params.put("profileID", profileID);
    params.put("pw", pw);
    params.put("devicePIN", devicePIN);
    params.put("mobileNetworkIP", mobileNetworkIP);
    params.put("mobileService", mobileService);
    params.put("serviceName", Constants.API_SERVICENAME);
    if (!Constants.release) Log.d("On-the-go", "Using API - queryMobileService(w/ ServiceName) - mobileService: " + mobileService + "IP: " + mobileNetworkIP);
    QueryMobileService queryMobileService = new QueryMobileService();
    XMLContentHandler xmlContentHandler = new QueryMobileServiceXMLContentHandler(queryMobileService);
    new HttpAndHttpsUtils().sendRequestAndProcessXmlResult(params, Constants.URL_QUERY_MOBILE_SERVICE, userID, pw, xmlContentHandler);
    return queryMobileService;
  }

  /**
   * Reads the flexibleseatingguest service of the XSI user with GET on XSP_HOST and an HTTP Basic
   * header. No callback is given; the method returns the QrcodeInfo it handed to
   * QrCodeInfoXMLContentHandler, holding the fields that handler had set when apiController.run()
   * returned.
   */
  public static QrcodeInfo getQrcodeStatus(Context ctx){
    HashMap<String, String> httpGet = new HashMap<>();
    DataManipulate dataManipulate = new DataManipulate(ctx);
    String endPoint = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/services/flexibleseatingguest";
    httpGet.put("BaseUrl", Constants.XSP_HOST);
    httpGet.put("EndPoint", endPoint);
    httpGet.put("HTTP", "GET");
    // Basic authentication expects the base64 of user:password after the scheme word; this line
    // adds only the scheme, so getEncodedAuthXSP must supply the encoded part.
    httpGet.put("Header", "Basic " +  dataManipulate.getEncodedAuthXSP());

    if (!Constants.release) Log.d("On-the-go", "Using API - getQrcodeStatus");

    QrcodeInfo qrcodeInfo = new QrcodeInfo();
    XMLContentHandler xmlContentHandler = new QrCodeInfoXMLContentHandler(qrcodeInfo);

    APIController apiController = new APIController(ctx,xmlContentHandler,httpGet);
    apiController.run();
    return qrcodeInfo;
  }

  /**
   * Sends a PUT with an XML body built from the scanned code by
   * HttpXSPUtil.setupHttpQrcodeloginXML to the same path getQrcodeStatus reads. The null handler
   * and missing callback mean the reply is neither parsed nor reported.
   */
  public static void qrcodeLogin(Context ctx, String code){
    HashMap<String, String> httpGet = new HashMap<>();
    DataManipulate dataManipulate = new DataManipulate(ctx);
    String body = HttpXSPUtil.setupHttpQrcodeloginXML(code);
    httpGet.put("BaseUrl", Constants.XSP_HOST);
    httpGet.put("EndPoint", "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/services/flexibleseatingguest");
    httpGet.put("HTTP", "PUT");
    httpGet.put("Body", body);
    httpGet.put("Header", "Basic " +  dataManipulate.getEncodedAuthXSP());

    if (!Constants.release) Log.d("On-the-go", "Using API - qrcodeLogin");

    APIController apiController = new APIController(ctx,null,httpGet);
    apiController.run();

  }

  /**
   * Logout counterpart of qrcodeLogin: same path and PUT, with a body from
   * setupHttpQrcodelogoutXML that takes no input, and the reply likewise unreported.
   */
  public static void qrcodeLogout(Context ctx){
    HashMap<String, String> httpGet = new HashMap<>();
    DataManipulate dataManipulate = new DataManipulate(ctx);
    String body = HttpXSPUtil.setupHttpQrcodelogoutXML();
    httpGet.put("BaseUrl", Constants.XSP_HOST);
    httpGet.put("EndPoint", "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/services/flexibleseatingguest");
    httpGet.put("HTTP", "PUT");
    httpGet.put("Body", body);
    httpGet.put("Header", "Basic " +  dataManipulate.getEncodedAuthXSP());

    if (!Constants.release) Log.d("On-the-go", "Using API - qrcodeLogout");

    APIController apiController = new APIController(ctx,null,httpGet);
    apiController.run();

  }


  /**
   * Callback form of manualLoginSmartLine, posting the same fields to the reqLogin4 action on
   * BASE_API_URL. APIController gets no handler. onSuccessResult parses every body it receives
   * into a new LoginInfo without checking the HTTP status, then passes it to onSucessResult, so
   * callers must judge success from the result fields in LoginInfo.
   */
  public static void newManualLoginSmartLine(Context ctx, String loginID, String pw, String devicePIN, String model, String os, String imei, String version, ManualLoginCallBack manualLoginCallBack) {
    HashMap<String, String> httpPost = new HashMap<>();
    HashMap<String, String> params = new HashMap<>();

    httpPost.put("BaseUrl", Constants.BASE_API_URL);
    httpPost.put("EndPoint", "/ifmcServices_v2/ifmcServlet?action=reqLogin4");
    httpPost.put("HTTP", "POST");
    params.put("loginID", loginID);
    params.put("pw", pw);
    if(devicePIN == null){
      params.put("devicePIN", "NULL");
    }else{
      params.put("devicePIN", devicePIN);
    }
    params.put("loginType", "manu");
    params.put("model", model);
    params.put("os", os);
    params.put("IMEI", imei);
    params.put("version", version);
    params.put("serviceName", Constants.API_SERVICENAME);

    if (!Constants.release) Log.d("On-the-go", "Using API - newManualLoginSmartLine");


    // The null handler and the params map select the overload that sends form fields; parsing
    // happens only in the callback below.
    APIController apiController = new APIController(ctx,null,httpPost, params, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        manualLoginCallBack.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        LoginInfo loginInfo = new LoginInfo();
        XMLContentHandler xmlContentHandler = new LoginXMLContentHandler(loginInfo);
        parseXml(msg, xmlContentHandler);
        manualLoginCallBack.onSucessResult(httpCode, msg, loginInfo);
      }
    });
    apiController.run();

  }

  /**
   * Same fields as newManualLoginSmartLine, with a loginType chosen by the caller, posted to
   * METASWITCH_GET_PROFILE_LOGINID_ENDPOINT. The loginInfo and handler built before APIController
   * are given to it, but the callback parses into a LoginInfo of its own, so the outer object
   * never reaches manualLoginCallBack.
   */
  public static void getMetaSwitchUserPorfileByLoginId(Context ctx, String loginID, String pw, String devicePIN, String loginType,
                                                       String model, String os, String imei, String version, ManualLoginCallBack manualLoginCallBack) {
    HashMap<String, String> httpPost = new HashMap<>();
    HashMap<String, String> params = new HashMap<>();
    httpPost.put("BaseUrl", Constants.BASE_API_URL);
    httpPost.put("EndPoint", Constants.METASWITCH_GET_PROFILE_LOGINID_ENDPOINT);
    httpPost.put("HTTP", "POST");
    params.put("loginID", loginID);
    params.put("pw", pw);
    params.put("devicePIN", devicePIN == null ? "NULL" : devicePIN);
    params.put("loginType", loginType);
    params.put("model", model);
    params.put("os", os);
    params.put("IMEI", imei);
    params.put("version", version);
    params.put("serviceName", Constants.API_SERVICENAME);

    if (!Constants.release) Log.d("On-the-go", "Using API - getMetaSwitchUserPorfileByLoginId");

    LoginInfo loginInfo = new LoginInfo();
    XMLContentHandler xmlContentHandler = new LoginXMLContentHandler(loginInfo);

    APIController apiController = new APIController(ctx, xmlContentHandler, httpPost, params, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        manualLoginCallBack.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        // This local shadows the outer loginInfo; each successful reply gets its own object.
        LoginInfo loginInfo = new LoginInfo();
        XMLContentHandler xmlContentHandler = new LoginXMLContentHandler(loginInfo);
        parseXml(msg, xmlContentHandler);
        manualLoginCallBack.onSucessResult(httpCode, msg, loginInfo);
      }
    });

    apiController.run();
  }

  /**
   * Automatic profile lookup that gathers the device fields itself (model, OS, identifier, app
   * version) instead of taking them as arguments, and posts them with the credentials to
   * METASWITCH_GET_PROFILE_ENDPOINT. As in the login lookup, the callback parses into its own
   * fresh UserProfile without a status check, and nothing is written to preferences.
   */
  public static void getMetaSwitchUserPorfileByProfileId(Context ctx, String profileID, String userID, String pw, String devicePIN, UserProfileCallback userProfileCallback) {
    String model = AppUtil.getModel();
    String os = AppUtil.getDeviceOS();
    String imei;
    // From API level 29 the platform withholds the hardware IMEI from ordinary apps, so
    // AppUtil.getUUID supplies the value sent in the IMEI field; older versions send
    // AppUtil.getIMEI.
    if (Build.VERSION.SDK_INT >= 29)
      imei = AppUtil.getUUID(ctx);
    else
      imei = AppUtil.getIMEI(ctx);
    String version = AppUtil.getAppVersion(ctx);

    HashMap<String, String> httpGet = new HashMap<>();
    HashMap<String, String> params = new HashMap<>();

    httpGet.put("BaseUrl", Constants.BASE_API_URL);
    httpGet.put("EndPoint", Constants.METASWITCH_GET_PROFILE_ENDPOINT);
    httpGet.put("HTTP", "POST");
    params.put("profileID", profileID);
    params.put("userID",userID);
    params.put("pw",pw);
    params.put("devicePIN", devicePIN == null ? "NULL" : devicePIN);
    params.put("loginType", "auto");
    params.put("model", model);
    params.put("os", os);
    params.put("IMEI", imei);
    params.put("version", version);
    params.put("serviceName",Constants.API_SERVICENAME);

    if (!Constants.release) Log.d("On-the-go", "Using API - getMetaSwitchUserPorfileByProfileId");

    UserProfile userProfile = new UserProfile();
    XMLContentHandler xmlContentHandler = new UserProfileXMLContentHandler(userProfile);

    APIController apiController = new APIController(ctx,xmlContentHandler,httpGet,params, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        userProfileCallback.onFailResult(httpCode,msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        UserProfile userProfile = new UserProfile();
        XMLContentHandler xmlContentHandler = new UserProfileXMLContentHandler(userProfile);
        parseXml(msg, xmlContentHandler);
        userProfileCallback.onSuccessResult(httpCode,msg,userProfile);
      }
    });
    apiController.run();
  }

  /**
   * Logs in to COMMPORTAL_HOST with the directory number and password, then saves the session id
   * and route domain from the reply in SharedPreferences. Every session-path method below builds
   * "/session" + sid against that route domain. Until this call succeeds, those methods fall back
   * to an empty sid and COMMPORTAL_HOST.
   */
  public static void metaSwitchGetSessionId(Context ctx, String directoryNumber, String password, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpPost = new HashMap<>();
    HashMap<String, String> params = new HashMap<>();
    // The incoming password is decrypted with CryptoServices.aesDecryptByMasterKey before it is
    // sent, so callers pass the stored encrypted form.
    password = CryptoServices.aesDecryptByMasterKey(password);
    httpPost.put("BaseUrl", Constants.COMMPORTAL_HOST);
    httpPost.put("EndPoint", "/login?version=9.4");
    httpPost.put("HTTP", "POST");

    params.put("DirectoryNumber", directoryNumber);
    params.put("Password", password);

    if (!Constants.release) Log.d("On-the-go", "Using API - metaSwitchGetSessionId");


    APIController apiController = new APIController(ctx,null,httpPost, params, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        // Only status 200 is parsed; any other status that reaches this callback goes to
        // onFailResult with the raw reply.
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
          SharedPreferences.Editor editor = preferences.edit();
          if (!Constants.release) Log.d("On-the-go", "result: " + msg);
          // extract the session id and the redirect domain from the login response
          int pFrom = msg.indexOf("session=");
          int pTo = msg.indexOf("&redirect");
          int domainFrom = msg.indexOf("redirectDomain=");
          // The reply is rejected when a marker is missing or when "&redirect" comes before the
          // end of "session=" (pTo < pFrom + 8, where 8 is the length of "session="); without this
          // check substring would throw on a negative range.
          if (pFrom < 0 || pTo < pFrom + 8 || domainFrom < 0) {
            apiResultCallback.onFailResult(httpCode, msg);
            return;
          }
          pFrom += 8;
          domainFrom += 15;
          String getSessionId = msg.substring(pFrom, pTo);
          String getRouteDomain = "https://" + msg.substring(domainFrom);
          editor.putString(Constants.sessionid, getSessionId);
          editor.putString(Constants.routeDomain, getRouteDomain);
          // apply writes to disk in the background, but the in-memory copy is updated at once, so
          // the getString on the next line already sees the new session id.
          editor.apply();
          String sid = preferences.getString(Constants.sessionid, "");
          if (!Constants.release) Log.d("On-the-go", "sid: " + sid);
          apiResultCallback.onSuccessResult(httpCode,msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });
    apiController.run();

  }

  /**
   * Reads or sets find-me-follow-me data on the session path. type "POST" sends a body from
   * HttpXSPUtil.setupFindMeFollowMeAndRules, built from ringNumber and "true" or "false" taken
   * from isEnable. Any other type, not only "GET", makes a GET with a null body that ignores
   * ringNumber and isEnable.
   */
  public static void metaSwitchFindMeFollowMeAndRules(Context ctx, String ringNumber, boolean isEnable, String type, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpRequest = new HashMap<>();

    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    // The route domain saved at login is preferred; COMMPORTAL_HOST is used only when none is
    // stored.
    httpRequest.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpRequest.put("EndPoint", "/session" + sid + "/line/data.js?version=9.4&data=Meta_Subscriber_Find-me-follow-me,SubscriberFMFMRules");

    String body = null;
    if (type.equals("POST")) {
      httpRequest.put("HTTP", "POST");
      body = isEnable ? HttpXSPUtil.setupFindMeFollowMeAndRules("true", ringNumber) : HttpXSPUtil.setupFindMeFollowMeAndRules("false", ringNumber);
    } else {
      httpRequest.put("HTTP", "GET");
    }

    if (!Constants.release) Log.d("On-the-go", "Using API - metaSwitchFindMeFollowMeAndRules");


    // body is declared as a String, so this call picks the APIController overload that takes a raw
    // request body rather than a form map; for GET the body stays null.
    APIController apiController = new APIController(ctx,null,httpRequest, body, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });

    apiController.run();
  }

  /**
   * GETs the unconditional, busy and delayed forwarding data in one request. The reply text goes
   * to the callback unparsed, and any status other than 200 counts as failure.
   */
  public static void getMetaSwitchCallForwarding(Context ctx, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpGet = new HashMap<>();
    DataManipulate dataManipulate = new DataManipulate(ctx);
    String DN = dataManipulate.getFixedNumber();
    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    httpGet.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpGet.put("EndPoint", "/session" + sid + "/line/data.js?version=9.4&data=Meta_Subscriber_UnconditionalCallForwarding,Meta_Subscriber_BusyCallForwarding,Meta_Subscriber_DelayedCallForwarding");
    httpGet.put("HTTP", "GET");

    if (!Constants.release) Log.d("On-the-go", "Using API - metaSwitchCallForwarding");

    // (String) null is needed because a bare null would fit both the HashMap form overload and the
    // String body overload used elsewhere in this class, and the compiler rejects that as
    // ambiguous.
    APIController apiController = new APIController(ctx,null,httpGet, (String) null, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });

    apiController.run();
  }

  /**
   * Reads or changes one forwarding type: cfType picks the data name (CFA unconditional, CFNA
   * delayed, CFB busy), and the voicemail data name is always requested with it. For any type
   * other than "GET", the POST body merges the forwarding part from
   * HttpXSPUtil.metaSwitchCallForwarding with a voicemail part built by metaSwitchVm.
   */
  public static void setMetaSwitchCallForwarding(Context ctx, String type, String cfType, String cfStatus, String cfNumber, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpRequest = new HashMap<>();
    String value = null;
    String status = null;
    // A switch on a String throws NullPointerException when cfType is null. An unmatched value
    // leaves value null, which string concatenation writes into the EndPoint as the text "null".
    switch (cfType) {
      case "CFA":
        value = "Meta_Subscriber_UnconditionalCallForwarding";
        break;
      case "CFNA":
        value = "Meta_Subscriber_DelayedCallForwarding";
        break;
      case "CFB":
        value = "Meta_Subscriber_BusyCallForwarding";
        break;
    }

    // equals is called on cfStatus, so it must be non-null; the match is exact and case-sensitive,
    // so "Active" maps to "false".
    if (cfStatus.equals("active")) {
      status = "true";
    } else {
      status = "false";
    }
    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    httpRequest.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpRequest.put("EndPoint", "/session" + sid + "/line/data.js?version=9.4&data=" + value + ",Meta_Subscriber_Voicemail");

    String body = null;
    // Only the exact text "GET" reads; every other type value, "get" included, builds a body and
    // POSTs.
    if (type.equals("GET")) {
      httpRequest.put("HTTP", "GET");
    } else {
      String cf = HttpXSPUtil.metaSwitchCallForwarding(value, status, cfNumber);
      String vm = HttpXSPUtil.metaSwitchVm("24");
      body = HttpXSPUtil.metaSwitchMergeApi(cf, vm);
      httpRequest.put("HTTP", "POST");
    }

    if (!Constants.release) Log.d("On-the-go", "Using API - setMetaSwitchCallForwarding");


    APIController apiController = new APIController(ctx,null,httpRequest, body, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });
    apiController.run();
  }

  /**
   * Reads or writes unconditional forwarding, delayed forwarding and voicemail together. For a
   * non-GET type it builds one part per feature from the caller's status, number and vm values and
   * joins them with the three-argument metaSwitchMergeApi. Unlike setMetaSwitchCallForwarding, the
   * status strings pass through without conversion.
   */
  public static void metaSwitchCfaCfnaVm(Context ctx, String type, String cfa_status, String cfa_number, String cfna_status, String cfna_number, String vm, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpRequest = new HashMap<>();

    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    httpRequest.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpRequest.put("EndPoint", "/session" + sid + "/line/data.js?version=9.4&data=Meta_Subscriber_UnconditionalCallForwarding,Meta_Subscriber_DelayedCallForwarding,Meta_Subscriber_Voicemail");

    String body = null;
    if (type.equals("GET")) {
      httpRequest.put("HTTP", "GET");
    } else {
      String CFA = HttpXSPUtil.metaSwitchCfa(cfa_status, cfa_number);
      String CFNA = HttpXSPUtil.metaSwitchCfna(cfna_status, cfna_number);
      String VM = HttpXSPUtil.metaSwitchVm(vm);
      body = HttpXSPUtil.metaSwitchMergeApi(CFA, CFNA, VM);
      httpRequest.put("HTTP", "POST");
    }


    if (!Constants.release) Log.d("On-the-go", "Using API - metaSwitchCFA");


    APIController apiController = new APIController(ctx,null,httpRequest, body, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });
    apiController.run();

  }

  /**
   * Unconditional forwarding only: "GET" reads it, and any other type POSTs the fixed body from
   * HttpXSPUtil.metaSwitchCFA(), which takes no input.
   */
  public static void metaSwitchCancelCFA(Context ctx, String type, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpRequest = new HashMap<>();

    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    httpRequest.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpRequest.put("EndPoint", "/session" + sid + "/line/data.js?version=9.4&data=Meta_Subscriber_UnconditionalCallForwarding");

    String body = null;
    if (type.equals("GET")) {
      httpRequest.put("HTTP", "GET");
    } else {
      body = HttpXSPUtil.metaSwitchCFA();
      httpRequest.put("HTTP", "POST");
    }


    if (!Constants.release) Log.d("On-the-go", "Using API - metaSwitchCFA");


    APIController apiController = new APIController(ctx,null,httpRequest, body, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });
    apiController.run();
  }

  /**
   * Fetches the call lists as raw text. Unlike its siblings, it passes any status that reaches
   * onSuccessResult on as success, so the caller must check httpCode itself.
   */
  public static void getMetaSwitchCallLog(Context ctx, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpGet = new HashMap<>();
    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    httpGet.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpGet.put("EndPoint", "/session" + sid + "/line/data.js?version=9.4&data=Meta_Subscriber_CallLists");
    httpGet.put("HTTP", "GET");


    if (!Constants.release) Log.d("On-the-go", "Using API - getMetaSwitchCallLog");


    APIController apiController = new APIController(ctx,null,httpGet, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        apiResultCallback.onSuccessResult(httpCode, msg);
      }
    });
    apiController.run();
  }

  /**
   * Posts a profile update to METASWITCH_PROFILE_UPDATE using the PID, password and device PIN
   * stored by DataManipulate rather than arguments. featureGroup wins when both values are given:
   * bizCat is sent only when featureGroup is null, and when both are null the request carries
   * neither field.
   */
  public static void setMetaSwitchFeatureGroupOrBizCategory(Context ctx, String featureGroup, String bizCategory, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpPost = new HashMap<>();
    HashMap<String, String> params = new HashMap<>();
    DataManipulate dm = new DataManipulate(ctx);
    String pid = dm.getPID();
    String pwd = dm.getPwd();
    String devicePIN = dm.getDevicePin();
    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);

    httpPost.put("BaseUrl", Constants.BASE_API_URL);
    httpPost.put("EndPoint", Constants.METASWITCH_PROFILE_UPDATE);
    httpPost.put("HTTP", "POST");

    params.put("profileID", pid);
    params.put("pw", pwd);
    // a form field may not be null: an account without a device PIN sends "NULL", as the login does
    params.put("devicePIN", devicePIN == null ? "NULL" : devicePIN);
    params.put("serviceName",Constants.API_SERVICENAME);
    if (featureGroup != null) {
      params.put("fgName", featureGroup);
    } else if (bizCategory != null) {
      params.put("bizCat", bizCategory);
    }

    if (!Constants.release) Log.d("On-the-go", "Using API - setMetaSwitchFeatureGroupOrBizCategory");

    // The reply is passed on as raw text, success only for status 200; nothing is parsed or stored
    // locally.
    APIController apiController = new APIController(ctx,null,httpPost, params, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });

    apiController.run();

  }

  /**
   * GETs the Meta_BusinessGroup_ChildrenList_Subscriber data on the session path and passes the
   * raw reply on for status 200 only.
   */
  public static void getMetaSwitchCorporatePhonebook(Context ctx, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpGet = new HashMap<>();

    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    httpGet.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpGet.put("EndPoint", "/session" + sid + "/line/data.js?version=9.4&data=Meta_BusinessGroup_ChildrenList_Subscriber");
    httpGet.put("HTTP", "GET");


    if (!Constants.release) Log.d("On-the-go", "Using API - getMetaSwitchCorporatePhonebook");


    APIController apiController = new APIController(ctx,null,httpGet, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });

    apiController.run();
  }

  /**
   * GETs the SubscriberVMMessages data on the session path; the raw reply goes to the callback for
   * status 200 and to onFailResult otherwise.
   */
  public static void getMetaSwitchVoiceMailInfo(Context ctx, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpGet = new HashMap<>();

    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    httpGet.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpGet.put("EndPoint", "/session" + sid + "/line/data.js?version=9.4&data=SubscriberVMMessages");
    httpGet.put("HTTP", "GET");


    if (!Constants.release) Log.d("On-the-go", "Using API - getMetaSwitchVoiceMailInfo");


    APIController apiController = new APIController(ctx,null,httpGet, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });

    apiController.run();
  }

  /**
   * Downloads one voicemail by vmID through ApiFileController, giving fileName in the FileName
   * entry. The ResponseBody is not read here: the callback receives only the fixed texts "success"
   * for status 200 or "fail" otherwise, while showMsg passes on the controller's own message.
   */
  public static void getMetaSwitchVoiceMailDownload(Context ctx, String vmID, String fileName, ApiResultCallback resultCallback) {
    HashMap<String, String> httpGet = new HashMap<>();

    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    httpGet.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpGet.put("EndPoint", "/session" + sid + "/line/voicemail.fetch?id=" + vmID + "");
    httpGet.put("HTTP", "GET");
    httpGet.put("FileName", fileName);

    if (!Constants.release) Log.d("On-the-go", "Using API - getMetaSwitchVoiceMailDownload");

    ApiFileController apiFileController = new ApiFileController(ctx, httpGet, new ApiFileCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        if (!Constants.release) Log.d("On-the-go", "getMetaSwitchVoiceMailDownload onFailResult showMsg");
        resultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSucessResult(int httpCode, ResponseBody body) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          if (!Constants.release) Log.d("On-the-go", "getMetaSwitchVoiceMailDownload onSuccessResult");
          resultCallback.onSuccessResult(httpCode, "success");
        } else {
          if (!Constants.release) Log.d("On-the-go", "getMetaSwitchVoiceMailDownload onFailResult");
          resultCallback.onFailResult(httpCode, "fail");
        }
      }


    });

    apiFileController.run();

  }

  /**
   * For a non-GET type, posts a body from HttpXSPUtil.metaSwitchDelVoicemail to the
   * MessagesToDelete data name. The body is built from the stored fixed number, voicemailID and
   * callLogName; "GET" reads that data instead.
   */
  public static void metaSwitchVoiceMailDelete(Context ctx, String type, String voicemailID, String callLogName, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpRequest = new HashMap<>();
    DataManipulate dataManipulate = new DataManipulate(ctx);
    String DN = dataManipulate.getFixedNumber();
    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    httpRequest.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpRequest.put("EndPoint", "/session" + sid + "/line/data.js?version=9.4&data=Meta_Subscriber_MetaSphere_VoicemailMessagesToDelete");

    String body = null;
    if (type.equals("GET")) {
      httpRequest.put("HTTP", "GET");
    } else {
      body = HttpXSPUtil.metaSwitchDelVoicemail(DN, voicemailID, callLogName);
      httpRequest.put("HTTP", "POST");
    }

    if (!Constants.release) Log.d("On-the-go", "Using API - metaSwitchVoiceMailDelete");

    APIController apiController = new APIController(ctx,null,httpRequest, body, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });
    apiController.run();

  }

  /**
   * Requests the voicemail message list with ?folder=Trash placed inside the data value, after the
   * data name.
   */
  public static void getMetaSwitchVoiceMailTrashInfo(Context ctx, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpGet = new HashMap<>();

    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    httpGet.put("BaseUrl", preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST));
    httpGet.put("EndPoint", "/session" + sid + "/line/data.js?version=9.4&data=Meta_Subscriber_MetaSphere_VoicemailMessages?folder=Trash");
    httpGet.put("HTTP", "GET");


    if (!Constants.release) Log.d("On-the-go", "Using API - getMetaSwitchVoiceMailTrashInfo");


    APIController apiController = new APIController(ctx,null,httpGet, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });

    apiController.run();
  }

  /**
   * Asks the route domain for CurrentCalls events on the line path, using fixedNumber read
   * straight from the preferences file that updateUserProfileDM fills. An empty stored number
   * gives the path /line/events.js. The raw reply is passed on for status 200 only.
   */
  public static void getMetaSwitchOfficeCallIndicator(Context ctx, ApiResultCallback apiResultCallback) {
    HashMap<String, String> httpGet = new HashMap<>();

    SharedPreferences preferences = ctx.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
    String sid = preferences.getString(Constants.sessionid, "");

    String routeDomain = preferences.getString(Constants.routeDomain, Constants.COMMPORTAL_HOST);
    String fixedNumber = preferences.getString("fixedNumber", "");

    httpGet.put("BaseUrl", routeDomain);
    httpGet.put("EndPoint", "/session" + sid + "/line" + fixedNumber + "/events.js?version=9.4&events=CurrentCalls&timeout=9000");
    httpGet.put("HTTP", "GET");

    if (!Constants.release) Log.d("On-the-go", "Using API - getMetaSwitchOfficeCallIndicator");

    APIController apiController = new APIController(ctx,null,httpGet, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        apiResultCallback.onFailResult(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          apiResultCallback.onSuccessResult(httpCode, msg);
        } else {
          apiResultCallback.onFailResult(httpCode, msg);
        }
      }
    });

    apiController.run();
  }


  /**
   * Sends the same device and profile values that renewSipPassword gives analytics, plus the
   * caller's activity, as query parameters of a GET to the siplog page. Both callbacks are empty,
   * so callers never learn whether the report arrived.
   */
  public static void modifySipCredentialLog(Context context, String activity) {
    HashMap<String, String> httpLog = new HashMap<>();

    DataManipulate dataManipulate = new DataManipulate(context);

    String model = AppUtil.getModel();
    String os = AppUtil.getDeviceOS();
    String version = AppUtil.getAppVersion(context);
    String serviceName = Constants.API_SERVICENAME;
    String pid = dataManipulate.getPID();
    String softPhone = dataManipulate.getSoftphone();
    String featureGroup = dataManipulate.getFeatureGroup();
    String bizCategory = dataManipulate.getBizCategory();
    String basicMode;
    if (dataManipulate.getCallMethodSelected().equals("CALL_METHOD_BASIC"))
      basicMode = "true";
    else
      basicMode = "false";

    httpLog.put("BaseUrl", Constants.host("http://203.0.113.10"));
    httpLog.put("EndPoint", "/smartline/siplog.html?model=" + model + "&os=" + os + "&version=" + version + "&serviceName="
        + serviceName + "&pid=" + pid + "&softPhone=" + softPhone + "&featureGroup=" + featureGroup + "&bizCategory=" + bizCategory + "&basicMode=" + basicMode + "&activity=" + activity);
    httpLog.put("HTTP", "GET");

    if (!Constants.release) Log.d("On-the-go", "Using API - modifySipCredentialLog");

    // The empty callbacks make this a fire-and-forget request; nothing runs after the reply.
    APIController apiController = new APIController(context, null, httpLog, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
      }
    });

    apiController.run();

  }

  /**
   * Logs an analytics event named apiName with the device model, OS, app version, service name,
   * fixed phone number and current time. The version comes from the package that owns
   * MoreActivity; if the package lookup fails, the exception is printed and appVersion falls back
   * to an empty string.
   */
  public static void FirebaseAnalyticsLog(Context ctx, String apiName) {
    ComponentName cn = new ComponentName(ctx, MoreActivity.class);
    PackageInfo info=null;
    try{
      info = ctx.getPackageManager().getPackageInfo(cn.getPackageName(), 0);
    }catch (PackageManager.NameNotFoundException e){
      e.printStackTrace();
    }
    String appVersion = (info != null) ? info.versionName : "";
    DataManipulate dm = new DataManipulate(ctx);
    Date today = Calendar.getInstance().getTime();
    // Date.toString gives the day name, month, day, time, zone and year in the default time zone,
    // not an ISO form.
    String time = today.toString();
    String model = AppUtil.getModel();
    String os = AppUtil.getDeviceOS();

    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

    if (!Constants.release) Logger.d("apiName: " + apiName + "\nappVersion: " +
        appVersion + "\nfixPhoneNumber: " + dm.getFixedNumber() + "\ndateTime: " + time);

    Bundle bundle = new Bundle();
    bundle.putString("model", model);
    bundle.putString("os", os);
    bundle.putString("appVersion", appVersion);
    bundle.putString("appName", Constants.API_SERVICENAME);
    bundle.putString("fixPhoneNumber", dm.getFixedNumber());
    bundle.putString("dateTime", time);

    mFirebaseAnalytics.logEvent(apiName, bundle);

  }


  /**
   * GETs the XSI user's CallLogs directory with Basic authentication. On status 200 it parses the
   * XML into an XsiCallLogsXmlResult and hands that to the callback with the raw text; any other
   * status goes to showMsg.
   */
  public static void callBSCallLogs(Context ctx, CallLogsCallback callLogsCallback){
    HashMap<String, String> httpGet = new HashMap<>();
    DataManipulate dataManipulate = new DataManipulate(ctx);
    String endPoint = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/directories/CallLogs";

    httpGet.put("BaseUrl", Constants.XSP_HOST);
    httpGet.put("EndPoint", endPoint);
    httpGet.put("HTTP", "GET");
    httpGet.put("Header", "Basic " +  dataManipulate.getEncodedAuthXSP());

    if (!Constants.release) Log.d("On-the-go", "Using API - callBSCallLogs");

    XsiCallLogsXmlResult xsiCallLogsXmlResult = new XsiCallLogsXmlResult(ctx);
    XMLContentHandler xmlContentHandler = new XsiCallLogsXMLContentHandler(xsiCallLogsXmlResult);

    APIController apiController = new APIController(ctx,xmlContentHandler,httpGet, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {
        callLogsCallback.showMsg(httpCode, msg);
      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (!Constants.release) Log.d("On-the-go", "statusCode: " + httpCode);
        if (!Constants.release) Log.d("On-the-go", "result: " + msg);
        if (httpCode == HttpsURLConnection.HTTP_OK) {
          // The new handler wraps the same xsiCallLogsXmlResult created before the request, so the
          // callback receives that object filled from this reply.
          XMLContentHandler xmlContentHandler = new XsiCallLogsXMLContentHandler(xsiCallLogsXmlResult);
          parseXml(msg, xmlContentHandler);
          callLogsCallback.onSuccessResult(httpCode, msg,xsiCallLogsXmlResult);
        } else {
          callLogsCallback.showMsg(httpCode, msg);
        }
      }
    });
    apiController.run();


  }

  /**
   * Declines one incoming call by sending DELETE on that call's path with decline=true and
   * declineReason=Busy; callID is inserted as given. Neither callback reports back, so the caller
   * learns of the outcome only through debug logs.
   */
  public static void callDeclineCall(Context ctx, String callID){
    HashMap<String, String> httpGet = new HashMap<>();
    DataManipulate dataManipulate = new DataManipulate(ctx);
    String endPoint = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/calls/" + callID + "?decline=true&declineReason=Busy";

    httpGet.put("BaseUrl", Constants.XSP_HOST);
    httpGet.put("EndPoint", endPoint);
    httpGet.put("HTTP", "DELETE");
    httpGet.put("Header", "Basic " +  dataManipulate.getEncodedAuthXSP());

    if (!Constants.release) Log.d("On-the-go", "Using API - callDeclineCall");

    // This overload takes no handler argument, so the reply is never parsed.
    APIController apiController = new APIController(ctx,httpGet, new ApiCallback() {
      @Override
      public void showMsg(int httpCode, String msg) {

      }

      @Override
      public void onSuccessResult(int httpCode, String msg) {
        if (!Constants.release) Log.d("On-the-go", "statusCode: " + httpCode);
        if (!Constants.release) Log.d("On-the-go", "result: " + msg);

      }

    });
    apiController.run();
  }



  /**
   * Feeds an XML string to a fresh SAX parser with the given handler as content handler, so the
   * handler's model object fills as parse events arrive. It first clears connectServerFailedFlag
   * on the handler's common result, because a reply did arrive. Any exception, such as malformed
   * XML, is printed and swallowed, leaving whatever the handler set before the error; a null
   * xmlStr throws from getBytes before the try is entered.
   */
  private static void parseXml(String xmlStr, XMLContentHandler xmlContentHandler) {
    // The bytes are made with the default charset and the InputStreamReader below decodes with the
    // same default, so the characters survive the round trip. Because the parser receives a
    // character stream, an encoding named in the XML declaration does not change the decoding.
    ByteArrayInputStream inStream = new ByteArrayInputStream(xmlStr.getBytes(Charset.defaultCharset()));
    boolean connectServerFailedFlag = false;
    xmlContentHandler.getCommonXmlResult().setConnectServerFailedFlag(connectServerFailedFlag);
    try {
      SAXParserFactory factory;
      SAXParser parser;
      XMLReader xmlReader;
      // A new factory and parser are made on every call, so replies parsed on different threads
      // share no parser state.
      factory = SAXParserFactory.newInstance();
      parser = factory.newSAXParser();
      xmlReader = parser.getXMLReader();
      xmlReader.setContentHandler(xmlContentHandler);

      xmlReader.parse(new InputSource(new BufferedReader(new InputStreamReader(inStream))));

    } catch (Exception ex) {

      ex.printStackTrace();
    }
  }
}
