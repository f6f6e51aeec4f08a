package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.UserProfile;

/**
 * Reads a profile reply: resultCode, message and one element per UserProfile setter (sipNumber, bwUsername, status, accountRole, ...).
 */
public class UserProfileXMLContentHandler extends XMLContentHandler {
    public UserProfileXMLContentHandler(UserProfile result) {
        super(result);
    }
}
