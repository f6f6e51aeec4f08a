package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

/**
 * The launcher. A signed-out user goes to the login screen, a signed-in one to the main tabs; then
 * this screen closes. fromNoti is set by the notification handlers and by Settings, and the main
 * tabs read and clear it to open the matching tab.
 */
public class StartupActivity extends CustomActivity {
	public static String fromNoti = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		route();
	}

	/** HandleMessagingNotification reaches a running instance (singleTop) here. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		route();
	}

	private void route() {
		boolean signedIn = "YES".equals(new DataManipulate(this).getIsLogin());
		if (!Constants.release) Log.d("On-the-go", "StartupActivity - signed in: " + signedIn + ", fromNoti: " + fromNoti);

		Intent next = new Intent(this, signedIn ? IFMCInternetCallTabActivity.class : LoginActivity.class);
		// A running main tab screen is brought to the front and routes fromNoti in onResume.
		next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(next);
		finish();
	}
}
