/*
 * Sends Basic-authenticated PUT and GET requests to endpointDomain + endpointPath, with 15-second
 * connect and read timeouts and a new client for each call. runPut sends xmlStr as ISO-8859-1 XML.
 * It returns 1103 only for a 200 response and 1104 otherwise. For any non-200 status it also
 * stores the status code and the response's summaryEnglish text in the static fields of
 * CallMgntPresenceMgntActivity and DialPadActivity. runGet returns the body stream of a 200
 * response and leaves the client open for the caller to read it.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Document;

public class HttpSimRingUtil {
	private String endpointDomain;
	private String endpointPath;
	private String authenticate;
	/**
	 * Only the four-argument constructor sets this field, and runPut needs it.
	 */
	private String xmlStr;
	
	public HttpSimRingUtil(String endpointDomain, String endpointPath, String authenticate, String xmlStr){
		this.endpointDomain = endpointDomain;
		this.endpointPath = endpointPath;
		this.authenticate = authenticate;
		this.xmlStr = xmlStr;
	}
	
	/**
	 * This constructor leaves xmlStr null, so an object built with it is suited to runGet only.
	 */
	public HttpSimRingUtil(String endpointDomain, String endpointPath, String authenticate){
		this.endpointDomain = endpointDomain;
		this.endpointPath = endpointPath;
		this.authenticate = authenticate;
	}
	
	public void stop(){
		
	}
	
	public int runPut(Context context){
    	HttpClient httpclient = null;
		int returnValue = 1104;
		
		BasicHttpParams httpParameters = new BasicHttpParams();

		// Both the connect and socket-read timeouts are 15000 ms. If either expires, an exception
		// is thrown and runPut returns 1104 or runGet returns null.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 15000);
        httpclient = new DefaultHttpClient(httpParameters);
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);
        try {

			URL url = new URL(endpointDomain + endpointPath);
            HttpPut putRequest = new HttpPut(endpointDomain + endpointPath);        
            StringEntity postEntity = new StringEntity(xmlStr);
            postEntity.setContentType("text/xml; charset=ISO-8859-1");
            putRequest.setEntity(postEntity);        
			
			putRequest.addHeader("Authorization", "Basic " + authenticate);

        	HttpResponse response = httpclient.execute(putRequest);
        	
        	// Only 200 succeeds here. A 201 or a 401 falls into the failure branch and returns
        	// 1104.
        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (!Constants.release) {
					Log.d("On-the-go",
							"Call OK, with 200 responseCode, "
									+ response.getStatusLine().getReasonPhrase());
				}

				if (!Constants.release) {
					Log.d("On-the-go",
							"Call OK, with 200 responseCode, "
									+ response.getEntity());
				}

				return 1103;

			} else{ 

            	if (!Constants.release) {
                	Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
            	}
            	// A 401 is recorded in the same way as any other failure status, e.g. "401" or
            	// "500".
            	CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());

				InputStream responseBody = response.getEntity().getContent();

				// With no body, the shared message is cleared so an earlier failure's text does
				// not linger.
				if (responseBody == null) {
					DialPadActivity.callThruFailMessage = "";
					return returnValue;
				}

				try {
					Document doc = DocumentBuilderFactory.newInstance()
							.newDocumentBuilder().parse(responseBody);
					doc.getDocumentElement().normalize();

					String errorMsg;
					// The first summaryEnglish element supplies the message. If it is missing, the
					// message is an empty string.
					if (doc.getElementsByTagName("summaryEnglish").item(0) != null) {
						errorMsg = doc.getElementsByTagName("summaryEnglish")
								.item(0).getTextContent();
					} else {
						errorMsg = "";
					}
					DialPadActivity.callThruFailMessage = errorMsg;
					if (!Constants.release) {
						Log.d("On-the-go", "XML summaryEng: " + errorMsg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A malformed or non-XML body still resets the message to empty.
					DialPadActivity.callThruFailMessage = "";
				}

				return returnValue;
			}
        	
        } catch (Exception e) {
        	e.printStackTrace();
        	if (!Constants.release) {
            	Log.d("On-the-go", "Call Fail, with exception: " + e.getMessage());
        	}

        } finally {
        	// The client is shut down after every PUT, whatever the outcome, since nothing is
        	// handed back to the caller.
        	if (httpclient != null)
        		httpclient.getConnectionManager().shutdown();
        }
        	
        return returnValue;
	}
	
	public InputStream runGet(Context context){
    	HttpClient httpclient = null;
    	// the client stays open while the caller reads the returned content
    	boolean contentReturned = false;
		
		BasicHttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 15000);
        httpclient = new DefaultHttpClient(httpParameters);
        context.getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);
        try {

        	HttpGet httpget = new HttpGet(endpointDomain + endpointPath);
			
			httpget.addHeader("Authorization", "Basic " + authenticate);

        	HttpResponse response = httpclient.execute(httpget);
        	
        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

            	if (!Constants.release) {
                	Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
            	}
            	
            	// Setting this before the return stops the finally block from closing the
            	// connection behind the returned stream.
            	contentReturned = true;
            	return response.getEntity().getContent();
        	} else {
            	if (!Constants.release) {
                	Log.d("On-the-go", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + 
            				response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
            	}
        	}
        	
        } catch (Exception e) {
        	if (!Constants.release) {
            	Log.d("On-the-go", "Call Fail, with exception: " + e.getLocalizedMessage());
        	}

        } finally {
        	if (!contentReturned)
        		httpclient.getConnectionManager().shutdown();
        }
        	
        // null means a status other than 200 or an exception. Exceptions here are only logged, and
        // only when Constants.release is false.
        return null;
	}
}
