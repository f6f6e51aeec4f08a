package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.ConferenceInfo;

/**
 * Reads a call reply: resultCode, message and callid.
 */
public class ConferenceXMLContentHandler extends XMLContentHandler {
    public ConferenceXMLContentHandler(ConferenceInfo result) {
        super(result);
    }
}
