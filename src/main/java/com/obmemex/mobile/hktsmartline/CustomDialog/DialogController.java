/*
 * Mostly static helpers that build and show non-cancelable IosDialog popups and route button
 * clicks to caller callbacks. Each helper creates a fresh IosDialog, passes false to
 * setCancelable, sets the message and optionally a title icon, attaches an OK listener and
 * sometimes a Cancel listener using the common_ok and common_cancel strings, then calls builder()
 * and show() last. Where a callback is given, OK calls DialogCallback.run or
 * IosDialogCallback.positiveBtn. Cancel reaches the caller only in the IosDialogCallback variant.
 * The integer codes below are shared status constants for account and login outcomes.
 */
package com.obmemex.mobile.hktsmartline.CustomDialog;

import android.content.Context;
import android.view.View;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;

public class DialogController extends AbstractConstants {

	/**
	 * Account status codes run from 0 to 12, each value distinct and the block without gaps.
	 */
	public static final int ACCOUNT_NORMAL = 0;
	public static final int ACCOUNT_SUSPENDED = 1;
	public static final int ACCOUNT_TOS = 2;
	public static final int ACCOUNT_SUSPEND_TOS = 3;
	public static final int ACCOUNT_TERMINATED = 4;
	public static final int ACCOUNT_NOT_CHECK = 5;
	public static final int ACCOUNT_INVALID_DEVICE_PIN = 6;
	public static final int ACCOUNT_INVALID_PASSWORD = 7;
	public static final int ACCOUNT_IDDSTATUS_SUSPEND = 8;
	public static final int ACCOUNT_IDDSTATUS_TIDD = 9;
	public static final int ACCOUNT_IDDSTATUS_SUSPEND_TIDD = 10;
	public static final int ACCOUNT_IDDSTATUS_INACTIVE_TIDD = 11;
	public static final int ACCOUNT_IDDSTATUS_INACTIVE = 12;
	
	/**
	 * Login and connectivity outcome codes continue from 13 to 35 without gaps, so they never
	 * collide with the account codes above.
	 */
	public static final int NO_INTERNET_CONNECTION = 13;
	public static final int ID_OR_PWD_EMPTY = 14;
	public static final int NO_DATA_CONNECTION = 15;
	public static final int LOGIN_INCORRECT = 16;
	public static final int LOGIN_SUCCESS = 17;
	public static final int CHANGING_USER = 18;
	public static final int MUST_CHANGE_PASSWORD = 19;
	public static final int FIRST_3G_LOGIN = 20;
	public static final int DEVICE_PIN_REQUIRED = 21;
	public static final int DEVICE_PIN_INVALID = 22;
	public static final int NON_FIRST_3G_LOGIN = 23;
	public static final int LOGIN_WITH_LANDING_PAGE = 24;
	public static final int ID_EMPTY = 25;
	public static final int PWD_EMPTY = 26;
	public static final int ACCOUNT_IDD_TIDD = 27;
	public static final int ID_INVALID = 28;
	public static final int USING_WIFI_LOGIN = 29;
	public static final int OFFLINE_LOGIN_SUCCESS = 30;
	public static final int LOGIN_FAIL_SERVER = 31;
	public static final int LOGIN_ROLE_INCORRECT = 32;
	public static final int LOGIN_PASSWORD_INCORRECT = 33;
	public static final int LOGIN_LINE_TYPE_FAIL= 34;
	public static final int NO_PERMISSION = 35;
	
	/**
	 * Single OK button: the callback's positiveBtn runs on click, and this overload never calls
	 * negativeBtn. A null callback fails only when OK is pressed, with a NullPointerException.
	 */
	public static void iosPopupDialog(Context context, String message,final IosDialogCallback dialogCallback) {
		IosDialog dialog = new IosDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCallback.positiveBtn();
			}
		});
		dialog.builder().show();
	}
	
	/**
	 * Same as the single-button overload plus a Cancel button wired to negativeBtn, so the caller
	 * hears about both choices.
	 */
	public static void iosPopupDialog(Context context, String message, boolean isNoticeVisible, final IosDialogCallback dialogCallback) {
		IosDialog dialog = new IosDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCallback.positiveBtn();
			}
		});
		dialog.setNegativeButton(context.getString(R.string.common_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCallback.negativeBtn();
			}
		});
		
		dialog.builder().show();

	}

	/**
	 * Chained one-button popup whose OK listener calls dialogCallback.run().
	 */
	public static void mSingleButtonPopInMiddle(Context context, String message,final DialogCallback dialogCallback) {

		new IosDialog(context).setCancelable(false).setMessage(message).setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogCallback.run();
					}
				}).builder().show();

	}
	
	/**
	 * OK runs the callback while Cancel's listener is empty; the callback is also handed to
	 * builder(dialogCallback), so anything beyond the two buttons depends on IosDialog.
	 */
	public static void mDoubleButtonPopInMiddle(Context context, String message,final DialogCallback dialogCallback) {
		new IosDialog(context).setCancelable(false).setMessage(message).setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogCallback.run();
					}
				}).setNegativeButton(context.getString(R.string.common_cancel), new View.OnClickListener() {
					 @Override
			                public void onClick(View v) {
					 }
				}).builder(dialogCallback).show();
	}
	
	/**
	 * Icon popup whose OK listener is empty, so the caller gets no notification when it is
	 * pressed.
	 */
	public static void mSingleButtonPopInMiddleImage(Context context, String message, int icon) {
		new IosDialog(context).setCancelable(false).setMessage(message).setIconTitle(icon).setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).builder().show();
	}
	
	/**
	 * Like mDoubleButtonPopInMiddle but with a title icon and plain builder(), so the callback is
	 * reached only through OK.
	 */
	public static void mDoubleButtonPopInMiddleImage(Context context, String message, int icon, final DialogCallback dialogCallback) {
		new IosDialog(context).setCancelable(false).setMessage(message).setIconTitle(icon).setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogCallback.run();
					}
				}).setNegativeButton(context.getString(R.string.common_cancel), new View.OnClickListener() {
					 @Override
			                public void onClick(View v) {
						 // no click event
					 }
			    }).builder().show();
	}
	/**
	 * Overload of the icon popup above that runs the callback when OK is pressed.
	 */
	public static void mSingleButtonPopInMiddleImage(Context context, String message, int icon, final DialogCallback dialogCallback) {
		new IosDialog(context).setCancelable(false).setMessage(message).setIconTitle(icon).setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogCallback.run();
					}
				}).builder().show();
	}

	/**
	 * No buttons are attached and cancelable is false, so no button exists to close it; it passes
	 * true to setTimeToDismiss instead.
	 */
	public static void mNoButtonPopInMiddle(Context context,  String message  ,int iconID) {
		new IosDialog(context).setCancelable(false).setIconTitle(iconID).setMessage(message).setTimeToDismiss(true).builder().show();
	}

	/**
	 * Instance method, unlike the other helpers, so it needs a DialogController object; with no
	 * buttons, the callback is reachable only through builder(dialogCallback).
	 */
	public void mNoButtonPopInMiddle(Context context, String message, final DialogCallback dialogCallback) {
		IosDialog iosDialog = new IosDialog(context);
		iosDialog.setCancelable(false);
		iosDialog.setMessage(message);
		iosDialog.setTimeToDismiss(true);
		iosDialog.builder(dialogCallback).show();
	}

}
