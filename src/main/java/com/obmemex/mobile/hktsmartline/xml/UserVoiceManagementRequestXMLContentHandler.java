/*
 * Renames the three voice-mail redirect elements so that the base handler's setter lookup finds
 * the model's setters. Every other element reaches the base handler unchanged.
 */
package com.obmemex.mobile.hktsmartline.xml;

import com.obmemex.mobile.hktsmartline.model.UserVoiceManagementRequest;

/**
 * Reads the voice management reply: alwaysRedirectToVoiceMail, busyRedirectToVoiceMail and
 * noAnswerRedirectToVoiceMail go to setUserVoiceMgntReq{Always,Busy,NoAnswer}Voicemail.
 */
public class UserVoiceManagementRequestXMLContentHandler extends XMLContentHandler {
    public UserVoiceManagementRequestXMLContentHandler(UserVoiceManagementRequest result) {
        super(result);
    }

    @Override
    protected void endTag(String name, String text) {
        if (name.endsWith("RedirectToVoiceMail")) {
            // Strips the suffix: busyRedirectToVoiceMail gives busy, so the base handler looks up
            // setuserVoiceMgntReqbusyVoicemail, which matches setUserVoiceMgntReqBusyVoicemail
            // because case is ignored.
            String when = name.substring(0, name.length() - "RedirectToVoiceMail".length());
            super.endTag("userVoiceMgntReq" + when + "Voicemail", text);
        } else {
            super.endTag(name, text);
        }
    }
}
