package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.EfaxProfile;

/**
 * Reads the eFax profile: one element per EfaxProfile setter (commonName, allowToSendFax,
 * autoForwardEmailList, ...), and an emailbox element whose children (commonName, surname, mail,
 * manager, userid, password, server, serviceDn) go to the setEmailbox* setters.
 */
public class EfaxProfileXMLContentHandler extends XMLContentHandler {
    private boolean inEmailbox;

    public EfaxProfileXMLContentHandler(EfaxProfile result) {
        super(result);
    }

    @Override
    protected void startTag(String name) {
        if (name.equals("emailbox")) {
            inEmailbox = true;
        }
    }

    @Override
    protected void endTag(String name, String text) {
        if (name.equals("emailbox")) {
            inEmailbox = false;
        } else {
            super.endTag(inEmailbox ? "emailbox" + name : name, text);
        }
    }
}
