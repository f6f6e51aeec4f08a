/*
 * A lightweight menu screen that offers an internet-call entry and reacts to location,
 * registration and native-call broadcasts. onCreate binds the list rows and prepares the dialog
 * listeners. It also greys out and detaches the internet-call row when the stored softphone
 * setting is not "TRUE". onResume registers the broadcast receiver, using a static flag so only
 * one instance holds it, shows any pending account-status alert from SmartLineService, and
 * consumes one-shot static flags left by other screens. checkConnection runs the network check off
 * the UI thread and, on success, opens IFMCInternetCallTabActivity and finishes this screen;
 * mProgressDialog is shared between that task and dismissDialog.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertBackHK;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertNativeIncall;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class LiteVersionMenu extends CustomActivity implements View.OnClickListener
{
	/**
	 * Static, so it outlives this activity: only one instance at a time registers the receiver, and
	 * it sets the flag back to true when it is destroyed.
	 */
	public static boolean                  firstTimeStartLiteMenu = true;
	
	/**
	 * Public static so other code can set it; onResume logs it and resets it to false.
	 */
	public  static boolean                  needTurnOffFromSoftphoneFalse = false;
	
	/**
	 * Non-null only in the instance that registered it in onResume; onDestroy relies on that to
	 * decide whether to unregister and release the static flag.
	 */
	private ConnectionChangeReceiver       connectionChangeReceiver = null;

	TextView            textview_intro   = null;

	LinearLayout        menu_table_layout= null;

	RelativeLayout      btn_internet_call = null;
	/**
	 * Static, so each onCreate overwrites it with the newest instance's view.
	 */
	static ImageView	indi_internet_call = null;
	RelativeLayout      btn_call_back = null;
	static ImageView	indi_call_back = null;
	RelativeLayout      btn_voicemail = null;
	static ImageView	indi_voicemail = null;
	TextView            textview_voicemail = null;
	ImageButton         btn_home_menu = null; //Voicemail

	private DataManipulate dataStorage   = null;

	/**
	 * Created by checkConnection.onPreExecute and set back to null by dismissDialog, so null means
	 * no dialog is being tracked.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Result codes of checkConnection.doInBackground; NO_INTERNET_CONNECTION and NOT_ALLOW_3G_DATA
	 * double as dialog ids in onCreateDialog.
	 */
	private final int NO_INTERNET_CONNECTION = 0;
	private final int NOT_ALLOW_3G_VOIP = 1;
	private final int NOT_ALLOW_3G_DATA = 2;
	private final int DATA_CHECKING_PASS = 3;

	private int ACCOUNT_NORMAL = 4;
	private int ACCOUNT_SUSPENDED = 5;
	private int ACCOUNT_TOS = 6;
	private int ACCOUNT_TERMINATED = 7;
	private int ACCOUNT_IDD_TIDD = 8;
	private int ACCOUNT_NOT_CHECK = 9;

	SharedPreferences sp = null;
	
	String currentMode = null;
	
	TextView textTitleInternetCall = null;
	TextView textDetailsInternetCall = null;
	

	/**
	 * Only closes the tracked progress dialog, if one is showing.
	 */
	public DialogInterface.OnClickListener callForwardVoicemailOKListener;

	
	/**
	 * Opens the user guide PDF through MoreActivity's task, then closes the tracked progress
	 * dialog.
	 */
	public DialogInterface.OnClickListener helpButtonListener;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		sp = this.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE);

		setContentView(R.layout.lite_ver_menu);

		dataStorage = new DataManipulate(this);
		
		textview_intro = (TextView) this.findViewById(R.id.lite_ver_menu_intro_text);
		menu_table_layout = (LinearLayout) this.findViewById(R.id.lite_ver_menu_layout);

		btn_internet_call = (RelativeLayout)this.findViewById(R.id.list_internet_call);
		indi_internet_call = (ImageView)this.findViewById(R.id.indi_internet_call);
		btn_internet_call.setOnClickListener(this);
		
		btn_call_back = (RelativeLayout)this.findViewById(R.id.list_call_back);
		indi_call_back = (ImageView) this.findViewById(R.id.indi_call_back);
		btn_call_back.setOnClickListener(this);
		
		btn_voicemail = (RelativeLayout)this.findViewById(R.id.list_voicemail);
		indi_voicemail = (ImageView) this.findViewById(R.id.indi_voicemail);
		btn_voicemail.setOnClickListener(this);
		textview_voicemail = (TextView) this.findViewById(R.id.notice_voicemail); //Voicemail
		
		btn_home_menu = (ImageButton)this.findViewById(R.id.btn_home_menu); //Voicemail
		btn_home_menu.setOnClickListener(this);
		// Starts in menu state: the intro and menu are visible, and the voicemail notice and home
		// button are hidden.
		backToMenuFromVoicemail();

		String softphone = dataStorage.getSoftphone();
		if(!Constants.release)
			Log.d("On-the-go", "Allow Softphone: " + softphone);
		// Any value other than "TRUE", in any letter case, disables the row. With its listener
		// removed the row does nothing, because onClick only handles this row. The grey text is
		// the only visual sign.
		if(!softphone.equalsIgnoreCase("TRUE"))
		{
			// Set the disable color here
			btn_internet_call.setOnClickListener(null);
			
			textTitleInternetCall    = (TextView)this.findViewById(R.id.textview_title_internet_call);
			textDetailsInternetCall  = (TextView)this.findViewById(R.id.textview_details_internet_call);
			
			textTitleInternetCall.setTextColor(Color.DKGRAY);
			textDetailsInternetCall.setTextColor(Color.DKGRAY);
		}
		
		helpButtonListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				new MoreActivity.OpenPDFAsyncTask(LiteVersionMenu.this).execute(Constants.user_guide_url);

				dismissDialog();
			}
		};

		callForwardVoicemailOKListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dismissDialog();
			}
		};

		if(!Constants.release)
			Log.d("On-the-go", "=====CURRENT MODE=====" + currentMode);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(connectionChangeReceiver != null)
		{
			// Only the registering instance unregisters; restoring the flag lets the next instance
			// register its own receiver.
			unregisterReceiver(connectionChangeReceiver);
			firstTimeStartLiteMenu = true;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The static flag stops a second live instance from registering a duplicate receiver. It
		// stays false through pause and resume of the same instance, so each instance registers at
		// most once.
		if(firstTimeStartLiteMenu)
		{
			firstTimeStartLiteMenu = false;
			connectionChangeReceiver = new ConnectionChangeReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnected");
			intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.withinhongkong");
			intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.outofhongkong");
			intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.registrationsuccess");
			intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.registrationfail");
			intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.nativeincall");
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Six actions are
			// registered, but onReceive acts on only three of them.
			registerReceiver(connectionChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}

		if(DialPadActivity.failToShow > 0)
		{
			int from  = DialPadActivity.failToShow;
		}

		// alertStatusPrompt 1 means suspended, 2 means terms of service and 3 means IDD not
		// active; 0 and 4 show nothing. Any other value builds a dialog with only the OK button.
		if ((SmartLineService.alertStatusPrompt != 0) && SmartLineService.alertStatusPrompt != 4) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(LiteVersionMenu.this);

			if (SmartLineService.alertStatusPrompt == 1) 
			{
				builder.setMessage(R.string.account_suspended);
			} 
			else if (SmartLineService.alertStatusPrompt == 2) 
			{
				builder.setMessage(R.string.account_tos);
			} 
			else if (SmartLineService.alertStatusPrompt == 3) 
			{
				builder.setMessage(R.string.account_iddstatus_not_active);
			}

			// Not cancelable, so the only exit is OK, which clears alertStatusPrompt; until then
			// each onResume shows the alert again.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					SmartLineService.alertStatusPrompt = 0;
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
		
		//Coming back from the back-to-HK alert, check the connection again
		boolean isDirectFromBackHKAlert = TransparentActivityAlertBackHK.isDirectFromBackHKAlert;
		
		if(!Constants.release)
			Log.d("On-the-go", "From : " + isDirectFromBackHKAlert);
		
		if(isDirectFromBackHKAlert)
		{
			if(!Constants.release)
				Log.d("On-the-go", "Start to Turn Off");
			
			// One-shot flag: it is cleared before checkConnection starts, so the check runs once
			// per return from the back-to-HK alert.
			TransparentActivityAlertBackHK.isDirectFromBackHKAlert = false;
			new checkConnection().execute();
		}
		
		
		if(!Constants.release)
			Log.d("On-the-go", "Need to turn off due to Softphone? : " + needTurnOffFromSoftphoneFalse);
		
		if(needTurnOffFromSoftphoneFalse)
		{
			if(!Constants.release)
				Log.d("On-the-go", "Start to Turn Off");
			
			needTurnOffFromSoftphoneFalse = false;
		}
		
		
		if(DialPadActivity.resumeBundle != null)
		{
			String action = DialPadActivity.resumeBundle.getString("action");
			if(!Constants.release)
				Log.d("On-the-go", "(Lite Menu) DialPadActivity onResume action = " + action);

	    	// A "dial" action forwards straight to the internet-call tabs and closes this menu.
	    	// resumeBundle is not cleared here, so it is read again on every resume.
	    	if(action.equals("dial"))
	    	{
	    		if(!Constants.release)
	    			Log.d("On-the-go", "========Lite Menu======resumeBundle = " + action);
	    		Intent i = new Intent(this, IFMCInternetCallTabActivity.class);
	    		startActivity(i);
	    		this.finish();
	    	}
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only NO_INTERNET_CONNECTION and NOT_ALLOW_3G_DATA build a dialog; any other id returns
		// null.
		Dialog dialog = null;
		switch(id)
		{
		case NO_INTERNET_CONNECTION: 
			dialog = new AlertDialog.Builder(this).setMessage(R.string.common_no_data_connection).setPositiveButton(R.string.common_ok,null).create();
			break;
		case NOT_ALLOW_3G_DATA: 
			dialog = new AlertDialog.Builder(this).setMessage(R.string.wifi_connction_required).setPositiveButton(R.string.common_ok,null).create();
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.list_internet_call: 
			// A direct tap skips the checkConnection network check and opens the tabs at once.
			Intent iAllContacts = new Intent(this, IFMCInternetCallTabActivity.class);
			startActivity(iAllContacts);
			this.finish();

			break;
		}
	}

	private void dismissDialog()
	{
		// Nulling the field after dismiss lets onPreExecute create a fresh dialog next time.
		if(mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;	
		}
	}

	// Voicemail
	private void backToMenuFromVoicemail()
	{
		textview_intro.setVisibility(View.VISIBLE);
		menu_table_layout.setVisibility(View.VISIBLE);

		textview_voicemail.setVisibility(View.GONE);
		btn_home_menu.setVisibility(View.GONE);
	}

	private boolean isSmartLineServiceRunning()
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Walks every running service and matches the exact class name; the first match returns
		// true.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
			if ("com.obmemex.mobile.smartlink.service.SmartLineService".equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	private boolean isNetWorkCheckingServiceRunning()
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
			if ("com.obmemex.mobile.smartlink.service.NetWorkCheckingService".equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	// Intent listener
	public class ConnectionChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			//If the user move to overseas, keep the last reg.
			if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.outofhongkong"))
			{
				// Only the change from "HK" to "Overseas" is written; any other stored value is
				// left as it is.
				if(dataStorage.getLastRegLocation().equals("HK"))
					dataStorage.setLastRegLocation("Overseas");
			}
			//User moved back to HK, show the back-to-HK alert
			else if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.withinhongkong"))
			{
				
				// The alert fires only when moving into HK from a different stored location.
				// Repeated withinhongkong broadcasts therefore show it once, because the first one
				// stores "HK".
				if(!dataStorage.getLastRegLocation().equals("HK"))
				{
					dataStorage.setLastRegLocation("HK");
					
					Intent i = new Intent(LiteVersionMenu.this, TransparentActivityAlertBackHK.class);
					i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
			else if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.nativeincall")) 
			{
				if(!Constants.release)
					Log.d("On-the-go", "INTENT_ALERT_NATIVE_INCALL -- Lite Menu");
				
				// Shown on every nativeincall broadcast, with no state check, in a new task.
				Intent i = new Intent(LiteVersionMenu.this, TransparentActivityAlertNativeIncall.class);
				i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}

		}
	}


	//Check network and connection
	public class checkConnection extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			
			// Same as "null or not showing": a dialog that is already visible is reused rather
			// than stacked.
			if(mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing()))
			{
				if(!Constants.release)
					Log.d("On-the-go", "Checkconnection dialog");
				
				mProgressDialog = ProgressDialog.show(LiteVersionMenu.this, null, "Loading...");
			}
		}

		@Override
		protected Integer doInBackground(Void... params)
		{

			if(!Constants.release)
				Log.d("On-the-go", "######Current Connection: " + AppUtil.getDataConnectionStatus(LiteVersionMenu.this));
			
			if(!Constants.release)
				Log.d("On-the-go", "######Current Allow 3G VOIP: " + dataStorage.getAllow3GVoip().equals("FALSE"));
			
			if(!Constants.release)
				Log.d("On-the-go", "######Current Allow 3G Client: " + dataStorage.getAllow3GClient().equals("NO"));
			
			// Checks run in order. No data connection returns first. Next, status 2 together with
			// Allow3GClient "NO" gives NOT_ALLOW_3G_DATA. For example, status 2 with "YES" passes.
			// Allow3GVoip is only logged and does not affect the result.
			if(!AppUtil.hasDataConnection(LiteVersionMenu.this))
			{
				return NO_INTERNET_CONNECTION;
			}
			else if(AppUtil.getDataConnectionStatus(LiteVersionMenu.this) == 2 
					&& dataStorage.getAllow3GClient().equals("NO"))
			{
				return NOT_ALLOW_3G_DATA;
			}
			else 
			{
				return DATA_CHECKING_PASS;
			}
		}


		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			// Only DATA_CHECKING_PASS navigates; every other result just closes the progress
			// dialog.
			switch(result)
			{
			case DATA_CHECKING_PASS: 
				Intent i = new Intent(LiteVersionMenu.this, IFMCInternetCallTabActivity.class);
				startActivity(i);
				finish();
				dismissDialog();
				break;
			default:
				dismissDialog();
				break;
			}

		}

	}

}
