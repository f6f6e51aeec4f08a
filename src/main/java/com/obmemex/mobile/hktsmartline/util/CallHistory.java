package com.obmemex.mobile.hktsmartline.util;

import java.util.Date;

/**
 * One call of the app's own call history (a CallHistoryUtil row) or of the phone's call log.
 * connection is the kind of call (for example 1003 IDD, 1007 call-through); dataMode is 2002 for
 * Wi-Fi and 2001 otherwise.
 */
public class CallHistory {
    private final int callHistoryID;
    private final int connection;
    private final int duration;
    private final Date startTime;
    private final boolean incoming;
    private final String callerID;
    private final String receiverID;
    private final int dataMode;

    public CallHistory(int callHistoryID, int connection, int duration, Date startTime, boolean incoming,
                       String callerID, String receiverID, int dataMode) {
        this.callHistoryID = callHistoryID;
        this.connection = connection;
        this.duration = duration;
        this.startTime = startTime;
        this.incoming = incoming;
        this.callerID = callerID;
        this.receiverID = receiverID;
        this.dataMode = dataMode;
    }

    public int getCallHistoryID() {
        return callHistoryID;
    }

    public int getConnection() {
        return connection;
    }

    public int getDuration() {
        return duration;
    }

    public Date getStartTime() {
        return startTime;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public String getCallerID() {
        return callerID;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public int getDataMode() {
        return dataMode;
    }
}
