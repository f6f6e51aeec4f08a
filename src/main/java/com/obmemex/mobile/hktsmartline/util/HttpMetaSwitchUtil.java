/*
 * Sends Basic-authenticated requests to a URL made by concatenating endpointDomain and
 * endpointPath, creating a new Apache DefaultHttpClient for each call. runGetResponse returns the
 * whole response with its body buffered. runGet returns only the body stream of a 200 response.
 * runPost sends xmlStr and maps the outcome to an int code. On most failures it also writes the
 * HTTP status and the response's summaryEnglish text into static fields of
 * CallMgntPresenceMgntActivity and DialPadActivity, where other screens read them. Only the
 * four-argument constructor sets xmlStr, which runPost needs.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.w3c.dom.Document;

public class HttpMetaSwitchUtil {
	private String endpointDomain;
	private String endpointPath;
	private String authenticate;
	/**
	 * This field stays null when the three-argument constructor is used. StringEntity rejects
	 * null, so runPost would then end in its catch and return 1104.
	 */
	private String xmlStr;

	public HttpMetaSwitchUtil(String endpointDomain, String endpointPath,
			String authenticate, String xmlStr) {
		this.endpointDomain = endpointDomain;
		this.endpointPath = endpointPath;
		this.authenticate = authenticate;
		this.xmlStr = xmlStr;
	}

	/**
	 * This constructor is meant for the GET methods, which never read xmlStr.
	 */
	public HttpMetaSwitchUtil(String endpointDomain, String endpointPath,
			String authenticate) {
		this.endpointDomain = endpointDomain;
		this.endpointPath = endpointPath;
		this.authenticate = authenticate;
	}

	public HttpResponse runGetResponse(Context context) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		context.getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);

		try {
			HttpGet httpget = new HttpGet(endpointDomain + endpointPath);

			// authenticate is placed after "Basic " unchanged, so the caller must pass the
			// already-encoded credential token.
			httpget.addHeader("Authorization", "Basic " + authenticate);

			HttpResponse httpResponse = httpClient.execute(httpget);
			if (httpResponse.getEntity() != null) {
				// Buffering reads the body into memory. It then stays readable after the finally
				// block shuts down the connection manager.
				httpResponse.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
			}

			// Any status is returned here, including errors. Callers must check the status line
			// themselves.
			return httpResponse;
		} catch (Exception e) {
			if (!Constants.release) {
				Log.d("On-the-go",
						"Call Fail, with exception: " + e.getLocalizedMessage());
			}

			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// null is reached only when an exception was thrown.
		return null;
	}

	public InputStream runGet(Context context) {
		HttpClient httpClient = null;
		// the client stays open while the caller reads the returned content
		boolean contentReturned = false;

		BasicHttpParams httpParameters = new BasicHttpParams();

		httpClient = new DefaultHttpClient(httpParameters);
		context.getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);

		try {
			HttpGet httpget = new HttpGet(endpointDomain + endpointPath);

			httpget.addHeader("Authorization", "basic " + authenticate);

			HttpResponse httpResponse = httpClient.execute(httpget);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (!Constants.release) {
					Log.d("On-the-go",
							"Call OK, with 200 responseCode, "
									+ httpResponse.getStatusLine()
											.getReasonPhrase());
				}

				// This is set before the return so the finally block leaves the client open.
				// Shutting it down would cut off the stream the caller is about to read.
				contentReturned = true;
				return httpResponse.getEntity().getContent();
			} else {
				if (!Constants.release) {
					Log.d("On-the-go",
							"Call Fail, with code "
									+ httpResponse.getStatusLine()
											.getStatusCode() + " Reason: "
									+ httpResponse.getStatusLine()
											.getReasonPhrase() + " Entity: "
									+ httpResponse.getEntity());
				}
			}
		} catch (Exception e) {
			if (!Constants.release) {
				Log.d("On-the-go",
						"Call Fail, with exception: " + e.getLocalizedMessage());
			}

			e.printStackTrace();

		} finally {
			if (!contentReturned) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		// null here means a status other than 200 or an exception.
		return null;
	}

	public int runPost(Context context) {
		HttpClient httpClient = null;
		// 1104 is the fallback result for any status other than 200, 201 and 401, and for any
		// exception.
		int returnValue = 1104;

		BasicHttpParams httpParameters = new BasicHttpParams();

		httpClient = new DefaultHttpClient(httpParameters);
		context.getSharedPreferences("com.obmemex.mobile.hktsmartline", 0);

		try {
			HttpPost httpPost = new HttpPost(endpointDomain + endpointPath);
			StringEntity postEntity = new StringEntity(xmlStr);
			// The declared ISO-8859-1 charset matches the default encoding that
			// StringEntity(String) uses for the XML text.
			postEntity.setContentType("text/xml; charset=ISO-8859-1");
			httpPost.setEntity(postEntity);
			httpPost.addHeader("Authorization", "Basic " + authenticate);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			// Both 200 and 201 count as success and give 1103.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					|| httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {

				if (!Constants.release) {
					Log.d("On-the-go",
							"Call OK, with 200 responseCode, "
									+ httpResponse.getStatusLine()
											.getReasonPhrase());
				}

				if (!Constants.release) {
					Log.d("On-the-go",
							"Call OK, with 200 responseCode, "
									+ httpResponse.getEntity());
				}

				return 1103;

			} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {

				if (!Constants.release) {
					Log.d("On-the-go",
							"Call Fail, with "
									+ httpResponse.getStatusLine()
											.getStatusCode()
									+ httpResponse.getStatusLine()
											.getReasonPhrase());
				}

				// A 401 returns 1105 straight away and leaves both static error fields untouched.
				return 1105;
			} else {

				if (!Constants.release) {
					Log.d("On-the-go",
							"Call Fail, with "
									+ httpResponse.getStatusLine()
											.getStatusCode()
									+ httpResponse.getStatusLine()
											.getReasonPhrase());
				}
				// This static field is shared with the activity. It is overwritten on every
				// failure that reaches this branch, e.g. "404" or "500".
				CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String
						.valueOf(httpResponse.getStatusLine().getStatusCode());

				InputStream responseBody = httpResponse.getEntity()
						.getContent();

				// With no body there is no message to show, so the shared message is cleared
				// rather than left from an earlier call.
				if(responseBody == null){
					DialPadActivity.callThruFailMessage = "";
					return returnValue;
				}

				try {
					Document doc = DocumentBuilderFactory.newInstance()
							.newDocumentBuilder().parse(responseBody);
					doc.getDocumentElement().normalize();

					String errorMsg;
					// Only the first summaryEnglish element is used. If it is absent, the message
					// becomes empty.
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
					// If parsing fails, the message is still reset so that stale text from a
					// previous failure is not shown.
					DialPadActivity.callThruFailMessage = "";
				}

				return returnValue;
			}

		} catch (Exception e) {
			if (!Constants.release) {
				Log.d("On-the-go",
						"Call Fail, with exception: " + e.getMessage());
			}

			e.printStackTrace();

		} finally {
			// The shutdown runs on every path, including the early returns inside the try, and
			// releases the client's connections.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		return returnValue;
	}

}
