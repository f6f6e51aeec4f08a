package com.obmemex.mobile.hktsmartline.model;

/**
 * What every platform reply carries: its result code and message, plus whether the server could
 * be reached at all. The xml handlers fill it; the other models extend it.
 */
public class CommonXmlResult {
    private String resultCode;
    private String message;
    private boolean connectServerFailedFlag;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isConnectServerFailedFlag() {
        return connectServerFailedFlag;
    }

    public void setConnectServerFailedFlag(boolean connectServerFailedFlag) {
        this.connectServerFailedFlag = connectServerFailedFlag;
    }

    @Override
    public String toString() {
        return "resultCode: " + getResultCode() + ", message: " + getMessage()
                + ", connectServerFailed: " + isConnectServerFailedFlag();
    }
}
