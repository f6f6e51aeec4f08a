package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CallMinsInfo;

/**
 * Reads a call-minutes reply: callDirection, callType, dayCounter, dayLimit, monthCounter, monthLimit, monthExtra, monthResetDay and userPhoneNum.
 */
public class CallMinsXMLContentHandler extends XMLContentHandler {
    public CallMinsXMLContentHandler(CallMinsInfo result) {
        super(result);
    }
}
