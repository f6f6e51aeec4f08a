package com.obmemex.mobile.hktsmartline.api;

/**
 * Outcome of one APIController call: a 2xx reply gives its code and body; a non-2xx reply or no
 * reply at all gives a code and a message.
 */
public interface ApiCallback {
    void onSuccessResult(int httpCode, String body);
    void showMsg(int httpCode, String msg);
}
