package com.obmemex.mobile.hktsmartline.util;

/**
 * HTTP client for the XSI call-log directory; the requests are those of HttpXSPUtil.
 */
public class HttpXsiCallLogsUtil extends HttpXSPUtil {

    public HttpXsiCallLogsUtil(String endpointDomain, String endpointPath, String authenticate) {
        super(endpointDomain, endpointPath, authenticate);
    }
}
