/*
 * Callback with one no-argument method, onCall, that carries no result data.
 */
package com.obmemex.mobile.hktsmartline.api;

public interface CallLogCallback {
    void onCall();
}
