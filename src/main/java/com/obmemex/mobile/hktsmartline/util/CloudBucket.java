package com.obmemex.mobile.hktsmartline.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

/**
 * The Class CloudBucket.
 */
public class CloudBucket {
	
	/** The dialog. */
	private static AlertDialog dialog;
	
	/** The builder. */
	private static AlertDialog.Builder builder;
	
	/** Whether VoIP is not allowed. */
	public static boolean notAllowVoIP=false;
	
	
	
	/**
	 * Gets the dialog.
	 *
	 * @return the dialog
	 */
	public static AlertDialog getDialog() {
		// This is null until showDialog has run at least once.
		return dialog;
	}
	
	/**
	 * Sets up the dialog builder.
	 *
	 * @param context the context
	 */
	public static void setDialog(Context context) {
		// Must run before showDialog. The builder is static, so the context from the latest call
		// is the one used.
		builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.cloud_buckey_not_allow_unlimited_plan_text);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Show dialog.
	 */
	public static void showDialog(){
		
		// Each call creates a new dialog and replaces the stored one.
		dialog = builder.create();
		dialog.show();
	}
		
	/**
	 * Marks the plan as not unlimited.
	 *
	 * @param context the context
	 * @return always "FALSE"
	 */
	public static String isUnlimitedPlan(Context context){
		
		DataManipulate dm = new DataManipulate(context);
		
		// "FALSE" is stored on every call, and the return value always matches what was stored.
		dm.setIsUnlimitedPlan("FALSE");
		
		return "FALSE";	
	}
	


}
