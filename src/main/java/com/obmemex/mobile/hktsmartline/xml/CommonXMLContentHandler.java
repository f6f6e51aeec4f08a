package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;

/**
 * Reads the resultCode and message that every platform reply carries.
 */
public class CommonXMLContentHandler extends XMLContentHandler {
    public CommonXMLContentHandler(CommonXmlResult result) {
        super(result);
    }
}
