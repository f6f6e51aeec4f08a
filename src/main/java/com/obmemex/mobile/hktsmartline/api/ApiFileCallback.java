package com.obmemex.mobile.hktsmartline.api;

import okhttp3.ResponseBody;

/**
 * Outcome of one ApiFileController download: the reply body on success, else a code and a
 * message.
 */
public interface ApiFileCallback {
    void onSucessResult(int httpCode, ResponseBody body);
    void showMsg(int httpCode, String msg);
}
