/*
 * Presents the "More" tab of a tab host, whose entries open settings, a language-specific user
 * guide PDF, an about page and a logout confirmation, and shows the fixed number read from
 * DataManipulate. The user guide path runs through OpenPDFAsyncTask, which downloads the PDF off
 * the UI thread into the app's files directory and then starts a viewer for it. Logout runs
 * dialog, then a background push unregister, then teardown of network listeners, the
 * SmartLineService timer and services, then performLogout, which clears the session and opens
 * LoginActivity. onActivityResult relays settings and contact results, and the back key moves the
 * parent TabActivity to the configured home tab.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.CustomDialog.IosDialog;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.linphone.NetworkManager;

public class MoreActivity extends CustomActivity {

	private LinearLayout relativeLayoutEfax;
	private LinearLayout relativeLayoutQrcode;
	private LinearLayout relativeLayoutConference;
	private LinearLayout relativeLayoutUserGuide;

	private RelativeLayout relativeLayoutCallRecording;
	private View lineViewCallRecording;

	private TextView commSaveNumber;
	private DataManipulate dm;

	/**
	 * Request code for SettingActivity; onActivityResult treats RESULT_OK under this code as a
	 * logout and reopens LoginActivity with the returned LOGIN_ID.
	 */
	public static int REQUEST_LOGOUT = 1201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(MoreActivity.this);
		setContentView(R.layout.activity_settings);

		dm = new DataManipulate(MoreActivity.this);

		// One slide animation bundle is shared by the settings and about-us launches, so both
		// screens enter from the right.
		Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.slide_in_right, R.anim.slide_out_left).toBundle();

		LinearLayout settingsBtn = (LinearLayout) findViewById(R.id.account_settings_btn);
		settingsBtn.setOnClickListener((view) -> {
			if (!Constants.release) Log.d("On-the-go", "Setting onclick");
			
			Intent intent = new Intent(MoreActivity.this, SettingActivity.class);
			startActivityForResult(intent, REQUEST_LOGOUT, bundle);
		});

		// "zh" picks the Chinese guide; "en", the "default" fallback and any other stored value
		// all give the English guide, so the initial "default" is always overwritten.
		String pdfLanguage = "default";
		SharedPreferences prefs = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
		String language = prefs.getString("LANGUAGE", "default");
		if (language.equals("en")) {
			pdfLanguage = Constants.DOCS_HOST + "/products/Unified_Communications/Userguide_OTG_Android-English.pdf";
		} else if (language.equals("zh")) {
			pdfLanguage = Constants.DOCS_HOST + "/products/Unified_Communications/Userguide_OTG_Android-Chinese.pdf";
		} else {
			pdfLanguage = Constants.DOCS_HOST + "/products/Unified_Communications/Userguide_OTG_Android-English.pdf";
		}
		
		// Java lambdas can only capture effectively final locals, and pdfLanguage is reassigned
		// above, so its value is copied here.
		String reqPdfLang = pdfLanguage;
		LinearLayout userGuideBtn = (LinearLayout) findViewById(R.id.user_guide_btn);
		// A new task is built on every click because an AsyncTask instance can be executed only
		// once.
		userGuideBtn.setOnClickListener((view) -> (new OpenPDFAsyncTask(MoreActivity.this)).execute(reqPdfLang));

		LinearLayout aboutUsBtn = (LinearLayout) findViewById(R.id.about_us_btn);
		aboutUsBtn.setOnClickListener((view) -> {
			Intent intent = new Intent(MoreActivity.this, AboutUsActivity.class);
			intent.putExtra("FROM", "MORE");
			// NO_HISTORY drops the about page from the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent, bundle);
		});

		LinearLayout logoutBtn = (LinearLayout) findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener((view) -> showLogoutConfirmDlg());

		commSaveNumber = (TextView) this.findViewById(R.id.setting_commsave_number);
		// Read once at creation; onResume does not refresh this text.
		commSaveNumber.setText(dm.getFixedNumber());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_LOGOUT) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = null;
				Intent intent = new Intent(this, LoginActivity.class);
				// An OK result without extras throws NullPointerException here instead of opening
				// login with a null id.
				bundle = Objects.requireNonNull(data.getExtras());
				intent.putExtra("LOGIN_ID", bundle.getString("LOGIN_ID"));
				startActivity(intent);
				// Finishing keeps the user from navigating back into this tab after logging out.
				finish();
			}
		}

		// For request code 1001, null data closes this activity; otherwise the returned number is
		// left in the static DialPadActivity.resumeBundle with action "dial" and the parent tab
		// host switches to the "keypad" tab.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				if (data == null) finish();
				else {
					if (!Constants.release) Log.d("On-the-go", "Dialpad Check ");
					DialPadActivity.resumeBundle = new Bundle();
					DialPadActivity.resumeBundle.putString("action", "dial");
					DialPadActivity.resumeBundle.putString("number", data.getStringExtra("CONTACT_RESULT_NUMBER"));
					// This branch requires the activity to be hosted by a TabActivity, since
					// getParent is cast directly.
					TabActivity ta = (TabActivity) this.getParent();
					ta.getTabHost().setCurrentTabByTag("keypad");
				}
			}
		}
	}

	/**
	 * Back is always consumed: on the home tab the activity finishes, on any other tab the host
	 * switches to the home tab, e.g. current "more" with home "keypad" jumps to keypad; with no
	 * parent nothing happens.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TabActivity ta = (TabActivity) this.getParent();
			if (ta != null) {
				TabHost th = ta.getTabHost();
				String currentPage = th.getCurrentTabTag();
				String homePage = dm.getHomeTabPage();
				
				if (currentPage.equals(homePage)) finish();
				else th.setCurrentTabByTag(homePage);
			}
			return true;
		}
		// Keys other than back go to the default handler.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The locale is reapplied from the LANGUAGE preference on every resume so strings follow a
	 * language changed in settings; only the fallback branch passes the current display metrics.
	 */
	protected void onResume() {
		super.onResume();

		Locale locale = null;
		
		SharedPreferences prefs = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
		String language = prefs.getString("LANGUAGE", "default");
		if (language.equals("en")) {
			locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			
			getBaseContext().getResources().updateConfiguration(config, null);
		} else if (language.equals("zh")) {
			locale = new Locale("zh");
			Locale.setDefault(locale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			
			getBaseContext().getResources().updateConfiguration(config, null);
		} else {
			// hard code to English by default
			locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			
			getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
		}
		
		if (!Constants.release) Log.d("On-the-go", "More Activity onResume, needSwitchToSetup: " + SetupActivity.needSwitchToSetup);

		// While the static SetupActivity flag is true, every resume reopens SettingActivity under
		// REQUEST_LOGOUT, without the slide animation.
		if (SetupActivity.needSwitchToSetup) {
			Intent intent = new Intent(MoreActivity.this, SettingActivity.class);
			startActivityForResult(intent, REQUEST_LOGOUT);
		}
	}

	/**
	 * The dialog is not cancelable, so only its buttons close it; "yes" runs the whole logout
	 * sequence and "no" has an empty handler.
	 */
	public void showLogoutConfirmDlg() {
		final IosDialog dialog = new IosDialog(this, "MESSAGE_DIALOG", getString(R.string.setting_logout_confirmation), "MESSAGE_DIALOG_WARNING_ICON");
		dialog.setCancelable(false);

		dialog.setPositiveButton(getString(R.string.common_yes), (v) -> {
			// Push unregistration runs on its own thread with its own DataManipulate; it is not
			// joined, so the steps below run without waiting for it.
			Thread thread = new Thread(() -> {
				DataManipulate dm = new DataManipulate(MoreActivity.this);

				// The token is unregistered only when voicemail is "TRUE" or the eFax status is
				// "active"; otherwise the thread does nothing.
				if (dm.getVoicemail().equals("TRUE") || dm.getEfaxStatus().equals("active")) {
					String token = MyInstanceIDListenerService.getToken();
					
					if (!Constants.release) Log.d("On-the-go", "FCMIntentService logout onUnregistered " + token);

					GCMServerUtilities.unregister(MoreActivity.this, token);
					GCMServerUtilities gsu = new GCMServerUtilities();
					gsu.pushNotificationUnregister(MoreActivity.this, token);
				}
			});
			thread.start();
			
			int currentapiVersion = Build.VERSION.SDK_INT;
			// The empty branch means teardown happens only when SIP registration is flagged, the
			// feature group is "3" and getOpenBizTravelerApp is false.
			if (!CallMgntPresenceMgntActivity.alreadySipReg || !dm.getFeatureGroup().equalsIgnoreCase("3") || dm.getOpenBizTravelerApp()) {
			} else {
				if (!Constants.release) Log.d("On-the-go", "unregBroadcastReceiver");
				CallMgntPresenceMgntActivity.alreadySipReg = false;
				// Lollipop and later unregister the network callback, older versions the broadcast
				// receiver; each static is nulled afterwards so a later logout skips the
				// unregister.
				if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
					ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connectivityManager != null && IFMCInternetCallTabActivity.mNetworkCallBack != null) {
						connectivityManager.unregisterNetworkCallback(IFMCInternetCallTabActivity.mNetworkCallBack);
						IFMCInternetCallTabActivity.mNetworkCallBack = null;
					}
				} else if (IFMCInternetCallTabActivity.mBroadcastreceiver != null) {
					unregisterReceiver(IFMCInternetCallTabActivity.mBroadcastreceiver);
					IFMCInternetCallTabActivity.mBroadcastreceiver = null;
				}
			}
			if (SmartLineService.timer != null) {
				// Destroy the timer
				SmartLineService.timer.cancel();
				SmartLineService.timer.purge();
				SmartLineService.timer = null;
			}
			stopService(new Intent(MoreActivity.this, SmartLineService.class));

			// performLogout calls finish, but finish does not end this method, so the preference
			// write below still runs.
			performLogout();
			SharedPreferences mainPreference = getSharedPreferences("com.obmemex.mobile.hktsmartline", android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mainPreference.edit();
			editor.putString("doctorcallmode", "");
			editor.apply();
		}).setNegativeButton(getString(R.string.common_no), (v) -> {
		}).middlePopUpBuilder(() -> {

		}, "");
		dialog.show();
	}

	/**
	 * Clears the stored session id, marks the user logged out, closes SIP when connected or
	 * connecting, stops background services, resets the update prompt date, cancels notifications
	 * and opens LoginActivity with the stored login id.
	 */
	private void performLogout() {
		SharedPreferences prefs = getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AbstractConstants.sessionid, "");
		editor.apply();
		
		dm.setIsLogin("NO");

		// Both static flags are raised and auto start is turned off before the SIP service is
		// closed, and notification 1 is cancelled along the way.
		if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
			SettingActivity.logoutWhenBtnAIsOn = true;
			NetworkManager.CHANGE_TO_CONNECTING = true;

			DialPadActivity.turnAutoStartOn(MoreActivity.this, false);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(1);

			MobileSipService.getInstance().close(MoreActivity.this);
		}

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (!Constants.release) Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");
		
		// stopService returns whether the service was running; SmartLineService may already be
		// stopped by the dialog handler, in which case the repeat call just returns false.
		boolean ret = stopService(new Intent(MoreActivity.this, NetWorkCheckingService.class));
		stopService(new Intent(MoreActivity.this, SmartLineService.class));
		
		if (!Constants.release) Log.d("NetWorkCheckingService", "stop result: " + ret);
		
		// Kill the downloading logo service
		stopService(new Intent(MoreActivity.this, DownloadLogoService.class));
		if (!Constants.release) Log.d("NetWorkCheckingService", "stop DownloadLogoService Class");
		
		dm.setUpdatePromptDate(null);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Only the listed notification ids are cancelled; any others the app posted stay visible.
		notificationManager.cancel(1001);
		notificationManager.cancel(1011);
		notificationManager.cancel(1012);
		notificationManager.cancel(1013);
		notificationManager.cancel(1014);
		notificationManager.cancel(1015);
		notificationManager.cancel(7023);

		// finish and startActivity both take effect after this method returns; setResult hands the
		// login intent back as result data to a caller that started this activity for a result.
		finish();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("LOGIN_ID", dm.getLoginID());
		startActivity(intent);
		this.setResult(RESULT_OK, intent);

	}
	
	/**
	 * Being static, the task holds no implicit reference to MoreActivity, only the Context given
	 * to the constructor, which it uses for dialogs, the files directory and the viewer launch.
	 */
	public static class OpenPDFAsyncTask extends AsyncTask<Object, Void, Integer> {

		private final static int DOWNLOAD_PDF_SUCCEEDED = 0;
		private final static int NO_INTERNET_CONNECTION = 1;
		private final static int OPEN_PDF_FAILED = 2;
		/**
		 * Resolved under getFilesDir(), so every download overwrites the same file.
		 */
		public static final String PDF_PATH = "/smartline/open_pdf_task.pdf";

		private ProgressDialog mOpenPDFDialog;
		private Context mContext;

		public OpenPDFAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The condition reduces to "no dialog or not showing"; a fresh task always has a null
			// dialog, so one is shown per run.
			if (mOpenPDFDialog == null || (mOpenPDFDialog != null && !mOpenPDFDialog.isShowing())) {
				mOpenPDFDialog = new ProgressDialog(mContext, R.style.SmartlineProgressDialogStyle);
				mOpenPDFDialog.setMessage(mContext.getString(R.string.common_processing_msg));
				mOpenPDFDialog.setCancelable(false);
				mOpenPDFDialog.show();
			}
		}

		@SuppressWarnings("unused")
		@Override
		protected Integer doInBackground(Object... params) {

			if (!Constants.release) Log.d("On-the-go", "OpenPDFAsyncTask - Check Connection");

			// Without a data connection no request is made and onPostExecute shows the
			// no-connection dialog.
			if (!AppUtil.hasDataConnection(mContext)) {
				return NO_INTERNET_CONNECTION;
			}

			// params[0] is the URL string passed to execute.
			String pdfLocation = (String) params[0];
			HttpGet httpget = new HttpGet(pdfLocation);
			Log.d("On-the-go", "Http get path: " + pdfLocation);

			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts are 300000 ms, i.e. five minutes for connecting and five minutes of
			// read inactivity.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 300000);
			HttpConnectionParams.setSoTimeout(httpParameters, 300000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			FileOutputStream fileOutputStream = null;

			try {
				HttpResponse resp = httpclient.execute(httpget);
				// Only status 200 writes the file; any other status logs the body and returns
				// OPEN_PDF_FAILED.
				if (resp.getStatusLine().getStatusCode() == 200) {
					Log.d("On-the-go", "Call OK, with " + resp.getStatusLine().getStatusCode() + " responseCode, message: " + resp.getStatusLine().getReasonPhrase());
					InputStream instream = resp.getEntity().getContent();
					File file = new File(mContext.getFilesDir().getAbsolutePath() + PDF_PATH);

					// FileOutputStream fails when the directory is missing, so parent directories
					// are created first.
					File parentFile = file.getParentFile();
					if (!parentFile.exists()) {
						Log.d("On-the-go", "Creating parent directories.");
						parentFile.mkdirs();
					}
					fileOutputStream = new FileOutputStream(file);
					int byteStream;
					int bufferLength = 8192;
					Log.d("On-the-go", "buffer size: " + bufferLength);

					byte[] buff = new byte[bufferLength];
					// read returns -1 at end of stream and may fill only part of the buffer, so
					// only the count read is written; a 20000-byte PDF arrives as 8192, 8192 and
					// 3616 bytes.
					while ((byteStream = instream.read(buff)) != -1) {
						fileOutputStream.write(buff, 0, byteStream);
					}
					Log.d("On-the-go", "pdf downloaded");
					return DOWNLOAD_PDF_SUCCEEDED;
				} else {
					// Error handling
					Log.d("On-the-go", "Call Fail, with " + resp.getStatusLine().getStatusCode() + " " + resp.getStatusLine().getReasonPhrase());
					String strResponse = EntityUtils.toString(resp.getEntity());
					Log.d("On-the-go", "Body: \n" + strResponse);
					return OPEN_PDF_FAILED;
				}

			} catch (Exception e) {
				// Network issue handling
				Log.d("On-the-go", "Call Fail");
				e.printStackTrace();
				return OPEN_PDF_FAILED;
			} finally {
				httpclient.getConnectionManager().shutdown();
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						return OPEN_PDF_FAILED;
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Runs on the UI thread, so the progress dialog is dismissed before any result dialog
			// appears.
			if (mOpenPDFDialog != null && mOpenPDFDialog.isShowing()) {
				mOpenPDFDialog.dismiss();
				mOpenPDFDialog = null;
			}

			// result is a boxed Integer, so equals compares it with the autoboxed int constants;
			// both dialogs' buttons have empty handlers.
			if (result.equals(NO_INTERNET_CONNECTION)) {

				final IosDialog dialog = new IosDialog(mContext, "MESSAGE_DIALOG", mContext.getString(R.string.device_pin_no_connection),
						"MESSAGE_DIALOG_WARNING_ICON");
				dialog.setCancelable(false);
				dialog.setPositiveButton(mContext.getString(R.string.common_ok), (v) -> {
				});
				dialog.setNegativeButton(mContext.getString(R.string.common_cancel), (v) -> {
				});
				dialog.middlePopUpBuilder(() -> {

				}, "");
				dialog.show();

			} else if (result.equals(OPEN_PDF_FAILED)) {

				final IosDialog dialog = new IosDialog(mContext, "MESSAGE_DIALOG", mContext.getString(R.string.more_open_pdf_fail_message),
						"MESSAGE_DIALOG_WARNING_ICON");
				dialog.setCancelable(false);
				dialog.setPositiveButton(mContext.getString(R.string.common_ok), (v) -> {
				});
				dialog.setNegativeButton(mContext.getString(R.string.common_cancel), (v) -> {
				});
				dialog.middlePopUpBuilder(() -> {

				}, "");
				dialog.show();

			} else if (result.equals(DOWNLOAD_PDF_SUCCEEDED)) {

				File file = new File(mContext.getFilesDir().getAbsolutePath() + PDF_PATH);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					Uri apkURI = FileProvider.getUriForFile(mContext, "com.obmemex.mobile.hktsmartline.fileProvider", file);
					intent.setDataAndType(apkURI, "application/pdf");
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					intent.setDataAndType(Uri.fromFile(file), "application/pdf");
					// setFlags replaces all flags, so this branch grants no URI permission, which
					// file URIs do not need.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}

				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Starts PDFActivity with pdf_language fixed to "en" and without history; the url argument is
	 * not read.
	 */
	public void newOpenPDFFile(String url) {

		Intent intent = new Intent(this, PDFActivity.class);
		intent.putExtra("pdf_language", "en");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

}
