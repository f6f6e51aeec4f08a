package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.File;

/**
 * Shown after a login: the company logo (saved in the files dir by DownloadLogoService, else the
 * app logo), a logo download when the login found a new one, then the setup wizard on a first
 * login or the main tabs.
 */
public class LogoActivity extends CustomActivity {
	private static final long SHOW_TIME = 1500;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable next = this::goNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		DataManipulate dm = new DataManipulate(this);
		String logoName = dm.getCompanyLogoFileName();
		File logo = logoName.equals("") ? null : new File(getFilesDir(), logoName);
		if (logo != null && logo.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(logo.getAbsolutePath());
			if (bitmap != null) ((ImageView) findViewById(R.id.logo_image)).setImageBitmap(bitmap);
		}

		if (dm.getNeedDownloadLogo().equals("TRUE")) {
			if (!Constants.release) Log.d("On-the-go", "LogoActivity - start DownloadLogoService");
			dm.setNeedDownloadLogo("FALSE");
			startService(new Intent(this, DownloadLogoService.class));
		}

		handler.postDelayed(next, SHOW_TIME);
	}

	private void goNext() {
		boolean firstSetup = LoginActivity.isFirstSetup;
		if (!Constants.release) Log.d("On-the-go", "LogoActivity - isFirstSetup: " + firstSetup);
		startActivity(new Intent(this, firstSetup ? SetupActivity.class : IFMCInternetCallTabActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// The splash leaves by itself.
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(next);
		super.onDestroy();
	}
}
