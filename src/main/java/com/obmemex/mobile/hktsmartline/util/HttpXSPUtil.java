/*
 * Sends HTTP PUT, POST, DELETE and GET requests with Basic authorization to one URL made by
 * joining a domain and a path. Each request runs on a fresh client with 30-second connect and read
 * timeouts, and the outcome comes back as a small result code, a boolean, a buffered response or a
 * stream. On several failure paths the status code goes into
 * CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode and the first summaryEnglish text of
 * the error body goes into DialPadActivity.callThruFailMessage; these are static fields of other
 * classes, so they hold the last failure seen. Static builders assemble XML and JSON bodies by
 * string concatenation. Static service methods read credentials and the user name from
 * DataManipulate, build a path under the broadworksanywhere service, send the request and map the
 * result to XSPStatusEnum or a sentinel string. runPut and runPost send xmlStr as the body, which
 * only the four-argument constructor sets.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An instance is bound to one URL, one credential and at most one body. Its run methods share no
 * connection state: each one builds its own client, and every method except a successful runGet
 * shuts that client down before returning.
 */
public class HttpXSPUtil  {
    /**
     * Both timeouts are in milliseconds, so connecting and waiting for data are each limited to 30
     * seconds. They are applied to a fresh parameter set in every run method.
     */
    private final int TIMEOUT_CONNECTION = 30000;
    private final int TIMEOUT_SOCKET = 30000;

    /**
     * The request URL is endpointDomain followed directly by endpointPath, with nothing inserted
     * between them. The static callers pass paths that start with a slash, so the domain passed in
     * must not end with one.
     */
    private String endpointDomain;
    private String endpointPath;
    /**
     * This value goes after "Basic " in the Authorization header exactly as given. Nothing here
     * encodes it, so callers pass the already encoded string from
     * DataManipulate.getEncodedAuthXSP.
     */
    private String authenticate;
    /**
     * This is the request body for runPut, newRunPut and runPost. The GET and DELETE methods never
     * read it, so the three-argument constructor, which leaves it null, is enough for them.
     */
    private String xmlStr;

    /**
     * Instantiates a new http util.
     *
     * @param endpointDomain The end point domain
     * @param endpointPath the end point Path
     * @param authenticate string
     */
    public HttpXSPUtil(String endpointDomain, String endpointPath, String authenticate) {
        this.endpointDomain = endpointDomain;
        this.endpointPath = endpointPath;
        this.authenticate = authenticate;
    }

    /**
     * Use this constructor before any PUT or POST, because those methods wrap xmlStr in a
     * StringEntity.
     */
    public HttpXSPUtil(String endpointDomain, String endpointPath, String authenticate, String xmlStr) {
        this.endpointDomain = endpointDomain;
        this.endpointPath = endpointPath;
        this.authenticate = authenticate;
        this.xmlStr = xmlStr;
    }

