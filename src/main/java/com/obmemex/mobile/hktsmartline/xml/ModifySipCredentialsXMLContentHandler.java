package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;

/**
 * Reads the renewed SIP credentials: sipPwd, sipAuthUsr, sipPhoneNum and sbcDomain.
 */
public class ModifySipCredentialsXMLContentHandler extends XMLContentHandler {
    public ModifySipCredentialsXMLContentHandler(ModifySipCredentials result) {
        super(result);
    }
}
