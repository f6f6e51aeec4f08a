/*
 * Sets StartupActivity.fromNoti to "FAXOK" and then closes itself. When it is the only activity in
 * the current task, it first starts the app's launch intent, so the app opens rather than the task
 * simply ending.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.List;

public class HandleGeneralNotification extends CustomActivity {

	// ***** Life Cycle *****
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    StartupActivity.fromNoti = "FAXOK";
	    if (!Constants.release) Log.d("On-the-go", "HandleNotification oncreate: " + StartupActivity.fromNoti);

	    if (lastInStack()) {
	      startActivity(getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName()));
	    }

	    finish();

	} // End of onCreate()

	private boolean lastInStack() {

		ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Entry 0 is the most recent running task. It counts as last only when that task holds
		// exactly one activity and its top activity is this class.
		List<ActivityManager.RunningTaskInfo> runningInfo = mngr.getRunningTasks(10);

		if ((runningInfo.get(0).numActivities == 1) && (runningInfo.get(0).topActivity.getClassName().equals(getClass().getName()))) {
			if(!Constants.release) Log.d("On-the-go", "This is last activity in the stack");
			return true;
		} // End of if

		if(!Constants.release) Log.d("On-the-go", "This is NOT last activity in the stack");

		return false;
	} // End of lastInStack()

} // End of Class HandleGeneralNotification
