/*
 * Reports fetching an FCM token: onSuccess carries the token, and onFail carries nothing.
 */
package com.obmemex.mobile.hktsmartline.api;

public interface FCMTokenCallback {
    void onSuccess(String token);
    void onFail();
}
