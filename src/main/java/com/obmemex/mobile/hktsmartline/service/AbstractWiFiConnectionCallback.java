/*
 * Declares a ConnectivityManager.NetworkCallback subclass that overrides no callbacks.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.net.ConnectivityManager;

public class AbstractWiFiConnectionCallback extends ConnectivityManager.NetworkCallback {
}
