package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.GetMobileNumberRequest;

/**
 * Reads the stored mobile number reply: resultCode, message and mobile.
 */
public class GetMobileNumberXMLContentHandler extends XMLContentHandler {
    public GetMobileNumberXMLContentHandler(GetMobileNumberRequest result) {
        super(result);
    }
}
