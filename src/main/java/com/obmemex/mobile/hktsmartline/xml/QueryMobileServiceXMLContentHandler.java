package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.QueryMobileService;

/**
 * Reads the mobile service reply: resultCode, message and serviceSubscribed.
 */
public class QueryMobileServiceXMLContentHandler extends XMLContentHandler {
    public QueryMobileServiceXMLContentHandler(QueryMobileService result) {
        super(result);
    }
}
