/*
 * Carries SIP credentials (password, authentication user, phone number and SBC domain), each
 * stored by a plain replacing setter that logs nothing.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class ModifySipCredentials extends CommonXmlResult {

    private String sipPwd;
    private String sipAuthUsr;
    private String sipPhoneNum;
    private String sbcDomain;


    /**
     * Logs only a fixed label in non-release builds, so reading the password leaves a trace in the
     * debug log without its value.
     */
    public String getSipPwd() {
        if (!Constants.release)
            Log.d("On-the-go", "SipCredentials pwd");
        return sipPwd;
    }
    public void setSipPwd(String sipPwd) {
        this.sipPwd = sipPwd;
    }

    public String getSipAuthUsr() {
        return sipAuthUsr;
    }
    public void setSipAuthUsr(String sipAuthUsr) {
        this.sipAuthUsr = sipAuthUsr;
    }


    public String getSipPhoneNum() {
        return sipPhoneNum;
    }
    public void setSipPhoneNum(String sipPhoneNum) {
        this.sipPhoneNum = sipPhoneNum;
    }

    public String getSbcDomain() {
        return sbcDomain;
    }
    public void setSbcDomain(String sbcDomain) {
        this.sbcDomain = sbcDomain;
    }
}
