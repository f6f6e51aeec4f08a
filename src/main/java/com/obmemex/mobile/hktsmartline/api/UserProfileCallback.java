/*
 * Reports a user-profile request: success with status, raw body and parsed UserProfile, or
 * failure.
 */
package com.obmemex.mobile.hktsmartline.api;

import com.obmemex.mobile.hktsmartline.model.UserProfile;

public interface UserProfileCallback {
    void onSuccessResult(int statusCode, String responseBody, UserProfile userProfile);
    void onFailResult(int statusCode, String message);
}
