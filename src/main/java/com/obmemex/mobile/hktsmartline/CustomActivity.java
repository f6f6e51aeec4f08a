/*
 * Base activity with two jobs. While the user is logged in, it listens for a broadcast that asks
 * it to show a shared dialog. On every resume, it applies the stored language choice to the app's
 * resources. The receiver is registered in onCreate only when the login flag is set, and
 * unregistered in onDestroy. Subclasses that override these methods must call super to keep that
 * pairing.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.Locale;

public class CustomActivity extends Activity {
	private ShowCloudBucketDialogReceiver showCloudBucketDialogReceiver = null;
	private DataManipulate dm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Constants.release)Log.d("On-the-go", "CustomActivity - onCreate");

		dm = new DataManipulate(this);

		// The comparison ignores case, so any casing of YES counts as logged in. Otherwise no
		// receiver is created and onDestroy skips the unregister step.
		if (dm.getIsLogin().equalsIgnoreCase("YES")) {
			showCloudBucketDialogReceiver = new ShowCloudBucketDialogReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.obmemex.mobile.hktsmartline.intent.notallowunlimitedplan");
			registerReceiver(showCloudBucketDialogReceiver, filter,Context.RECEIVER_EXPORTED);
		}
	}
        
	@Override
    protected void onResume() {
 
        super.onResume();
        String currentKey = "LANGUAGE";
        String currentDefaultValue = "default";
        // Reads the saved language from the app's private preferences. When the key is absent, the
        // default value is returned, and that falls through to the English branch below.
        String strLang = getSharedPreferences("com.obmemex.mobile.hktsmartline", MODE_PRIVATE).getString(currentKey,currentDefaultValue);

        // The locale changes only when multi-language support is on. Any stored value other than
        // en or zh selects English. The locale is reapplied on every resume, so a change saved
        // elsewhere takes effect when this activity comes back.
        if(Constants.multiLanguage) {
            if(strLang.equals("en")) {
            	Locale locale2 = new Locale("en");
				Locale.setDefault(locale2);
				Configuration config2 = getBaseContext().getResources().getConfiguration();
				config2.locale = locale2;
				getBaseContext().getResources().updateConfiguration(config2,getBaseContext().getResources().getDisplayMetrics());
            } else if(strLang.equals("zh")) {
            	Locale locale2 = new Locale("zh");
				Locale.setDefault(locale2);
				Configuration config2 = getBaseContext().getResources().getConfiguration();
				config2.locale = locale2;
				getBaseContext().getResources().updateConfiguration(config2,getBaseContext().getResources().getDisplayMetrics());
            } else {
            	Locale locale2 = new Locale("en");
				Locale.setDefault(locale2);
				Configuration config2 = getBaseContext().getResources().getConfiguration();
				config2.locale = locale2;
				getBaseContext().getResources().updateConfiguration(config2,getBaseContext().getResources().getDisplayMetrics());
            }
        }
        Log.v("On-the-go", "Language = " + dm.getLanguage());
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null when the user was not logged in at creation or the receiver was already removed.
		// Errors from unregistering are swallowed so destruction carries on.
		if (showCloudBucketDialogReceiver != null) {
			try {
				unregisterReceiver(showCloudBucketDialogReceiver);
				showCloudBucketDialogReceiver = null;
			} catch (Exception e1) {
			}
		}
	}
	
	public class ShowCloudBucketDialogReceiver extends BroadcastReceiver {
		public void onReceive(Context mContext, Intent intent) {
			if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.notallowunlimitedplan")) {
				AlertDialog dialog = CloudBucket.getDialog();
				
				// The dialog is shown only when the not-allowed flag is set and either no dialog
				// exists or the current one is hidden, so repeated broadcasts do not stack
				// dialogs. The dialog is rebuilt against this activity before it is shown.
				if(CloudBucket.notAllowVoIP && ((dialog != null && !dialog.isShowing()) || dialog == null)) {
					CloudBucket.setDialog(CustomActivity.this);
					CloudBucket.showDialog();
				}
			}
		}
	}
}
