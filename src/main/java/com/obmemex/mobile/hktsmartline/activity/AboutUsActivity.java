/*
 * Fills the about screen with the app name from AppUtil and the build's version name, and closes
 * it when the back button is tapped.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.BuildConfig;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.AppUtil;

/**
 * About page opened from the More tab: the app's name and version.
 */
public class AboutUsActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_about_us);

		((TextView) findViewById(R.id.about_us_app_name)).setText(AppUtil.getApplicationName(this));
		((TextView) findViewById(R.id.about_us_version)).setText(getString(R.string.about_us_version, BuildConfig.VERSION_NAME));
		// Back only calls finish(), so no result is set.
		findViewById(R.id.about_us_back_btn).setOnClickListener(v -> finish());
	}
}
