/*
 * Reports a call-logs request: success with status, raw body and parsed XsiCallLogsXmlResult, or a
 * message.
 */
package com.obmemex.mobile.hktsmartline.api;

import com.obmemex.mobile.hktsmartline.model.XsiCallLogsXmlResult;

public interface CallLogsCallback {
    void onSuccessResult(int statusCode, String responseBody, XsiCallLogsXmlResult xsiCallLogsXmlResult);
    void showMsg(int statusCode, String message);
}
