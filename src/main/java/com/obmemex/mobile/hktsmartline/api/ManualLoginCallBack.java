package com.obmemex.mobile.hktsmartline.api;

import com.obmemex.mobile.hktsmartline.model.LoginInfo;

/**
 * Outcome of a manual login: the reply and the parsed login info, or a code and a message.
 */
public interface ManualLoginCallBack {
    void onFailResult(int statusCode, String result);
    void onSucessResult(int statusCode, String result, LoginInfo loginInfo);
}
