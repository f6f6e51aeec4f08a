package com.obmemex.mobile.hktsmartline;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Firebase messaging service that holds the current push token.
 */
public class GCMTokenIntentService extends FirebaseMessagingService {
	private static String senderId = "YOUR_SENDER_ID";
	private static String token;

	public static String getToken() {
		if (token == null) {
			token = "";
		}
		return token;
	}
}
