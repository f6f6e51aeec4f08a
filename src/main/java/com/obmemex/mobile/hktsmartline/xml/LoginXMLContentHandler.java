package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.LoginInfo;

/**
 * Reads a login reply: resultCode, message, pid, uid, email and role.
 */
public class LoginXMLContentHandler extends XMLContentHandler {
    public LoginXMLContentHandler(LoginInfo result) {
        super(result);
    }
}
