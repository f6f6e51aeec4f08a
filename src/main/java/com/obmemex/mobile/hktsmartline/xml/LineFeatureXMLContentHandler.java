package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;

/**
 * Reads the line feature reply. Its message lists the features as "SUBCLS: IL;CFA: ...;...";
 * a reply that gives them as several message elements is joined the same way, with ";".
 */
public class LineFeatureXMLContentHandler extends XMLContentHandler {
    public LineFeatureXMLContentHandler(CommonXmlResult result) {
        super(result);
    }

    @Override
    protected void endTag(String name, String text) {
        String message = getCommonXmlResult().getMessage();
        if (name.equals("message") && text != null && message != null) {
            getCommonXmlResult().setMessage(message + ";" + text);
        } else {
            super.endTag(name, text);
        }
    }
}
