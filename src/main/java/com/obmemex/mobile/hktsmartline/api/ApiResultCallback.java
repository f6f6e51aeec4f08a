package com.obmemex.mobile.hktsmartline.api;

/**
 * Outcome of a PlatformAPI call that runs in the background: a code and the result text, or a
 * code and the reason it failed.
 */
public interface ApiResultCallback {
    void onSuccessResult(int statusCode, String result);
    void onFailResult(int statusCode, String message);
}
