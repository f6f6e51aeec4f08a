package com.obmemex.mobile.hktsmartline.api;

/**
 * Outcome of a check that ends in codes only, such as the account status check: a failure code,
 * or a status code with a detail code.
 */
public interface ApiIntResultCallback {
    void onFailResult(int resultCode);
    void onSucessResult(int code, int detail);
}