    /**
     * Sends xmlStr as a PUT. Status 200 gives 1103, status 401 gives 1105, and any other status or
     * any exception gives 1104. For a status other than 200 or 401, it also records the status
     * code and the server's summaryEnglish text in the shared static fields before returning 1104.
     * The static service methods compare the result only with 1103 and 1105.
     */
    public int runPut(Context context){
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpClient client = new DefaultHttpClient(httpParameters);
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
        try {
            HttpPut request = new HttpPut(endpointDomain + endpointPath);
            // The content type is set on the entity, so the Content-Type header goes out with the
            // body rather than as a separate header on the request.
            StringEntity input = new StringEntity(xmlStr);
            input.setContentType("text/xml; charset=ISO-8859-1");
            request.setEntity(input);

            request.addHeader("Authorization", "Basic " + authenticate);
            HttpResponse response = client.execute(request);
            // Only an exact 200 counts as success. A 201 or 204 reply, for example, falls to the
            // last branch and yields 1104, whereas runPost also accepts 201.
            if (response.getStatusLine().getStatusCode() == 200) {
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getEntity());
                return 1103;
            } else if (response.getStatusLine().getStatusCode() == 401) {
                if(!Constants.release) Log.d("On-the-go", "Fail URL= " + endpointDomain + endpointPath);
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
                return 1105;
            } else {
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
                // The numeric status is stored as text; a 404 reply, for example, stores "404".
                // The field is static, so this value replaces whatever an earlier failing call
                // left there.
                CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());

                // The error body is expected to be XML. Its first summaryEnglish element becomes
                // callThruFailMessage, and if the document has no such element the message is the
                // empty string.
                InputStream is = response.getEntity().getContent();
                if(is != null) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(is);
                        // normalize merges adjacent text nodes, so getTextContent returns the
                        // whole summary and not just its first fragment.
                        doc.getDocumentElement().normalize();
                        String itemSummary = "";
                        // getElementsByTagName searches the entire document in document order.
                        // item(0) is null when the tag is absent, which is why itemSummary starts
                        // as "".
                        if(doc.getElementsByTagName("summaryEnglish").item(0)!=null){
                            Node summaryNode = doc.getElementsByTagName("summaryEnglish").item(0);
                            itemSummary = summaryNode.getTextContent();
                        }

                        DialPadActivity.callThruFailMessage = itemSummary;
                        if(!Constants.release) Log.d("On-the-go", "XML summaryEng: " + itemSummary);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                        DialPadActivity.callThruFailMessage = "";
                    }
                } else {
                    DialPadActivity.callThruFailMessage = "";
                }

                return 1104;
            }
        } catch (Exception e) {
            // writing exception to log
            if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getMessage());
            e.printStackTrace();

            return 1104;
        }finally {
            // The finally block runs after each return above, so every exit releases the
            // connection manager. That includes the 200 path, where the response entity is never
            // read.
            client.getConnectionManager().shutdown();
        }


    }
    /**
     * Works like runPut but returns the raw HTTP status instead of the 1103/1105/1104 mapping. A
     * 404, for example, returns 404 and 200 returns 200. It parses no error body and leaves both
     * shared static fields untouched.
     */
    public int newRunPut(Context context){
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpClient client = new DefaultHttpClient(httpParameters);
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
        try {
            HttpPut request = new HttpPut(endpointDomain + endpointPath);
            StringEntity input = new StringEntity(xmlStr);
            input.setContentType("text/xml; charset=ISO-8859-1");
            request.setEntity(input);

            request.addHeader("Authorization", "Basic " + authenticate);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200){
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 Status Code, " + response.getStatusLine().getReasonPhrase());
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 Status Code, " + response.getEntity());
                return 200;

            }else{
                if(!Constants.release) Log.d("On-the-go", "Fail URL= " + endpointDomain + endpointPath);
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with Status Code"  + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
                return response.getStatusLine().getStatusCode();
            }
        } catch (ConnectTimeoutException e) {
            return 1107;
        } catch (Exception e) {
            // writing exception to log
            if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getMessage());
            e.printStackTrace();
            return 1104;
        }finally {
            client.getConnectionManager().shutdown();
        }


    }
    /**
     * A POST counterpart of runPut with the same result codes and the same recording of failures
     * in the shared static fields. The difference is that 201 Created is also treated as success.
     */
    public int runPost(Context context){
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpClient client = new DefaultHttpClient(httpParameters);
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
        try {
            HttpPost request = new HttpPost(endpointDomain + endpointPath);
            StringEntity input = new StringEntity(xmlStr);
            input.setContentType("text/xml; charset=ISO-8859-1");
            request.setEntity(input);

            request.addHeader("Authorization", "Basic " + authenticate);
            HttpResponse response = client.execute(request);
            // A 201 reply returns 1103 here, even though the debug log text still says 200.
            if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 201) {
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getEntity());
                return 1103;
            } else if (response.getStatusLine().getStatusCode() == 401) {
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
                return 1105;
            } else {
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
                // Failing statuses other than 200, 201 and 401 reach this point. The stored code
                // and the parsed summary follow the same rules as in runPut.
                CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());

                InputStream is = response.getEntity().getContent();
                if(is != null) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        String itemSummary = "";
                        if(doc.getElementsByTagName("summaryEnglish").item(0)!=null){
                            Node summaryNode = doc.getElementsByTagName("summaryEnglish").item(0);
                            itemSummary = summaryNode.getTextContent();
                        }

                        DialPadActivity.callThruFailMessage = itemSummary;
                        if(!Constants.release) Log.d("On-the-go", "XML summaryEng: " + itemSummary);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                        DialPadActivity.callThruFailMessage = "";
                    }

                } else {
                    DialPadActivity.callThruFailMessage = "";
                }

                return 1104;
            }
        } catch (Exception e) {
            // writing exception to log
            if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getMessage());
            e.printStackTrace();
            return 1104;
        }finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * Sends a DELETE and reduces the outcome to a boolean, true only for status 200. A 401 is not
     * told apart here: like any other failing status it records the code and the summary and
     * returns false.
     */
    public boolean runDelete(Context context){
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpClient client = new DefaultHttpClient(httpParameters);
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
        try {
            HttpDelete request = new HttpDelete(endpointDomain + endpointPath);
            request.addHeader("Authorization", "Basic " + authenticate);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getEntity());
                return true;
            } else {
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
                // Unlike runPut and runPost, a 401 also reaches this line, so the stored code can
                // be "401" after a DELETE.
                CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());

                InputStream is = response.getEntity().getContent();
                if(is != null) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        String itemSummary = "";
                        if(doc.getElementsByTagName("summaryEnglish").item(0)!=null){
                            Node summaryNode = doc.getElementsByTagName("summaryEnglish").item(0);
                            itemSummary = summaryNode.getTextContent();
                        }

                        DialPadActivity.callThruFailMessage = itemSummary;
                        if(!Constants.release) Log.d("On-the-go", "XML summaryEng: " + itemSummary);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                        DialPadActivity.callThruFailMessage = "";
                    }
                } else {
                    DialPadActivity.callThruFailMessage = "";
                }

                // Any exception also yields false, but without touching either shared static
                // field.
                return false;
            }
        } catch (Exception e) {
            // writing exception to log
            if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * You need to close InputStream yourself.
     */
    public InputStream runGet(Context context){
        // This flag tells the finally block whether the returned stream still needs the client's
        // connection to stay open.
        boolean readyToClose = false;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpClient client = new DefaultHttpClient(httpParameters);
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
        try {
            HttpGet request = new HttpGet(endpointDomain + endpointPath);
            request.addHeader("Authorization", "Basic " + authenticate);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                // The flag is set before the return so that the finally block, which runs after
                // the return value has been computed, sees true and leaves the connection manager
                // running while the caller reads the stream.
                readyToClose=true;
                return response.getEntity().getContent();
            } else {
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                return null;
            }
        } catch (Exception e) {
            // writing exception to log
            if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }finally {
            // Every path that does not hand back a stream shuts the client down here.
            if(!readyToClose){
                client.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * Returns the whole response whatever its status, so the caller decides how to read 200, 401
     * and other replies. It returns null only when executing the request throws.
     */
    public HttpResponse runDeleteResponse(Context context){
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpClient client = new DefaultHttpClient(httpParameters);
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
        try {
            HttpDelete request = new HttpDelete(endpointDomain + endpointPath);
            request.addHeader("Authorization", "Basic " + authenticate);
            HttpResponse response = client.execute(request);
            // BufferedHttpEntity reads the full body into memory before the finally block shuts
            // the client down, so getContent still works for the caller afterwards. A response
            // without an entity is returned unchanged.
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
          return response;
        } catch (Exception e) {
            // writing exception to log
            if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }

    }
    /**
     * The GET counterpart of runDeleteResponse. The body is buffered before shutdown and the
     * response is returned for any status, with null only when an exception is thrown.
     */
    public HttpResponse runGetResponse(Context context){
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpClient client = new DefaultHttpClient(httpParameters);
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
        try {
            HttpGet request = new HttpGet(endpointDomain + endpointPath);
            request.addHeader("Authorization", "Basic " + authenticate);
            HttpResponse response = client.execute(request);
            // Without this buffering, the body stream would depend on a connection that the
            // finally block is about to close.
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } catch (Exception e) {
            // writing exception to log
            if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * The body turns mobility on with phonesToRing fixed to Fixed and the given number placed in
     * mobilePhoneNumber as passed.
     */
    public static String setupHttpBroadWorksMobilityXML(String number){
        String setupHttpBroadWorksMobilityXML="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
                "<BroadWorksMobility xmlns=\"http://schema.broadsoft.com/xsi\">"+
                "<active>true</active>"+
                "<phonesToRing>Fixed</phonesToRing>"+
                "<mobilePhoneNumber>"+number+"</mobilePhoneNumber>"+
                "</BroadWorksMobility>";
        return  setupHttpBroadWorksMobilityXML;
    }

    /**
     * Only the active flag depends on the argument. The mobile number element is sent as an
     * explicit nil through the schema-instance nil attribute, so no number is supplied.
     */
    public static String setupHttpBroadWorksMobilityEnable(boolean simResultValue){
        String setupHttpBroadWorksMobilityEnable="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
                "<BroadWorksMobility xmlns=\"http://schema.broadsoft.com/xsi\">" +
                "<active>"+(simResultValue?"true":"false")+"</active>" +
                "<phonesToRing>Fixed</phonesToRing>"+
                "<mobilePhoneNumber xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\"/>" +
                "</BroadWorksMobility>";
        return  setupHttpBroadWorksMobilityEnable;

    }

    /**
     * The location body carries only the active flag; for example, false produces the text false
     * inside the active element.
     */
    public static String setupHttpBroadWorksAnywhereLocationSetActiveXML(boolean toggle){
        String setupHttpBroadWorksAnywhereLocationSetActiveXML="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
                "<BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\">"+
                "<active>" + (toggle ? "true" : "false") + "</active>" +
                "</BroadWorksAnywhereLocation>";
        return  setupHttpBroadWorksAnywhereLocationSetActiveXML;
    }

    /**
     * Concatenating a boolean into the string writes the text true or false, so this gives the
     * same element text the ternary in the previous builder produces.
     */
    public static String setupHttpBroadWorksAnywhereLocationSetAnswerConfirmationRequiredXML(boolean simResultValue){
        String setupHttpBroadWorksAnywhereLocationSetAnswerConfirmationRequiredXML="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
                "<BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\">" +
                "<answerConfirmationRequired>" + simResultValue + "</answerConfirmationRequired>" +
                "</BroadWorksAnywhereLocation>";
        return  setupHttpBroadWorksAnywhereLocationSetAnswerConfirmationRequiredXML;

    }

    /**
     * Builds a location criteria body that names the criterion and limits it by calling number.
     * For example, true with the list ["1","2"] gives the selection Specified Only and a
     * phoneNumberList holding phoneNumber 1 and then phoneNumber 2.
     */
    public static String setupHttpBroadWorksAnywhereLocationCriteriaXML(String criteriaName,boolean fromDnCriteriaSelection,ArrayList<String> phoneNumberList){
        // Only this boolean picks the selection text; the list contents do not affect it.
        String criteriaSelection = (fromDnCriteriaSelection)?"Specified Only":"Any";
        String phoneList="";
        // A null or empty list still produces a phoneNumberList, holding a single phoneNumber of
        // 0.
        if(phoneNumberList==null || phoneNumberList.size()==0){
            phoneList="<phoneNumberList><phoneNumber>0</phoneNumber></phoneNumberList>";
        }else{
            // Numbers are appended in list order, and duplicates are kept as they are.
            for(String number: phoneNumberList){
                phoneList+="<phoneNumber>"+number+"</phoneNumber>";
            }
            phoneList="<phoneNumberList>"+phoneList+"</phoneNumberList>";
        }


        String setupHttpBroadWorksAnywhereLocationCriteriaXML="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
                "<BroadWorksAnywhereLocationCriteria xmlns=\"http://schema.broadsoft.com/xsi\">" +
                "<criteria>" +
                "<criteriaName>"+criteriaName+"</criteriaName>" +
                "<criteriaFromDn>" +
                "<fromDnCriteriaSelection>" + criteriaSelection + "</fromDnCriteriaSelection>" +
                   phoneList+
                "</criteriaFromDn>" +
                "</criteria>" +
                "</BroadWorksAnywhereLocationCriteria>";
        return  setupHttpBroadWorksAnywhereLocationCriteriaXML;

    }
    /**
     * The body for adding a location: the number and the confirmation flag. The flag is written as
     * the text true or false.
     */
    public static String setupHttpBroadWorksAnywhereLocationAddNumberXML(String number,boolean simResultValue){
        String setupHttpBroadWorksAnywhereLocationAddNumberXML="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
                "<BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\">" +
                "<phoneNumber>"+number+"</phoneNumber>"+
                "<answerConfirmationRequired>" + simResultValue + "</answerConfirmationRequired>" +
                "</BroadWorksAnywhereLocation>";
        return  setupHttpBroadWorksAnywhereLocationAddNumberXML;

    }
    /**
     * The body holds only the new phoneNumber. The location being changed is named in the request
     * path, not here.
     */
    public static String setupHttpBroadWorksAnywhereLocationModifyNumberXML(String number){
        String setupHttpBroadWorksAnywhereLocationAddNumberXML="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
                "<BroadWorksAnywhereLocation xmlns=\"http://schema.broadsoft.com/xsi\">" +
                "<phoneNumber>"+number+"</phoneNumber>" +
                "</BroadWorksAnywhereLocation>";
        return  setupHttpBroadWorksAnywhereLocationAddNumberXML;

    }
    /**
     * Return DN if success, null if error E401 if 401 returned.
     * null may caused by failed to retrieve BW DN
     */
    public static String broadworksAnywhereGetDN(Context context) {
        DataManipulate dataManipulateObj = new DataManipulate(context);
        String authStr= dataManipulateObj.getEncodedAuthXSP();



        // The path is keyed by the user name that DataManipulate provides. Constants.XSP_HOST
        // supplies the domain half of the URL.
        String endpointPath="/com.broadsoft.xsi-actions/v2.0/user/"+dataManipulateObj.getXSIUserName()+"/services/broadworksanywhere";
        HttpXSPUtil xspUtil = new HttpXSPUtil(Constants.XSP_HOST,endpointPath,authStr);

        // Because runGetResponse buffers the entity, the body can still be read below even though
        // that method has already shut its client down.
        HttpResponse response = xspUtil.runGetResponse(context);

        if(response!=null){
            if (response.getStatusLine().getStatusCode() == 200) {
                if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetDN Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());

                InputStream httpGetResult = null;

                try {
                    httpGetResult = response.getEntity().getContent();
                    if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetDN - httpGetResult is not NULL");

                    InputStreamReader inputStreamReader = new InputStreamReader(httpGetResult);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String bufferedStrChunk = null;
                    // readLine drops each line ending and the loop adds "\n" back. For example, a
                    // body of "a\r\nb" becomes "a\nb\n" before it is turned back into bytes with
                    // the platform default charset for parsing.
                    while((bufferedStrChunk = bufferedReader.readLine()) != null){
                        stringBuilder.append(bufferedStrChunk + "\n");
                    }
                    String resultString=stringBuilder.toString();

                    if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetDN - resultString: " + resultString);



                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(resultString.getBytes()));
                    doc.getDocumentElement().normalize();
                    // Only the first phoneNumber in document order is used, so if the reply lists
                    // several locations, the one listed first is returned.
                    Node pphoneNumberNode = doc.getElementsByTagName("phoneNumber").item(0);
                    if(pphoneNumberNode!=null) {
                        String itemPhoneNumber = pphoneNumberNode.getTextContent();

                        if (!Constants.release) Log.d("On-the-go", "XML phoneNumber: " + itemPhoneNumber);
                        return itemPhoneNumber;
                    }


                    return "";
                } catch (Exception ex){
                    if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetDN - httpGetResult is not NULL, but exception  " + ex.getLocalizedMessage());
                    return null;
                } finally {
                    // The content stream is closed on every path out of the try, including after a
                    // parse error.
                    try {
                        if (httpGetResult != null) {
                            httpGetResult.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

            } else if (response.getStatusLine().getStatusCode() == 401) {
                if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetDN Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());

                return "E401";
            } else {
                if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetDN Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());

                return null;
            }

        } else {
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetDN - HttpResponse is  NULL");

            return null;
        }

    }

    /**
     * Switches the location named by bwDN on or off with a PUT. 1103 gives TRUE, 1105 gives E401
     * and any other result gives FALSE. The stored simultaneous-ring status is written only on
     * success.
     */
    public static AbstractConstants.XSPStatusEnum broadworksAnywhereToggleSimRing(Context context,boolean simOn,String bwDN) {
        DataManipulate dataManipulateObj = new DataManipulate(context);
        String authStr= dataManipulateObj.getEncodedAuthXSP();

        // The method call binds tighter than +, so replace runs only on the last literal. The
        // placeholder has to stay in that literal, or it would reach the server unreplaced.
        String endpointPath="/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulateObj.getXSIUserName()
                + "/services/broadworksanywhere/location/<phoneNumber>".replace("<phoneNumber>", bwDN);

        String xmlStr=HttpXSPUtil.setupHttpBroadWorksAnywhereLocationSetActiveXML(simOn);
        HttpXSPUtil xspUtil = new HttpXSPUtil(Constants.XSP_HOST,endpointPath,authStr,xmlStr);
        int callResult = xspUtil.runPut(context);

        if(callResult == 1103){
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereToggleSimRing - Toggle Sim Ring succeeded.");
            // On success the stored value is 0 when simOn is true and 2 when it is false. A failed
            // call leaves the stored value unchanged.
            if(simOn){
                dataManipulateObj.setSimultaneousRingStatus(0);

            } else {
                dataManipulateObj.setSimultaneousRingStatus(2);

            }



            return AbstractConstants.XSPStatusEnum.TRUE;
        } else if(callResult == 1105){
            return AbstractConstants.XSPStatusEnum.E401;
        } else {
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereToggleSimRing - Toggle Sim Ring failed.");
            return AbstractConstants.XSPStatusEnum.FALSE;
        }


    }

    /**
     * null mean error
     */
    public static String broadworksAnywhereGetSimRingDetial(Context context, String bwDN) {
        DataManipulate dataManipulateObj = new DataManipulate(context);
        String authStr= dataManipulateObj.getEncodedAuthXSP();
        String endpointPath="/com.broadsoft.xsi-actions/v2.0/user/"+dataManipulateObj.getXSIUserName()+"/services/broadworksanywhere/location/<phoneNumber>".replace("<phoneNumber>", bwDN);

        HttpXSPUtil xspUtil = new HttpXSPUtil(Constants.XSP_HOST,endpointPath,authStr);

        HttpResponse response = xspUtil.runGetResponse(context);

        if(response!=null){
            if (response.getStatusLine().getStatusCode() == 200) {
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                InputStream httpGetResult = null;

                try {
                    httpGetResult = response.getEntity().getContent();
                    if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetSimRingDetial - httpGetResult is not NULL");

                    InputStreamReader inputStreamReader = new InputStreamReader(httpGetResult);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String bufferedStrChunk = null;
                    // As in broadworksAnywhereGetDN, the body is rebuilt line by line with "\n"
                    // endings before it is parsed.
                    while((bufferedStrChunk = bufferedReader.readLine()) != null){
                        stringBuilder.append(bufferedStrChunk + "\n");
                    }
                    String resultString=stringBuilder.toString();

                    if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetSimRingDetial - resultString: " + resultString);



                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(resultString.getBytes()));
                    doc.getDocumentElement().normalize();
                    // The first matching element in document order decides the result, and its
                    // text is returned unchanged, without checking its case or value.
                    Node answerConfirmationNode = doc.getElementsByTagName("answerConfirmationRequired").item(0);
                    if(answerConfirmationNode!=null) {
                        // return is true or false
                        String answerConfirmationRequired = answerConfirmationNode.getTextContent();

                        if (!Constants.release) Log.d("On-the-go", "XML answerConfirmationRequired: " + answerConfirmationRequired);
                        return answerConfirmationRequired;
                    }


                    return null;
                } catch (Exception ex){
                    if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetSimRingDetial - httpGetResult is not NULL, but exception  " + ex.getLocalizedMessage());
                    return null;
                } finally {
                    try {
                        if (httpGetResult != null) {
                            httpGetResult.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

            } else if (response.getStatusLine().getStatusCode() == 401) {
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());

                return "E401";
            } else {
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());

                return null;
            }

        } else {
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereGetSimRingDetial - HttpResponse is  NULL");

            return null;
        }

    }


    /**
     * Changes answer confirmation on the location given by DataManipulate.getlastUseSimRingNumber,
     * not on a number passed by the caller. 1103 maps to TRUE, 1105 to E401 and anything else to
     * FALSE.
     */
    public static AbstractConstants.XSPStatusEnum broadworksAnywhereToggleAnswerConfirmationRequired(Context context,boolean responseBool) {
        DataManipulate dataManipulateObj = new DataManipulate(context);
        String authStr= dataManipulateObj.getEncodedAuthXSP();

        String endpointPath="/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulateObj.getXSIUserName()
                + "/services/broadworksanywhere/location/<phoneNumber>".replace("<phoneNumber>", dataManipulateObj.getlastUseSimRingNumber());

        String xmlStr=HttpXSPUtil.setupHttpBroadWorksAnywhereLocationSetAnswerConfirmationRequiredXML(responseBool);
        HttpXSPUtil xspUtil = new HttpXSPUtil(Constants.XSP_HOST,endpointPath,authStr,xmlStr);
        int callResult = xspUtil.runPut(context);

        if(callResult == 1103){
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereToggleAnswerConfirmationRequired - Toggle answerConfirmationRequired succeeded.");
            return AbstractConstants.XSPStatusEnum.TRUE;
        } else if(callResult == 1105){
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereToggleAnswerConfirmationRequired - Toggle answerConfirmationRequired failed.");
            return AbstractConstants.XSPStatusEnum.E401;
        }else{
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereToggleAnswerConfirmationRequired - Toggle answerConfirmationRequired failed.");
            return AbstractConstants.XSPStatusEnum.FALSE;
        }

    }

    /**
     * POSTs a criteria body to the criteria collection of the location BwDN, naming the criterion
     * after getBwUsername. Success means 200 or 201 as runPost defines it; 401 maps to E401 and
     * everything else to FALSE.
     */
    public static AbstractConstants.XSPStatusEnum broadworksAnywhereModifyVIPList(Context context,String BwDN,boolean isVipList, ArrayList<String> vipList) {
        DataManipulate dataManipulateObj = new DataManipulate(context);
        String authStr= dataManipulateObj.getEncodedAuthXSP();

        String endpointPath="/com.broadsoft.xsi-actions/v2.0/user/" +
                dataManipulateObj.getXSIUserName()+
                "/services/broadworksanywhere/location/<phoneNumber>/criteria".replace("<phoneNumber>",BwDN);

        String xmlStr=HttpXSPUtil.setupHttpBroadWorksAnywhereLocationCriteriaXML(dataManipulateObj.getBwUsername(),isVipList,vipList);
        HttpXSPUtil xspUtil = new HttpXSPUtil(Constants.XSP_HOST,endpointPath,authStr,xmlStr);
        int httpRspCode = xspUtil.runPost(context);
        if(httpRspCode == 1103){
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereModifyVIPList - Modify VIP List succeeded.");
            return AbstractConstants.XSPStatusEnum.TRUE;
        } else if(httpRspCode == 1105){
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereModifyVIPList - Modify VIP List failed.");
            return AbstractConstants.XSPStatusEnum.E401;
        } else {
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereModifyVIPList - Modify VIP List failed.");
            return AbstractConstants.XSPStatusEnum.FALSE;
        }

    }

    /**
     * Deletes the criterion named after getBwUsername from the location BwDN. It calls
     * runDeleteResponse and examines the status itself, so it can return E401 for a 401. Other
     * failing statuses record the code and the summary like the instance methods do. A null
     * response clears the message and returns FALSE.
     */
    public static AbstractConstants.XSPStatusEnum broadworksAnywhereDeleteVIPList(Context context,String BwDN) {
        DataManipulate dataManipulateObj = new DataManipulate(context);
        String authStr= dataManipulateObj.getEncodedAuthXSP();

        // The two chained replace calls both act on the last literal, filling in the location
        // first and then the criterion name.
        String endpointPath="/com.broadsoft.xsi-actions/v2.0/user/" +
                dataManipulateObj.getXSIUserName()+
                "/services/broadworksanywhere/location/<phoneNumber>/criteria/<criterianame>"
                        .replace("<phoneNumber>",BwDN).replace("<criterianame>",dataManipulateObj.getBwUsername());
        HttpXSPUtil xspUtil = new HttpXSPUtil(Constants.XSP_HOST,endpointPath,authStr);

        HttpResponse response = xspUtil.runDeleteResponse(context);

        if(response!=null){
            if (response.getStatusLine().getStatusCode() == 200) {
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getEntity());
                if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereDeleteVIPList - Delete VIP List succeeded.");


                return AbstractConstants.XSPStatusEnum.TRUE;

            } else if (response.getStatusLine().getStatusCode() == 401) {
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereDeleteVIPList - Delete VIP List failed.");

                return AbstractConstants.XSPStatusEnum.E401;
            } else {
                if(!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
                if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereDeleteVIPList - Delete VIP List failed.");

                // Only statuses other than 200 and 401 reach this line, so the stored code is
                // never "200" or "401" from this method.
                CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());

                InputStream is = null;
                try {
                    is = response.getEntity().getContent();
                    if(is != null) {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        String itemSummary = "";
                        if(doc.getElementsByTagName("summaryEnglish").item(0)!=null){
                            Node summaryNode = doc.getElementsByTagName("summaryEnglish").item(0);
                            itemSummary = summaryNode.getTextContent();
                        }

                        DialPadActivity.callThruFailMessage = itemSummary;
                        if(!Constants.release) Log.d("On-the-go", "XML summaryEng: " + itemSummary);



                    } else {
                        DialPadActivity.callThruFailMessage = "";
                    }

                    // FALSE is returned whether or not a summary was found; the summary text
                    // travels only through the static field.
                    return AbstractConstants.XSPStatusEnum.FALSE;



                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialPadActivity.callThruFailMessage = "";

                    return AbstractConstants.XSPStatusEnum.FALSE;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return AbstractConstants.XSPStatusEnum.FALSE;
                    }
                }

            }

        } else {
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereDeleteVIPList - HttpResponse is  NULL");
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereDeleteVIPList - Delete VIP List failed.");

            DialPadActivity.callThruFailMessage = "";

            return AbstractConstants.XSPStatusEnum.FALSE;
        }




    }

    /**
     * POSTs a new location for bwDN to the location collection. The confirmation flag comes from
     * the stored setting, compared case-sensitively with "TRUE", so a stored "true" sends false.
     * The result mapping is the same as broadworksAnywhereModifyVIPList.
     */
    public static AbstractConstants.XSPStatusEnum broadworksAnywhereAddNewNumber(Context context,String bwDN) {
        DataManipulate dataManipulateObj = new DataManipulate(context);
        String authStr= dataManipulateObj.getEncodedAuthXSP();

        String endpointPath="/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulateObj.getXSIUserName()
                + "/services/broadworksanywhere/location";


        String xmlStr=HttpXSPUtil.setupHttpBroadWorksAnywhereLocationAddNumberXML(bwDN, dataManipulateObj.getAnswerConfirmationRequired().equals("TRUE"));
        HttpXSPUtil xspUtil = new HttpXSPUtil(Constants.XSP_HOST,endpointPath,authStr,xmlStr);
        int httpRspCode = xspUtil.runPost(context);
        if(httpRspCode == 1103){
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereAddNewNumber - succeeded.");
            return AbstractConstants.XSPStatusEnum.TRUE;
        } else if(httpRspCode == 1105){
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereAddNewNumber - failed.");
            return AbstractConstants.XSPStatusEnum.E401;
        } else {
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereAddNewNumber - failed.");
            return AbstractConstants.XSPStatusEnum.FALSE;
        }


    }

    /**
     * Replaces the number of the location addressed by defaultBwDN with phoneNumber using a PUT.
     * 1103 maps to TRUE, 1105 to E401 and anything else to FALSE.
     */
    public static AbstractConstants.XSPStatusEnum broadworksAnywhereModifyPhoneNumber(Context context,String defaultBwDN,String phoneNumber) {
        DataManipulate dataManipulateObj = new DataManipulate(context);
        String authStr= dataManipulateObj.getEncodedAuthXSP();

        String endpointPath="/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulateObj.getXSIUserName()
                + "/services/broadworksanywhere/location/<phoneNumber>".replace("<phoneNumber>",defaultBwDN);

        String xmlStr=HttpXSPUtil.setupHttpBroadWorksAnywhereLocationModifyNumberXML(phoneNumber);
        HttpXSPUtil xspUtil = new HttpXSPUtil(Constants.XSP_HOST,endpointPath,authStr,xmlStr);

        int httpRspCode = xspUtil.runPut(context);
        if(httpRspCode == 1103){
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereModifyPhoneNumber - succeeded.");
            return AbstractConstants.XSPStatusEnum.TRUE;
        } else if(httpRspCode == 1105){
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereModifyPhoneNumber - failed.");
            return AbstractConstants.XSPStatusEnum.E401;
        } else {
            if(!Constants.release) Log.d("On-the-go", "broadworksAnywhereModifyPhoneNumber - failed.");
            return AbstractConstants.XSPStatusEnum.FALSE;
        }

    }


    /**
     * Builds a push notification registration body that lists one device token subscribed to
     * exactly two events. deviceOSType is always written as Android; every other field is taken
     * from the arguments.
     */
    public static String setupHttpPushNotificationRegistrationsXML(String appName,String appVersion,String regToken,String osVersion,String devToken,String event1,String event2){

        String setupHttpPushNotificationRegistrationsXML="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
                "<PushNotificationRegistration xmlns=\"http://schema.broadsoft.com/xsi\">"+
                "<applicationId>"+appName+"</applicationId>"+
                "<applicationVersion>"+appVersion+"</applicationVersion>"+
                "<registrationId>" + regToken +
                "</registrationId>"+
                "<deviceOSType>Android</deviceOSType>"+
                "<deviceOSVersion>"+osVersion+"</deviceOSVersion>"+
                "<deviceTokenList>"+
                "<deviceToken>"+
                "<token>"+devToken+"</token>" +
                "<pushNotificationEvents>" +
                "<event>"+event1+"</event>" +
                "<event>"+event2+"</event>" +
                "</pushNotificationEvents>" +
                " </deviceToken>" +
                "</deviceTokenList></PushNotificationRegistration>";



        return setupHttpPushNotificationRegistrationsXML;

    }

    /**
     * The login body sets hostUserId to the given name. Unlike the logout body, it has no XML
     * declaration.
     */
    public static String setupHttpQrcodeloginXML(String hostUserName){
        String setupHttpQrcodeXML="<FlexibleSeatingGuest xmlns=\"http://schema.broadsoft.com/xsi\"><hostUserId>"+hostUserName+"</hostUserId></FlexibleSeatingGuest>";
        return setupHttpQrcodeXML;
    }
    /**
     * Logout sends hostUserId as an explicit nil instead of leaving the element out.
     */
    public static String setupHttpQrcodelogoutXML()
    {
        String setupHttpQrcodeXML="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"<FlexibleSeatingGuest xmlns=\"http://schema.broadsoft.com/xsi\"><hostUserId xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" /></FlexibleSeatingGuest>";

        return setupHttpQrcodeXML;
    }

   /**
    * Returns a JSON document with two entries: subscriber settings and a rule list. enableFlag is
    * written without quotes, so it must be the text true or false for the result to be valid JSON.
    * A rule ringing callForwardNumber is added only when the flag is exactly "true"; "false" gives
    * Enabled false and an empty Rule array.
    */
   public static String setupFindMeFollowMeAndRules(String enableFlag,String callForwardNumber){
            String setupFindMeFollowMeAndRulesBody= "{\n" +
                    "    \"data\": [\n" +
                    "        {\n" +
                    "            \"dataType\": \"Meta_Subscriber_Find-me-follow-me\",\n" +
                    "            \"data\": {\n" +
                    "                \"Subscribed\": {\n" +
                    "                    \"Value\": true\n" +
                    "                },\n" +
                    "                \"ServiceLevel\": {\n" +
                    "                    \"UseDefault\": true,\n" +
                    "                    \"Value\": \"Basic (SimRing)\"\n" +
                    "                },\n" +
                    "                \"Enabled\": "+enableFlag+"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"dataType\": \"SubscriberFMFMRules\",\n" +
                    "            \"data\": {\n" +
                    "                \"Rule\": [\n" +
                    (enableFlag.equals("true") ?
                                    "{\n" +
                                            "            \"NumberToRing\": \"" + callForwardNumber + "\",\n" +
                                            "            \"Comment\": \"Try Home\",\n" +
                                            "            \"ForwardingPermitted\": true\n" +
                                            "          }" : "") +
                    "                ]\n" +
                    "            }\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
            return setupFindMeFollowMeAndRulesBody;
   }

    /**
     * Wraps two JSON object fragments, such as the outputs of metaSwitchCfa and metaSwitchCfna, in
     * a data array, separated by a comma. The fragments are inserted as given, so each must
     * already be a complete object.
     */
    public static String metaSwitchMergeApi(String api1,String api2) {
        String metaSwitchMergeApiIndex = "{\n" +
                "\t\"data\": [";
        metaSwitchMergeApiIndex+=api1;
        metaSwitchMergeApiIndex+=",";
        metaSwitchMergeApiIndex+=api2;
        metaSwitchMergeApiIndex+="]\n}";
        return metaSwitchMergeApiIndex;
    }

    /**
     * The same wrapping for three fragments, which are placed in the order given.
     */
    public static String metaSwitchMergeApi(String api1,String api2,String api3) {
        String metaSwitchMergeApiIndex = "{\n" +
                "\t\"data\": [";
        metaSwitchMergeApiIndex+=api1;
        metaSwitchMergeApiIndex+=",";
        metaSwitchMergeApiIndex+=api2;
        metaSwitchMergeApiIndex+=",";
        metaSwitchMergeApiIndex+=api3;
        metaSwitchMergeApiIndex+="]\n}";
        return metaSwitchMergeApiIndex;
    }

    /**
     * Returns one object rather than a full document, ready to pass to metaSwitchMergeApi.
     * apiIndex becomes the dataType, enable is written without quotes as a JSON literal, and
     * number is written as a string.
     */
    public static String metaSwitchCallForwarding(String apiIndex,String enable,String number){

        String metaSwitchCallForwarding="{\n" +
                "  \"dataType\": \""+apiIndex+"\",\n" +
                "  \"data\": {\n" +
                "    \"Subscribed\": {\n" +
                "      \"Value\": true\n" +
                "    },\n" +
                "    \"Variant\": {\n" +
                "      \"UseDefault\": false,\n" +
                "      \"Value\": \"Fixed number\"\n" +
                "    },\n" +
                "    \"Variant_Default\": \"Variable\",\n" +
                "    \"Enabled\": "+enable+",\n" +
                "    \"Number\": \""+number+"\"\n" +
                "  }\n" +
                "}";

        return metaSwitchCallForwarding;
    }

    /**
     * A single unconditional-forwarding fragment for metaSwitchMergeApi. enable must be the text
     * true or false because it is written without quotes; SingleRing is left at its default.
     */
    public static String metaSwitchCfa(String enable,String number) {
        String setupFindMeFollowMeAndRulesBody= "{\n" +
                "      \"dataType\": \"Meta_Subscriber_UnconditionalCallForwarding\",\n" +
                "      \"data\": {\n" +
                "        \"Subscribed\": {\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"Variant\": {\n" +
                "          \"UseDefault\": false,\n" +
                "          \"Value\": \"Fixed number\"\n" +
                "        },\n" +
                "        \"Variant_Default\": \"Variable\",\n" +
                "        \"Enabled\": "+enable+",\n" +
                "        \"Number\": \""+number+"\",\n" +
                "        \"SingleRing\": {\n" +
                "          \"UseDefault\": true,\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"SingleRing_Default\": true\n" +
                "      }\n" +
                "    }";
        return setupFindMeFollowMeAndRulesBody;
    }

    /**
     * A single delayed-forwarding fragment with a fixed number. NoReplyTime stays at its default
     * value of 8 while enable and number come from the caller.
     */
    public static String metaSwitchCfna(String enable,String number) {
        String setupFindMeFollowMeAndRulesBody= "{\n" +
                "      \"dataType\": \"Meta_Subscriber_DelayedCallForwarding\",\n" +
                "      \"data\": {\n" +
                "        \"Subscribed\": {\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"Variant\": {\n" +
                "          \"UseDefault\": false,\n" +
                "          \"Value\": \"Fixed number\"\n" +
                "        },\n" +
                "        \"Variant_Default\": \"Variable\",\n" +
                "        \"Enabled\": "+enable+",\n" +
                "        \"Number\": \""+number+"\",\n" +
                "        \"NoReplyTime\": {\n" +
                "          \"UseDefault\": true,\n" +
                "          \"Value\": 8\n" +
                "        },\n" +
                "        \"NoReplyTime_Default\": 8\n" +
                "      }\n" +
                "    }";
        return setupFindMeFollowMeAndRulesBody;
    }

    /**
     * A single voicemail fragment. callWaitingTime is written without quotes, so it must be
     * numeric text; "20", for example, matches the default that the fragment also carries.
     */
    public static String metaSwitchVm(String callWaitingTime) {
        String setupFindMeFollowMeAndRulesBody= "{\n" +
                "      \"dataType\": \"Meta_Subscriber_Voicemail\",\n" +
                "      \"data\": {\n" +
                "        \"Subscribed\": {\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"MessageWaitingIndicatorStatus\": \"On\",\n" +
                "        \"CallTransferTime\": {\n" +
                "          \"UseDefault\": false,\n" +
                "          \"Value\": "+callWaitingTime+"\n" +
                "        },\n" +
                "        \"CallTransferTime_Default\": 20\n" +
                "      }\n" +
                "    }";
        return setupFindMeFollowMeAndRulesBody;
    }

    /**
     * A complete document with three entries: unconditional forwarding, delayed forwarding and
     * voicemail. Both forwarding entries send an empty Number, so only their Enabled flags and the
     * voicemail time vary. All three arguments are written without quotes.
     */
    public static String metaSwitchCfaCfnaVm(String enableCfa, String enableCfna, String vmTime) {
        String setupFindMeFollowMeAndRulesBody= "{\n" +
                "  \"data\": [\n" +
                "    {\n" +
                "      \"dataType\": \"Meta_Subscriber_UnconditionalCallForwarding\",\n" +
                "      \"data\": {\n" +
                "        \"Subscribed\": {\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"Variant\": {\n" +
                "          \"UseDefault\": false,\n" +
                "          \"Value\": \"Fixed number\"\n" +
                "        },\n" +
                "        \"Variant_Default\": \"Variable\",\n" +
                "        \"Enabled\":  "+enableCfa+" ,\n" +
                "        \"Number\": \"\",\n" +
                "        \"SingleRing\": {\n" +
                "          \"UseDefault\": true,\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"SingleRing_Default\": true\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"dataType\": \"Meta_Subscriber_DelayedCallForwarding\",\n" +
                "      \"data\": {\n" +
                "        \"Subscribed\": {\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"Variant\": {\n" +
                "          \"UseDefault\": false,\n" +
                "          \"Value\": \"Fixed number\"\n" +
                "        },\n" +
                "        \"Variant_Default\": \"Variable\",\n" +
                "        \"Enabled\": "+enableCfna+",\n" +
                "        \"Number\": \"\",\n" +
                "        \"NoReplyTime\": {\n" +
                "          \"UseDefault\": true,\n" +
                "          \"Value\": 8\n" +
                "        },\n" +
                "        \"NoReplyTime_Default\": 8\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"dataType\": \"Meta_Subscriber_Voicemail\",\n" +
                "      \"data\": {\n" +
                "        \"Subscribed\": {\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"MessageWaitingIndicatorStatus\": \"On\",\n" +
                "        \"CallTransferTime\": {\n" +
                "          \"UseDefault\": false,\n" +
                "          \"Value\": "+vmTime+"\n" +
                "        },\n" +
                "        \"CallTransferTime_Default\": 20\n" +
                "      }\n" +
                "    }\n" +
                "  ]\n" +
                "}";
        return setupFindMeFollowMeAndRulesBody;
    }

    /**
     * Takes no arguments and always returns the same document, which turns unconditional
     * forwarding off with an empty number.
     */
    public static String metaSwitchCFA() {
        return "{\n" +
                "  \"data\": [\n" +
                "    {\n" +
                "      \"dataType\": \"Meta_Subscriber_UnconditionalCallForwarding\",\n" +
                "      \"data\": {\n" +
                "        \"Subscribed\": {\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"Variant\": {\n" +
                "          \"UseDefault\": false,\n" +
                "          \"Value\": \"Fixed number\"\n" +
                "        },\n" +
                "        \"Variant_Default\": \"Variable\",\n" +
                "        \"Enabled\": false,\n" +
                "        \"Number\": \"\",\n" +
                "        \"SingleRing\": {\n" +
                "          \"UseDefault\": true,\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"SingleRing_Default\": true\n" +
                "      }\n" +
                "    }\n" +
                "  ]\n" +
                "}";
    }

    /**
     * For the line given as number, switches off unconditional, busy and delayed forwarding in one
     * document. The same line is used as objectIdentity in all three entries, and each variant is
     * set back to its default, Variable.
     */
    public static String metaSwitchCF(String number) {
        return "{\"data\":[{\"objectIdentity\":{\"line\":\""+number+"\"},\"dataType\":\"Meta_Subscriber_UnconditionalCallForwarding\",\"data\":{\"Subscribed\":{\"Value\":true},\"Variant\":{\"UseDefault\":true,\"Value\":\"Variable\"},\"Variant_Default\":\"Variable\",\"Enabled\":false,\"Number\":\"\",\"SingleRing\":{\"UseDefault\":true,\"Value\":true},\"SingleRing_Default\":true}},{\"objectIdentity\":{\"line\":\""+number+"\"},\"dataType\":\"Meta_Subscriber_BusyCallForwarding\",\"data\":{\"Subscribed\":{\"Value\":true},\"Variant\":{\"UseDefault\":true,\"Value\":\"Variable\"},\"Variant_Default\":\"Variable\",\"Enabled\":false,\"Number\":\"\"}},{\"objectIdentity\":{\"line\":\""+number+"\"},\"dataType\":\"Meta_Subscriber_DelayedCallForwarding\",\"data\":{\"Subscribed\":{\"Value\":true},\"Variant\":{\"UseDefault\":true,\"Value\":\"Variable\"},\"Variant_Default\":\"Variable\",\"Enabled\":false,\"Number\":\"\",\"NoReplyTime\":{\"UseDefault\":true,\"Value\":8},\"NoReplyTime_Default\":8}}]}";
    }

    /**
     * Turns delayed forwarding off for the given line while keeping the fixed-number variant and
     * the default no-reply time of 8.
     */
    public static String metaSwitchCFNA(String line) {
        return "{\n" +
                "  \"data\": [\n" +
                "    {\n" +
                "      \"objectIdentity\": {\n" +
                "        \"line\": \"" + line + "\"\n" +
                "      },\n" +
                "      \"dataType\": \"Meta_Subscriber_DelayedCallForwarding\",\n" +
                "      \"data\": {\n" +
                "        \"Subscribed\": {\n" +
                "          \"Value\": true\n" +
                "        },\n" +
                "        \"Variant\": {\n" +
                "          \"UseDefault\": false,\n" +
                "          \"Value\": \"Fixed number\"\n" +
                "        },\n" +
                "        \"Variant_Default\": \"Variable\",\n" +
                "        \"Enabled\": false,\n" +
                "        \"Number\": \"\",\n" +
                "        \"NoReplyTime\": {\n" +
                "          \"UseDefault\": true,\n" +
                "          \"Value\": 8\n" +
                "        },\n" +
                "        \"NoReplyTime_Default\": 8\n" +
                "      }\n" +
                "    }\n" +
                "  ]\n" +
                "}";
    }

    /**
     * Sets the rule list for the line to a single rule that rings numberTTO with forwarding
     * permitted. Any rules not in this list are not sent.
     */
    public static String setupFMFMRules(String numberTTO,String line) {
        return "{\n" +
                "\"data\": [\n" +
                "{\n" +
                "\"objectIdentity\": {\n" +
                "\"line\": \""+line + "\"\n" +
                "},\n" +
                "\"dataType\": \"SubscriberFMFMRules\",\n" +
                "\"data\": {\n" +
                "\"Rule\": [\n" +
                "{\n" +
                "\"NumberToRing\": \"" + numberTTO + "\",\n" +
                "\"Comment\": \"Try Home\",\n" +
                "\"ForwardingPermitted\": true\n" +
                "}\n" +
                "]\n" +
                "}\n" +
                "}\n" +
                "]\n" +
                "}\n";
    }

    /**
     * A complete one-entry document, unlike the metaSwitchCallForwarding fragment, that uses the
     * default Variable variant. apiIndex chooses the dataType, and enable is written without
     * quotes.
     */
    public static String setupMetaSwitchCallForward(String apiIndex,String enable,String number) {

        String setupMetaSwitchCallForwardBody = "{\n" +
                "    \"data\": [\n" +
                "        {\n" +
                "            \"dataType\": \""+apiIndex+"\",\n" +
                "            \"data\": {\n" +
                "                \"Subscribed\": {\n" +
                "                    \"Value\": true\n" +
                "                },\n" +
                "                \"Variant\": {\n" +
                "                    \"UseDefault\": true,\n" +
                "                    \"Value\": \"Variable\"\n" +
                "                },\n" +
                "                \"Variant_Default\": \"Variable\",\n" +
                "                \"Enabled\": "+enable+",\n" +
                "                \"Number\": \""+number+"\"\n" +
                "            }\n" +
                "        }\n" +
                "    ]\n" +
                "}\n";
        return setupMetaSwitchCallForwardBody;
    }

    /**
     * Asks for one voicemail message, identified by messageID, to be deleted from the given folder
     * of the line. The id sits under the key "_" in a nested data array.
     */
    public static String metaSwitchDelVoicemail(String number, String messageID,String folderType) {
        String body= "{\n" +
                "  \"data\": [\n" +
                "    {\n" +
                "      \"data\": [\n" +
                "        {\n" +
                "          \"_\": \""+messageID+"\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"dataType\": \"Meta_Subscriber_MetaSphere_VoicemailMessagesToDelete\",\n" +
                "      \"objectIdentity\": {\n" +
                "        \"line\": \""+number+"\",\n" +
                "        \"folder\": \""+folderType+"\"\n" +
                "      }\n" +
                "    }\n" +
                "  ]\n" +
                "}";
        return body;
    }
}
