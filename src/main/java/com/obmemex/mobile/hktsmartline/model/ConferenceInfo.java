package com.obmemex.mobile.hktsmartline.model;

/**
 * Reply to PlatformAPI.callDial: the id of the call that was set up.
 */
public class ConferenceInfo extends CommonXmlResult {
    private String callid;

    public String getCallid() {
        return callid;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }
}
