/*
 * Sends the eFax REST calls through Apache HttpClient or HttpsURLConnection and turns the replies
 * into return codes, strings or saved preferences. Each instance holds one endpoint, a header
 * string and an optional XML body, all set by the constructor. Each run method opens its own
 * connection and releases it before returning. Most run methods get their client from
 * getByPassCertificateHttpClient, which registers the inner MySSLSocketFactory for https so server
 * chains are checked by the platform trust manager and a hostname verifier.
 * callAPIGetEfaxUserProfile ties these together: it builds the credential header, runs a GET whose
 * XML fills an EfaxProfile, then copies that profile into shared preferences.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.EfaxSendActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.EfaxProfile;
import com.obmemex.mobile.hktsmartline.xml.EfaxProfileXMLContentHandler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HttpEfaxAPIUtil {
	private String		endpointPath;
	/**
	 * Request body sent as text/xml by runPost, runSendFile and runPut; the two-argument
	 * constructor leaves it null, which runPost and runSendFile treat as no body.
	 */
	private String		xmlStr;
	/**
	 * Either name:value pairs separated by ';' (runPost, runGet, runUploadFile, runSendFile,
	 * runForwardFaxEmail) or, for runPut, the encoded credential placed after "Basic ".
	 */
	private String		header;
	/**
	 * Written only by runSendFile from the error-message response header and never cleared, so it
	 * keeps the last value seen on this instance.
	 */
	private String		errorMsg;
	DataManipulate		dataManipulate;
	/**
	 * Return codes of callAPIGetEfaxUserProfile, kept apart from the 1103/1104 codes that the run
	 * methods return.
	 */
	public final static int GET_EFAX_PROFILE_SUCCESS =6011;
	public final static int GET_EFAX_PROFILE_FAIL =6012;
	
    public HttpEfaxAPIUtil(String endpointPath, String headerObj, String xmlStr) {
        this.endpointPath = endpointPath;
        this.header = headerObj;
        this.xmlStr = xmlStr;
        this.errorMsg = null;
    }
    
    /**
     * Leaves xmlStr null, which suits runGet, runUploadFile, runForwardFaxEmail and POSTs without
     * a body.
     */
    public HttpEfaxAPIUtil(String endpointPath, String headerObj) {
        this.endpointPath = endpointPath;
        this.header = headerObj;
        this.errorMsg = null;
    }
    
    /**
     * Returns 1103 only for status 200 and 1104 for any other status or any exception, including a
     * malformed header string, so callers cannot tell a server rejection from a network failure.
     */
    public int runPost() {
    	HttpParams httpParams = HttpEfaxAPIUtil.setupHttpParams();
        HttpClient client = getByPassCertificateHttpClient(httpParams);
        try {
        	
            HttpPost post = new HttpPost(endpointPath);
            if (xmlStr != null) {
                final StringEntity entity = new StringEntity(xmlStr);
                entity.setContentType("text/xml");
                post.setEntity(entity);
            }

            // header string format: "name:value;name:value;..."
            String[] eachHeader = header.split(";");
            // Each entry is split at its first colon only, so "token:a:b" gives name "token" and
            // value "a:b"; an entry without a colon makes splitValue[1] throw, ending in the
            // catch. A trailing ';' is harmless because String.split drops trailing empty strings.
            for(int i=0; i < eachHeader.length; i++) {
	            String splitLine = eachHeader[i];
	            String[] splitValue = splitLine.split(":", 2);
	            String headerName = splitValue[0];
	            String headerValue = splitValue[1];
	            if(!Constants.release) Log.d("On-the-go", headerName+":"+headerValue);
	            post.addHeader(headerName, headerValue);
            }

            HttpResponse response = client.execute(post);
            // Only exactly 200 counts as success; a 201 or 204 returns 1104.
            if (response.getStatusLine().getStatusCode() == 200) {
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getEntity());
                return 1103;
            } else {
            	if(!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				return 1104;
            }
        } catch(Exception e) {
        	if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getMessage());
			e.printStackTrace();
			return 1104;
        } finally {
            // Runs on every path, including the early returns, and shuts down the client built for
            // this call, so that client cannot be used again.
            client.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Sends xmlStr by PUT on a plain DefaultHttpClient with 15-second timeouts instead of the
     * custom TLS client, authorised as Basic with header. Returns 1103 on 200 and 1104 otherwise;
     * a non-200 reply also writes the status and an error summary to static fields on two
     * activities.
     */
    public int runPut(Context context) {
        BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
         
		HttpClient client = new DefaultHttpClient(httpParams);
		SharedPreferences loginSharedPreferences = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);

		try{
			HttpPut put = new HttpPut(endpointPath);
			StringEntity entityPUT = new StringEntity( xmlStr );       
			entityPUT.setContentType("text/xml");
			put.setEntity(entityPUT);
			put.addHeader("Authorization", "Basic " + header);
			HttpResponse response = client.execute(put);
			if (response.getStatusLine().getStatusCode() == 200) {
				if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getEntity());
				return 1103;
			} else {
				if(!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
				// Stored as text, e.g. 403 becomes "403", before the body is read, so it is set
				// even when parsing later fails.
				CallMgntPresenceMgntActivity.callForwardAsyncFailErrorCode = String.valueOf(response.getStatusLine().getStatusCode());
				InputStream inputStream = response.getEntity().getContent();

				// A null body stream clears the message so that text from an earlier call is not
				// shown.
				if (inputStream == null) {
					DialPadActivity.callThruFailMessage = "";
					return 1104;
				}
				// read the English error summary from the response body
				try{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(inputStream);
					doc.getDocumentElement().normalize();
					String summaryEng = "";
					// Only the first summaryEnglish element is read; if there is none, the message
					// becomes the empty string.
					if(doc.getElementsByTagName("summaryEnglish").item(0)!=null){
						summaryEng = doc.getElementsByTagName("summaryEnglish").item(0).getTextContent();
					}
					
					DialPadActivity.callThruFailMessage = summaryEng;
					if(!Constants.release) Log.d("On-the-go", "XML summaryEng: " + summaryEng);
				}catch(Exception exception){
					exception.printStackTrace();
					DialPadActivity.callThruFailMessage = "";
				}
				return 1104;
			}
		} catch(Exception e) {
			if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getMessage());
			return 1104;
		} finally {
			client.getConnectionManager().shutdown();
		}
    }
    
    /**
     * Sends a GET with the ';'-separated headers and, on 200, streams the body through a SAX
     * parser into the given handler. Returns true only when the status is 200 and parsing ends
     * without an exception; after a parse error the handler's model may be partly filled even
     * though false is returned.
     */
    public boolean runGet(EfaxProfileXMLContentHandler efaxProfileXMLContentHandler) {
    	HttpParams httpParams = HttpEfaxAPIUtil.setupHttpParams();
        HttpClient client = getByPassCertificateHttpClient(httpParams);
        try {
        	
            HttpGet get = new HttpGet(endpointPath);

            String[] eachHeader = header.split(";");
            for(int i=0; i < eachHeader.length; i++) {
	            String splitLine = eachHeader[i];
	            String[] splitValue = splitLine.split(":", 2);
	            String headerName = splitValue[0];
	            String headerValue = splitValue[1];
	            get.addHeader(headerName, headerValue);
            }

            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
            } else {
            	if(!Constants.release) Log.d("On-the-go", "Call Fail, with code " + response.getStatusLine().getStatusCode() + 
            			" Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
				// The finally block still shuts the client down on this early return.
				return false;
            }
            
            // The body must be consumed here, inside the try, because the finally block shuts down
            // the connection manager that owns the stream.
            InputStream inputStreamEfaxProfile = response.getEntity().getContent();

    		// SAX XML parsing
            SAXParserFactory spFactory;
            SAXParser sp;
            XMLReader parser;
            spFactory = SAXParserFactory.newInstance();
            sp          = spFactory.newSAXParser();
            parser      = sp.getXMLReader();
            parser.setContentHandler(efaxProfileXMLContentHandler);
            // Because the parser gets characters rather than bytes, the InputStreamReader's
            // platform default charset decides decoding, not any encoding named in the XML
            // declaration.
            parser.parse(new InputSource(new BufferedReader(new InputStreamReader(inputStreamEfaxProfile))));
        } catch(Exception e) {
        	if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getLocalizedMessage());
			return false;
        } finally {
            client.getConnectionManager().shutdown();
        }
		return true;
    }
    
    /**
     * Uploads the file at fileName as one multipart part named "filename", with
     * remoteFileNameWithoutExt as its filename, and returns the renameTo attribute of the first
     * file-upload element in the XML reply. Returns "" when that element is absent and on any
     * exception, such as a missing file or an error status.
     */
    public String runUploadFile(final String fileName, String remoteFileNameWithoutExt){
        FileInputStream fileInputStream = null;
        DataOutputStream	dos = null;
        HttpsURLConnection	conn = null;
        try {
 			File file= new File(fileName);
 	        fileInputStream = new FileInputStream( file );
 	        
 	        URL url = new URL( endpointPath );
        	// The cast needs the helper to return an HTTPS connection; anything else throws
        	// ClassCastException, caught below, and the method returns "".
        	conn = (HttpsURLConnection) HttpAndHttpsUtils.getConnection( url );
 	        	conn.setConnectTimeout(30000);
 	        	// Read timeout is 3,600,000 ms, one hour, against 30 seconds to connect.
 	        	conn.setReadTimeout(3600000);
 	            conn.setRequestMethod("POST");
 	            conn.setDoOutput(true);
 	            conn.setDoInput(true);
 	            conn.setUseCaches(false);            
 	            // This boundary must match the delimiter lines written into the body below;
 	            // changing one without the others breaks the multipart framing.
 	            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "pccwhktpccwhktpccwhktp");
 	            
 	            // Set after Content-Type, so an entry named Content-Type in header replaces the
 	            // multipart type, since setRequestProperty overwrites.
 	            String[] eachHeader = header.split(";");
 	            for(int i=0; i < eachHeader.length; i++) {
 		            String splitLine = eachHeader[i];
 		            String[] splitValue = splitLine.split(":", 2);
 		            String headerName = splitValue[0];
 		            String headerValue = splitValue[1];
 		            conn.setRequestProperty(headerName, headerValue);
 	            }
 	            
 	            // multipart body with a single file part
 	            dos = new DataOutputStream( conn.getOutputStream() );
 	            // Opening delimiter: "--" followed by the boundary and CRLF.
 	            dos.writeBytes("--" + "pccwhktpccwhktpccwhktp" + "\r\n");
 	            
 	            dos.writeBytes("Content-Disposition: form-data; name=\"filename\"; filename=\"" + remoteFileNameWithoutExt+"\"" +"\r\n");
 	            String imageMime="Content-Type: image/jpeg";
 	            // The part is labelled application/pdf only when getFileExtension returns "pdf" in
 	            // any letter case; every other file is labelled image/jpeg.
 	            if(EfaxSendActivity.getFileExtension(fileName).equalsIgnoreCase("pdf")){
 	             imageMime="Content-Type: application/pdf";
 	            }
 	            if(!Constants.release) Log.d("On-the-go", "Using Path: " + endpointPath + " url: " + url);
 	            if(!Constants.release) Log.d("On-the-go", "Content Type: " + imageMime);
 	           
 	          dos.writeBytes(imageMime+"\r\n");
 	 
 	 			// The empty line ends the part headers; the file bytes follow directly.
 	 			dos.writeBytes("\r\n");
 			
 	// The file is copied in chunks sized by available(), and copying stops once a read returns 0
 	// or -1.
 	int bytesAvailable = fileInputStream.available();
 	int	bufferSize = bytesAvailable;
 	byte[]	buffer = new byte[bufferSize];
 	
 	int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
 	
 	while (bytesRead > 0) {
 		dos.write(buffer, 0, bytesRead);
 		bytesAvailable = fileInputStream.available();
 		bufferSize = bytesAvailable;
 		bytesRead = fileInputStream.read(buffer, 0, bufferSize);
 	}
 	// CRLF before the closing delimiter, which the multipart format requires between part data and
 	// boundary.
 	dos.writeBytes("\r\n");
 	
 	 // The trailing "--" marks the closing delimiter, telling the server that no further parts
 	 // follow.
 	 dos.writeBytes("--pccwhktpccwhktpccwhktp--");
 	             
 	             // close streams
 	             fileInputStream.close();
 	             dos.flush();

            // Calling getResponseCode finishes sending the request and reads the status line
            // before the body is requested.
            if(!Constants.release) Log.d("On-the-go", "Upload URL response=" + conn.getResponseCode() + "," + conn.getResponseMessage());

            // HttpURLConnection's getInputStream throws IOException for error statuses, so a 4xx
            // or 5xx reply ends in the catch and returns "".
            DataInputStream	inStream = new DataInputStream( conn.getInputStream() );
    		
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		Document doc = db.parse(inStream);
    		doc.getDocumentElement().normalize();
    		String renameTo = "";
    		if(doc.getElementsByTagName("file-upload").item(0)!=null){
    			// If the element exists but has no renameTo attribute, getNamedItem returns null
    			// and the NullPointerException is caught, giving "".
    			renameTo = doc.getElementsByTagName("file-upload").item(0).getAttributes().getNamedItem("renameTo").getNodeValue();
     		}
    		if (!Constants.release) Log.d("On-the-go", "Return XML: " + renameTo );
            inStream.close();
            dos.close();

            return renameTo;
            
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// These closes also run after the normal path has already closed the streams;
			// IOExceptions from them are ignored.
			if (fileInputStream != null) {
				try { fileInputStream.close(); } catch (IOException ignored) { }
			}
			if (dos != null) {
				try { dos.close(); } catch (IOException ignored) { }
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
        
        return("");
    }
    
    /**
     * Same request as runPost, but a non-200 reply returns the HTTP status itself, e.g. 500, and
     * records the server's reason. 200 gives 1103 and an exception gives 1104; HTTP statuses lie
     * between 100 and 599, so they cannot collide with those codes.
     */
    public int runSendFile() {
    	HttpParams httpParams = HttpEfaxAPIUtil.setupHttpParams();
        HttpClient client = getByPassCertificateHttpClient(httpParams);
        try {
        	
            HttpPost post = new HttpPost(endpointPath);
            if (xmlStr != null) {
                final StringEntity entity = new StringEntity(xmlStr);
            	
                entity.setContentType("text/xml");
                post.setEntity(entity);
            }

            String[] eachHeader = header.split(";");
            for(int i=0; i < eachHeader.length; i++) {
	            String splitLine = eachHeader[i];
	            String[] splitValue = splitLine.split(":", 2);
	            String headerName = splitValue[0];
	            String headerValue = splitValue[1];
	            if(!Constants.release) Log.d("On-the-go", headerName+":"+headerValue);
	            post.addHeader(headerName, headerValue);
            }

            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
                if(!Constants.release) Log.d("On-the-go", "Call OK, with 200 responseCode, " + response.getEntity());
                return 1103;
            } else {
            	if(!Constants.release) Log.d("On-the-go", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
            	int responseCode = response.getStatusLine().getStatusCode();
				Header[] responseHeaders = response.getAllHeaders();
	            		
	            // the server reports the failure reason in the "error-message" header
	            for (Header responseHeader : responseHeaders) {
	            	if (!Constants.release) Log.d("On-the-go", "Key : " + responseHeader.getName() + " ,Value : " + responseHeader.getValue());
	            	if (responseHeader.getName().equals("error-message")) {
	            		String value = responseHeader.getValue();
	            		if (value.contains("message="))
	            			this.errorMsg = value.split("message=")[1];
	            	}
	            }
	            // errorMsg is not reset first, so a reply without the header leaves the message
	            // from an earlier call on this instance.
	            return responseCode;
            }
        } catch(Exception e) {
        	if(!Constants.release) Log.d("On-the-go", "Call Fail, with exception: " + e.getMessage());
			e.printStackTrace();
			return 1104;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
    
    /**
     * POSTs a form that asks the service to forward message messageId from delno's mailbox to
     * email; the URL is endpointPath plus a fixed mailbox segment, delno and messageId. Returns
     * the status as text, "200" on success, and "" when an exception occurs.
     */
    public String runForwardFaxEmail(String delno, String messageId, String email, String efaxEmailBoxId, DataManipulate dataManipulate){
    	String success = "";
    	HttpClient client = null;
    	try{
    		// These params get no timeouts, unlike setupHttpParams, so this call uses the library
    		// defaults.
    		HttpParams httpParams = new BasicHttpParams();
    		client = getByPassCertificateHttpClient(httpParams);
    		
    		HttpPost httpPost = new HttpPost(endpointPath + "/mailbox@fax-service.example/" + delno + "/" + messageId);

    		String[] eachHeader = this.header.split(";");
            for(int i=0; i < eachHeader.length; i++) {
	            String splitLine = eachHeader[i];
	            String[] splitValue = splitLine.split(":", 2);
	            String headerName = splitValue[0];
	            String headerValue = splitValue[1];
	            httpPost.addHeader(headerName, headerValue);
            }
			
            // Headers from header are added first, so a Content-Type entry there is sent alongside
            // this one rather than replaced.
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
            
    		if (!Constants.release) Log.d("On-the-go", "Setting ValuePair");
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    		// The password field goes out encrypted by CryptoServices; cc, bcc, subject and body
    		// are sent empty.
    		nameValuePairs.add(new BasicNameValuePair("email.password", CryptoServices.aesEncryptedByMasterKey("111111")));
    		nameValuePairs.add(new BasicNameValuePair("email.message.id", efaxEmailBoxId));
    		nameValuePairs.add(new BasicNameValuePair("forward.from", "sender@fax-service.example"));
    		nameValuePairs.add(new BasicNameValuePair("forward.to", email));
    		nameValuePairs.add(new BasicNameValuePair("forward.cc", ""));
    		nameValuePairs.add(new BasicNameValuePair("forward.bcc", ""));
    		nameValuePairs.add(new BasicNameValuePair("forward.subject", ""));
    		nameValuePairs.add(new BasicNameValuePair("forward.body", ""));
    	    
    	    if (!Constants.release) {
	    	    Log.d("On-the-go", endpointPath + "/mailbox@fax-service.example/" + delno + "/" + messageId + 
	    	    		"?email.password=" + CryptoServices.aesEncryptedByMasterKey("111111") + 
	    	    		"&email.message.id=" + efaxEmailBoxId + 
	    	    		"&forward.from=sender@fax-service.example" + 
	    	    		"&forward.to=" + email + 
	    	    		"&forward.cc=" +
	    	    		"&forward.bcc=" +
	    	    		"&forward.subject=subject" +
	    	    		"&forward.bod=body");
    	    }

    		// The list order above sets the order of fields in the encoded body.
    		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		
    		if (!Constants.release) Log.d("On-the-go", "Execute Post!");	
    		HttpResponse httpResponse = client.execute(httpPost);
    		if (!Constants.release) Log.d("On-the-go", "Response: " + httpResponse.getStatusLine().getStatusCode());	
    		if(httpResponse.getStatusLine().getStatusCode()==200) {
    			
    			if (!Constants.release) Log.d("On-the-go", "Getting InputStream");	
    			InputStream inputStream = httpResponse.getEntity().getContent();
    			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

    			if (!Constants.release) Log.d("On-the-go", "Building Response");
    			// drain the response body
    			while(bufferedReader.readLine() != null) {
    			}
				// The body is read to the end and discarded; only the status matters, so success
				// is always "200" here.
				success = String.valueOf(httpResponse.getStatusLine().getStatusCode());
    			return success;
    		}else{
    			return String.valueOf(httpResponse.getStatusLine().getStatusCode());
    		}
	    }
    	catch(Exception e)
    	{
    		if (!Constants.release) Log.d("On-the-go", e.getMessage());
    	}
    	finally
    	{
    		if (client != null) client.getConnectionManager().shutdown();
    	}
    	
    	return "";
    }
    
    /**
     * Fetches the eFax profile with the login ID and password from dataManipulate, parses it into
     * a fresh EfaxProfile and, on success, writes every profile field to the app's private
     * preferences in one commit. Returns GET_EFAX_PROFILE_SUCCESS, or GET_EFAX_PROFILE_FAIL when
     * runGet fails, in which case preferences stay untouched.
     */
    public static int callAPIGetEfaxUserProfile(DataManipulate dataManipulate, Context context) {
    	if(!Constants.release) Log.d("On-the-go", "callAPIGetEfaxUserProfile ");
    	String path = Constants.URL_EFAX_SETTING_GET_PROFILE;
    	
    	String username = dataManipulate.getLoginID();
    	String password = dataManipulate.getPwd();
    	
        // With login "u1" and password "p1" this yields "userLoginId:u1;password:p1;", which
        // runGet splits into two headers; a ';' inside the password would cut it short at that
        // point.
        String auth = "userLoginId:" + username +";" + "password:" + password + ";";
        
        if (!Constants.release) Log.d("On-the-go", "userLoginId: "+username);
        HttpEfaxAPIUtil httpRequest = new HttpEfaxAPIUtil( path, auth);
        EfaxProfile efaxProfile = new EfaxProfile();
        boolean runGetResult = httpRequest.runGet(new EfaxProfileXMLContentHandler ( efaxProfile ));

        if(!Constants.release)  Log.d("On-the-go", "efaxProfile: " + efaxProfile);
        // Runs only after a 200 and a complete parse, so a failed call never overwrites stored
        // values with a half-filled profile.
        if (runGetResult == true) {

            SharedPreferences loginSharedPreferences = context.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
            SharedPreferences.Editor loginSharedPreferencesEditor = loginSharedPreferences.edit();
            
    		///Employee Information
    		loginSharedPreferencesEditor.putString( "commonName", efaxProfile.getCommonName() );
    		loginSharedPreferencesEditor.putString( "surname", efaxProfile.getSurname() );
    		loginSharedPreferencesEditor.putString( "mail", efaxProfile.getMail() );
    		loginSharedPreferencesEditor.putString( "manager", efaxProfile.getManager() );
    		loginSharedPreferencesEditor.putString( "userid", efaxProfile.getUserid() );

    		loginSharedPreferencesEditor.putString( "allowToAcceptIncomingCallWithPhoneNumberNotAvailable", efaxProfile.getAllowToAcceptIncomingCallWithPhoneNumberNotAvailable() );
    		loginSharedPreferencesEditor.putString( "allowToAcceptLongDistanceCall", efaxProfile.getAllowToAcceptLongDistanceCall() );
    		           
            loginSharedPreferencesEditor.putString( "allowToAddBlackWhite", efaxProfile.getAllowToAddBlackWhite() );
            loginSharedPreferencesEditor.putString( "allowToBeCentralized", efaxProfile.getAllowToBeCentralized() );
            loginSharedPreferencesEditor.putString( "allowToSendFax", efaxProfile.getAllowToSendFax() );
            loginSharedPreferencesEditor.putString( "allowToSetAutoDelete", efaxProfile.getAllowToSetAutoDelete() );
            loginSharedPreferencesEditor.putString( "allowToSetAutoForward", efaxProfile.getAllowToSetAutoForward());
            loginSharedPreferencesEditor.putString( "autoDelete", efaxProfile.getAutoDelete());

            loginSharedPreferencesEditor.putString( "autoForwardEmailList", efaxProfile.getAutoForwardEmailList());
            // The last* key is written only for a non-blank list, so after the server list is
            // cleared it still holds the most recent non-empty one.
            if(efaxProfile.getAutoForwardEmailList()!=null
            		&& !efaxProfile.getAutoForwardEmailList().trim().equals("") ) {
            	loginSharedPreferencesEditor.putString("lastAutoForwardEmailList", efaxProfile.getAutoForwardEmailList());
            }
            
            // The cloud forwarding list goes under this key as it stands; its last* copy follows
            // the same non-blank rule as above.
            loginSharedPreferencesEditor.putString("autoForwardHKTCloudIDUsing", efaxProfile.getCloudForwardEmailList());
            
            if(efaxProfile.getCloudForwardEmailList()!=null
            		&& !efaxProfile.getCloudForwardEmailList().trim().equals("") ) {
            	loginSharedPreferencesEditor.putString("lastAutoForwardHKTCloudID", efaxProfile.getCloudForwardEmailList());
            }
            
            loginSharedPreferencesEditor.putString( "companyDn", efaxProfile.getCompanyDn());
            loginSharedPreferencesEditor.putString( "faxNumber", efaxProfile.getFaxNumber());
            loginSharedPreferencesEditor.putString( "faxPlan", efaxProfile.getFaxPlan());
            loginSharedPreferencesEditor.putString( "featureCodes", efaxProfile.getFeatureCodes());
            loginSharedPreferencesEditor.putString( "hardCopyRequire", efaxProfile.getHardCopyRequire());
            loginSharedPreferencesEditor.putString( "havePhysicalFaxMachine", efaxProfile.getHavePhysicalFaxMachine());
            loginSharedPreferencesEditor.putString( "numOfDecentralizedDestinationLimit", efaxProfile.getNumOfDecentralizedDestinationLimit());
            loginSharedPreferencesEditor.putString( "numOfForwardingEmailLimit", efaxProfile.getNumOfForwardingEmailLimit());
            loginSharedPreferencesEditor.putString( "preferredLanguage", efaxProfile.getPreferredLanguage());
            loginSharedPreferencesEditor.putString( "efaxProfileStatus", efaxProfile.getStatus());

            
            
            loginSharedPreferencesEditor.putString( "emailboxCommonName", efaxProfile.getEmailboxCommonName());
            loginSharedPreferencesEditor.putString( "emailboxSurname", efaxProfile.getEmailboxSurname());
            loginSharedPreferencesEditor.putString( "emailboxMail", efaxProfile.getEmailboxMail());
            loginSharedPreferencesEditor.putString( "emailboxManager", efaxProfile.getEmailboxManager());
            loginSharedPreferencesEditor.putString( "emailboxUserid", efaxProfile.getEmailboxUserid());
            loginSharedPreferencesEditor.putString( "emailboxPassword", efaxProfile.getEmailboxPassword());
            loginSharedPreferencesEditor.putString( "emailboxServer", efaxProfile.getEmailboxServer());
            loginSharedPreferencesEditor.putString( "emailboxServiceDn", efaxProfile.getEmailboxServiceDn());
            
            // commit writes synchronously on the calling thread, once, after all puts, so the
            // whole profile is saved as one batch.
            loginSharedPreferencesEditor.commit();
            
            if (!Constants.release) Log.d("On-the-go", "efaxProfile.getEmailboxServer(): " + efaxProfile.getEmailboxServer());
            if (!Constants.release) Log.d("On-the-go", "Result userId: " + dataManipulate.getEfaxUserId());
            if (!Constants.release) Log.d("On-the-go", "Result autoFwdEmail: " + dataManipulate.getEfaxAutoForwardEmailList());
            if (!Constants.release) Log.d("On-the-go", "Result autoDelete: " + dataManipulate.getEfaxAutoDelete());
            
        	return( GET_EFAX_PROFILE_SUCCESS );
        }
        return( GET_EFAX_PROFILE_FAIL );
    }
        	
    public void stop() {
    }

    /**
     * Null unless runSendFile on this instance has seen an error-message header containing
     * "message=".
     */
    public String getErrorMsg() {
    	return errorMsg;
    }
        
	// accepts server certificates trusted by the platform that use a known key exchange type
	public class MySSLSocketFactory extends SSLSocketFactory {
	    /**
	     * Created in a field initializer, so its NoSuchAlgorithmException must be declared by the
	     * constructor; the constructor later initialises it with the wrapping trust manager, and
	     * sockets come from this context, not from the parent's.
	     */
	    SSLContext sslContext = SSLContext.getInstance("TLS");

	    /**
	     * The truststore handed to super is loaded empty by getByPassCertificateHttpClient; the
	     * parent's own context does not matter for sockets because both createSocket methods are
	     * overridden.
	     */
	    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted certificates.
			tmf.init((KeyStore) null);
			X509TrustManager platformTm = null;
			// The first X509TrustManager found is used; if there is none, the KeyStoreException
			// reaches getByPassCertificateHttpClient, which falls back to a default client.
			for (TrustManager candidate : tmf.getTrustManagers()) {
				if (candidate instanceof X509TrustManager) {
					platformTm = (X509TrustManager) candidate;
					break;
				}
			}
			if (platformTm == null) {
				throw new KeyStoreException("No X509TrustManager available");
			}
			final X509TrustManager defaultTrustManager = platformTm;

			TrustManager tm = new X509TrustManager() {
				
				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
					// A null or empty chain raises IllegalArgumentException rather than
					// CertificateException, so it surfaces as an unchecked exception during the
					// handshake.
					if (chain == null || chain.length == 0) {
						throw new IllegalArgumentException("Certificate is null or empty");
					}
			        
					if (authType == null || authType.length() == 0) {
						throw new IllegalArgumentException("AuthType is null or empty");
					}
					
					if(!Constants.release) Log.d("On-the-go", "AuthType: "+ authType);
					
					// Only these key exchange names, compared case-insensitively, go on to the
					// platform check; any other authType is rejected outright.
					if(authType.equalsIgnoreCase("ECDHE_RSA") || authType.equalsIgnoreCase("ECDHE_ECDSA")
							|| authType.equalsIgnoreCase("RSA") || authType.equalsIgnoreCase("ECDSA")
							|| authType.equalsIgnoreCase("GENERIC") || authType.equalsIgnoreCase("DHE_RSA")
							|| authType.equalsIgnoreCase("DHE_DSS")){
						try {
							defaultTrustManager.checkServerTrusted(chain, authType);
						} catch (Exception e) {
							// The platform's original exception is replaced, so its cause and
							// message are lost and only this generic text remains.
							throw new CertificateException("Certificate not valid or trusted.");
						}
					}else{
						throw new CertificateException("Cert is not trusted, authType not correct: " + authType);
					}
				}
				
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
					// Client-side checks and accepted issuers go to the platform manager
					// unchanged.
					defaultTrustManager.checkClientTrusted(chain, authType);
				}
				
				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return defaultTrustManager.getAcceptedIssuers();
				}
			};

			// Null key managers mean no client certificate is offered; a null SecureRandom selects
			// the default source.
			sslContext.init(null, new TrustManager[] { tm }, null);
	    }

	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
	        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	        getHostnameVerifier().verify(host, sslSocket);
	        return sslSocket;
	    }

	    @Override
	    public Socket createSocket() throws IOException {
	        return sslContext.getSocketFactory().createSocket();
	    }
	}

	/**
	 * 30-second connect and read timeouts. Each call returns new params, so the version and
	 * charset that getByPassCertificateHttpClient adds do not leak between requests.
	 */
	public static HttpParams setupHttpParams() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
	
		return httpParams;
	}
	
	/**
	 * Instance method because MySSLSocketFactory is an inner class and needs an enclosing
	 * instance. Registers plain http on port 80 and TLS on port 443 with MySSLSocketFactory, under
	 * a pooled connection manager that several threads can share.
	 */
	public HttpClient getByPassCertificateHttpClient(HttpParams params) {
    	try {
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        // load(null, null) creates an empty keystore; a KeyStore must be loaded before use, or
	        // it throws KeyStoreException.
	        trustStore.load(null, null);
	
	        HttpParams httpParams = params;
	        
	        MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);
	        // The browser-compatible verifier lets a wildcard certificate such as *.a.com also
	        // match deeper names like x.y.a.com.
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	
	        // These calls modify the caller's params object in place, adding HTTP/1.1 and UTF-8
	        // content charset to it.
	        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
	
	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));
	
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
	
	        return new DefaultHttpClient(ccm, httpParams);
	    } catch (Exception e) {
	        // Any setup failure returns a client built without params, so the caller's timeouts
	        // and the custom TLS socket factory are not applied.
	        return new DefaultHttpClient();
	    }
	}
}
