/*
 * Hosts the app's main five-tab screen and starts its background services. onCreate applies the
 * stored language, builds the tabs, picks the opening tab from StartupActivity.fromNoti, starts
 * SmartLineService and NetWorkCheckingService when they are not found running, disables two tabs
 * unless the softphone setting is TRUE, and shows update dialogs based on VersionUtil's status.
 * The repeat update reminder is limited by a prompt time that DataManipulate stores as a
 * yyyyMMddHHmmss string, written by updateLastPromptTime and read back by getLastPromptTime. A
 * "NEW" badge on the voicemail tab is shown by a broadcast receiver registered in onCreate, and it
 * is re-evaluated in onResume from the stored voicemail and fax flags. onDestroy unregisters that
 * receiver.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.obmemex.mobile.hktsmartline.activity.FavoritesActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.MessagingOptionActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertBackHK;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.VersionUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IFMCMainTabActivity extends TabActivity {
	DataManipulate dataManipulate;
	public static Intent displayKeypadType;
	/**
	 * Both prompt-time methods use this pattern, so stored strings parse back. It has no
	 * millisecond field, so a stored time is cut to the whole second.
	 */
	public static final String dateFormat = "yyyyMMddHHmmss"; // used by the last prompt time

	/**
	 * Static, so the tab host that onCreate fills is the one that onResume later switches.
	 */
	static TabHost lTabHost;
	static TabHost.TabSpec myTabSpec;

	TabWidget tabsBadge = null;
	/**
	 * Created in onCreate and then shown by the receiver or shown and hidden in onResume, so
	 * onCreate must set it before either of them runs.
	 */
	BadgeView haveNotiBadge = null;

	/**
	 * Kept so onDestroy can unregister it, then set to null so it is not unregistered twice.
	 */
	private UpdateNotificationBadgeReceiver updateNotificationBadgeReceiver = null;
	SharedPreferences sp;
	/**
	 * Read once in onCreate and compared again in onResume, so a change to the stored LANGUAGE
	 * takes effect only when the activity is created again.
	 */
	String locale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the base context is only attached once the activity is created
		sp = this.getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE);
		// "default" when nothing is saved; that value falls to the last branch below, which stores
		// "en" and applies English.
		locale = sp.getString("LANGUAGE", "default");
		setContentView(R.layout.ifmc_maintab);

		dataManipulate = new DataManipulate(this);

		
		if(!Constants.release)
			Log.d("On-the-go", "IFMCMainTabActivity onCreate");

		
		// set language
		if(Constants.multiLanguage)
		{
			// The Locale locals in these branches shadow this String field. Each branch sets the
			// JVM default locale and updates the base resources' configuration before the tabs are
			// built, so the tab titles loaded below already use the chosen language.
			if (locale.equals("en"))
			{
				  Locale locale = new Locale("en");
			      Locale.setDefault(locale);
			      Configuration config = getBaseContext().getResources().getConfiguration();
			      config.locale = locale;
			      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
			                      .getDisplayMetrics());
			}
			else if (locale.equals("zh"))
			{
				  Locale locale = new Locale("zh");
			      Locale.setDefault(locale);
			      Configuration config = getBaseContext().getResources().getConfiguration();
			      config.locale = locale;
			      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
		                      .getDisplayMetrics());
			}
			else
			{
				dataManipulate.setLanguage("en");
				  Locale locale = new Locale("en");
			      Locale.setDefault(locale);
			      Configuration config = getBaseContext().getResources().getConfiguration();
			      config.locale = locale;
			      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
			                      .getDisplayMetrics());
			}
		}

		// Tabs are added in the order favourite (0), recents (1), keypad (2), voicemail (3), more
		// (4). The disabled indices and the badge index further down depend on this order.
		lTabHost = getTabHost();
		
		lTabHost.addTab(lTabHost.newTabSpec("favourite")
				.setIndicator(this.getString(R.string.tab_title_favourite),
						getResources().getDrawable(R.drawable.ic_tab_favourite))
				.setContent(new Intent(this, FavoritesActivity.class)));
		
		lTabHost.addTab(lTabHost.newTabSpec("recents")
				.setIndicator(this.getString(R.string.tab_title_recents),
						getResources().getDrawable(R.drawable.ic_tab_recent))
				.setContent(new Intent(this, RecentsActivity.class)));
		
		lTabHost.addTab(lTabHost
				.newTabSpec("keypad")
				.setIndicator(
						this.getString(R.string.tab_title_keypad),
						getResources().getDrawable(R.drawable.ic_tab_keypad))
				.setContent(new Intent(this, LiteVersionMenu.class)));
		
		lTabHost.addTab(lTabHost.newTabSpec("voicemail")
				.setIndicator(this.getString(R.string.tab_title_voicemail),
						getResources().getDrawable(R.drawable.ic_tab_voicemail))
				.setContent(new Intent(this, MessagingOptionActivity.class)));
		
		lTabHost.addTab(lTabHost.newTabSpec("more")
				.setIndicator(this.getString(R.string.tab_title_more),
						getResources().getDrawable(R.drawable.ic_tab_more))
				.setContent(new Intent(this, MoreActivity.class)));

		if(!Constants.release)
			Log.d("On-the-go", "Main Tab -- voicemail fromNoti: " + StartupActivity.fromNoti);

		// FAXIN or VMIN opens the voicemail tab; any other action, or no notification, opens
		// keypad. fromNoti is not cleared here, because onResume runs right after, repeats the
		// choice and then clears it.
		if(StartupActivity.fromNoti != null)
		{
			String notiAction = StartupActivity.fromNoti;
			
			if(notiAction.equals("FAXIN") || notiAction.equals("VMIN"))
			{
				// notification, voicemail
				// turn to message tab
				lTabHost.setCurrentTabByTag("voicemail");
			}
			else if(notiAction.equals("FAXOK") || notiAction.equals("FAXFAIL"))
			{
				lTabHost.setCurrentTabByTag("keypad");
			}
			else
			{
				lTabHost.setCurrentTabByTag("keypad");
			}
		}
		else
		{
			lTabHost.setCurrentTabByTag("keypad");
		}
		
		// start the communication save service
		if(!Constants.release)
			Log.i("NetWorkCheckingService", "start the service after start IFMCMaintab");
		// Each service is started only when the scan below does not find it among the running
		// services.
		if (!isCommSaveServiceRunning()) {
			Intent init = new Intent(this, SmartLineService.class);
			startService(init);
		}

		if (!isNetWorkCheckingServiceRunning()) {
			Intent netWorkService = new Intent(this, NetWorkCheckingService.class);
			startService(netWorkService);
		}
	
		String urProfile = dataManipulate.getSoftphone();
		
		// Indices 0 and 1 are the favourite and recents tabs. The comparison ignores case, so
		// "true" also keeps them enabled.
		if(!urProfile.equalsIgnoreCase("TRUE"))
		{
			// disable favorite and recent tab
			lTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
			lTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
		}
		
		
		int appVersionStatus = VersionUtil.getAppVersionStatus(this);

		// Status 3 shows a dialog that can't be dismissed with back. Both buttons finish the
		// activity, and the positive one first opens the app's store page with NO_HISTORY so that
		// screen is not kept in the back stack.
		if (appVersionStatus == 3) {
			// expired
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.version_expired);

			builder.setCancelable(false);
			builder.setNegativeButton(R.string.no, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							finish();
						}
					});
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.obmemex.mobile.hktsmartline"));
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(i);
					finish();
				}
			});

			builder.show();
		}
		else if(appVersionStatus == 2)
		{
			// A status 2 reminder is shown at most once per 24 hours, measured from the stored
			// prompt time.
			Date lastPrompt = getLastPromptTime(this);

			// A null here means nothing is stored yet or the stored value did not parse. The
			// dialog is shown, the current time is stored and then read back. Because the re-read
			// time is about now, the 24-hour test below fails and the dialog is not shown a second
			// time in this run.
			if (lastPrompt == null) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.version_available);

				builder.setCancelable(false);
				builder.setNegativeButton(R.string.no, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// save the latest date
								updateLastPromptTime(IFMCMainTabActivity.this);
							}
						});
				
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							updateLastPromptTime(IFMCMainTabActivity.this);
							Intent i = new Intent(Intent.ACTION_VIEW);
						    i.setData(Uri.parse("market://details?id=com.obmemex.mobile.hktsmartline"));
						    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						    startActivity(i);
						}
					});
				
				builder.show();
				
				// save the date
				updateLastPromptTime(this);
				lastPrompt = getLastPromptTime(this);
			}
			
			long milliseconds = lastPrompt.getTime();

			Calendar currentCalendar = Calendar.getInstance();
			Date currentDate = currentCalendar.getTime();
			long currentMilliseconds = currentDate.getTime();

			// 86400000 ms is 24 × 60 × 60 × 1000, one day. Example: a time stored 25 hours ago
			// gives 90,000,000 ≥ 86,400,000, so the dialog shows; 23 hours ago gives 82,800,000,
			// so it doesn't. Either button stores the time again, which pushes the next reminder a
			// day past the user's answer.
			if ((currentMilliseconds - milliseconds) >= 86400000) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.version_available);

				builder.setCancelable(false);
				builder.setNegativeButton(R.string.no, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// save the latest date
								updateLastPromptTime(IFMCMainTabActivity.this);
							}
						});

				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						updateLastPromptTime(IFMCMainTabActivity.this);
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://details?id=com.obmemex.mobile.hktsmartline"));
						i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(i);
					}
				});

				builder.show();

			}
		}
		
    	
		//Set "NEW" icon for tab
		tabsBadge = (TabWidget)findViewById(android.R.id.tabs);
		// The third argument selects the tab at index 3, the voicemail tab, as the badge's target.
		// The badge stays hidden until show() is called.
		haveNotiBadge = new BadgeView(this, tabsBadge, 3);
		haveNotiBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		haveNotiBadge.setBadgeMargin(3, 0);
		haveNotiBadge.setText("NEW");
		haveNotiBadge.setTextSize(11);
		
		
		updateNotificationBadgeReceiver = new UpdateNotificationBadgeReceiver();
		IntentFilter inboxFilter = new IntentFilter();
		inboxFilter.addAction("com.obmemex.mobile.hktsmartline.intent.updatenotibadge");
		// Registered on each creation and removed in onDestroy. It is exported, so only the action
		// string filters what arrives.
		registerReceiver(updateNotificationBadgeReceiver, inboxFilter, Context.RECEIVER_EXPORTED);
		
	}

	/**
	 * Only shows the badge, and only for the badge-update action. The badge is hidden again in
	 * onResume when neither stored flag is TRUE.
	 */
	public class UpdateNotificationBadgeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.updatenotibadge"))
			{
				// The badge is a view, so showing it is posted to the UI thread.
				runOnUiThread(new Runnable() 
				{
					public void run() {
						if(!Constants.release)
							Log.d("On-the-go", "IFMCMainTab receive update noti badge intent");
						haveNotiBadge.show();
					}
				});

			}
		}
	}
	
	/**
	 * Marks the user as logged out and stops the two services that onCreate starts. It then
	 * returns RESULT_OK with the login id in LOGIN_ID and finishes, so the id reaches the previous
	 * activity only if that activity started this one for a result.
	 */
	private void forceLogOut()
	{
		dataManipulate.setIsLogin("NO");
		if(!Constants.release)
			Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
		boolean stopResult = stopService(new Intent(this, NetWorkCheckingService.class));
		stopService(new Intent(this, SmartLineService.class));
		if(!Constants.release)
			Log.d("NetWorkCheckingService", "stop result: " + stopResult);

		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.putExtra("LOGIN_ID", dataManipulate.getLoginID());
		setResult(RESULT_OK, loginIntent);
		finish();
	}

	// this method is used to store the prompt time
	public static void updateLastPromptTime(Context context) {

		// Takes the device's current time in the default time zone and stores it through a
		// DataManipulate built on the given context. It is static, so the dialog listeners can
		// call it with the outer activity.
		Calendar c = Calendar.getInstance();
		Date currentDate = c.getTime();

		// create SimpleDateFormat object with source string date format
		SimpleDateFormat sdfSource = new SimpleDateFormat(dateFormat);

		// format the Date object into a string
		String currentDateString = sdfSource.format(currentDate);

		if(!Constants.release)
			Log.d("On-the-go", "Updated: Last Prompt Time is = " + currentDateString);

		DataManipulate dataManipulate = new DataManipulate(context);
		dataManipulate.setUpdatePromptDate(currentDateString);
	}

	// this method is used to get the last prompt time
	public static Date getLastPromptTime(Context context) {
		// Returns null both when no time is stored and when the stored string fails to parse, so
		// callers treat a bad value the same as a first run.
		DataManipulate dataManipulate = new DataManipulate(context);
		String lastPromptTimeString = dataManipulate.getUpdatePromptDate();

		if (lastPromptTimeString == null) {
			return null;
		}

		// create SimpleDateFormat object with source string date format
		SimpleDateFormat sdfSource = new SimpleDateFormat(dateFormat);

		// parse the string into Date object
		Date date;
		try {
			date = sdfSource.parse(lastPromptTimeString);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		if(!Constants.release)
			Log.d("On-the-go", "getLastPromptTime  = " + date.toLocaleString());

		return date;
	}

	/**
	 * Scans the running services with no limit (Integer.MAX_VALUE), matching on SmartLineService's
	 * class name and also on this app's package name.
	 */
	private boolean isCommSaveServiceRunning() {

		ActivityManager manager = (ActivityManager) 
				this.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : 
			manager.getRunningServices(Integer.MAX_VALUE)) {

			if (SmartLineService.class.getName()
					.equals(service.service.getClassName())) {
				// check the service is under this application
				if (service.service.getPackageName()
						.equals(this.getPackageName())) {
					return true;
				}

			}
		}
		return false;
	}
	
	/**
	 * Same scan as isCommSaveServiceRunning, matching NetWorkCheckingService instead.
	 */
	private boolean isNetWorkCheckingServiceRunning() {

		ActivityManager manager = (ActivityManager) 
				this.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : 
			manager.getRunningServices(Integer.MAX_VALUE)) {

			if (NetWorkCheckingService.class.getName()
					.equals(service.service.getClassName())) {
				// check the service is under this application
				if (service.service.getPackageName()
						.equals(this.getPackageName())) {
					return true;
				}

			}
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// set language
		if(Constants.multiLanguage)
		{
			// With multiLanguage on, only "en" and "zh" are applied again here. With it off, "en"
			// is stored and English is applied.
			if (locale.equals("en"))
			{
				  Locale locale = new Locale("en");
			      Locale.setDefault(locale);
			      Configuration config = getBaseContext().getResources().getConfiguration();
			      config.locale = locale;
			      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
			                      .getDisplayMetrics());
			}
			else if (locale.equals("zh"))
			{
				  Locale locale = new Locale("zh");
			      Locale.setDefault(locale);
			      Configuration config = getBaseContext().getResources().getConfiguration();
			      config.locale = locale;
			      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
		                      .getDisplayMetrics());
			}
		}
		else
		{
			dataManipulate.setLanguage("en");
			  Locale locale = new Locale("en");
		      Locale.setDefault(locale);
		      Configuration config = getBaseContext().getResources().getConfiguration();
		      config.locale = locale;
		      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
		                      .getDisplayMetrics());
		}
		
		// switch tab according to the notification that opened the app
		if(StartupActivity.fromNoti != null)
		{
			String notiAction = StartupActivity.fromNoti;
			
			if(notiAction.equals("FAXIN") || notiAction.equals("VMIN"))
			{
				// notification, voicemail
				// turn to message tab
				lTabHost.setCurrentTabByTag("voicemail");
			}
			else if(notiAction.equals("FAXOK") || notiAction.equals("FAXFAIL"))
			{
				lTabHost.setCurrentTabByTag("keypad");
			}
			else
			{
				lTabHost.setCurrentTabByTag("keypad");
			}
			
			StartupActivity.fromNoti = null;
		}
		
		// These checks run after the notification switch, so either flag overrides it and selects
		// keypad. Neither flag is reset here.
		if(TransparentActivityAlertBackHK.isDirectFromBackHKAlert)
		{
			if(!Constants.release)
				Log.d("On-the-go", "AlertHK - IFMCMainTabActivity onResume - switch back to Menu");
			lTabHost.setCurrentTabByTag("keypad");
		}	
		
		if(LiteVersionMenu.needTurnOffFromSoftphoneFalse)
		{
			if(!Constants.release)
				Log.d("On-the-go", "Softphone is false, in mainTabActivity, ready to turn off");
			
			lTabHost.setCurrentTabByTag("keypad");
		}
		
		// Show notification badge
		if(dataManipulate.getHaveVMNoti().equals("TRUE") || dataManipulate.getHaveFaxNoti().equals("TRUE"))
		{
			if(!Constants.release)
				Log.d("On-the-go", "IFMCMainTab show badge, have VM or Fax Noti received");
			haveNotiBadge.show();
		}
		else
		{
			if(!Constants.release)
				Log.d("On-the-go", "IFMCMainTab hide badge, no noti received");
			haveNotiBadge.hide();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Any exception from unregisterReceiver, such as the IllegalArgumentException thrown for a
		// receiver that isn't registered, is swallowed so that destruction still completes.
		if(updateNotificationBadgeReceiver != null)
		{
			try
			{
				unregisterReceiver(updateNotificationBadgeReceiver);
				updateNotificationBadgeReceiver = null;
			}
			catch(Exception e){}
		}
		
	}
	
}
