package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.GetUserRequest;

/**
 * Reads the user request reply: resultCode, message and language (setUserRequestLanguage).
 */
public class GetUserRequestXMLContentHandler extends XMLContentHandler {
    public GetUserRequestXMLContentHandler(GetUserRequest result) {
        super(result);
    }

    @Override
    protected void endTag(String name, String text) {
        super.endTag(name.equals("language") ? "userRequestLanguage" : name, text);
    }
}
