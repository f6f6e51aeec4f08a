/*
 * Handles a retry broadcast by asking the shared MobileSipService instance to log in again, then
 * increments its loginRetryCount. Because the increment comes after reLogin returns, the count
 * logged afterwards includes this attempt.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class RetryAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Constants.release) Log.d("On-the-go", "  RetryAlarmReceiver before retry loginRetryCount" + "=" + MobileSipService.getInstance().loginRetryCount);
		MobileSipService.getInstance().reLogin(context);
		MobileSipService.getInstance().loginRetryCount++;
		if (!Constants.release) Log.d("On-the-go", "  RetryAlarmReceiver after retry loginRetryCount" + "=" + MobileSipService.getInstance().loginRetryCount);

	}

}
