/*
 * Callback with separate handlers for a dialog's positive and negative buttons.
 */
package com.obmemex.mobile.hktsmartline.CustomDialog;

public interface IosDialogCallback {
	public void positiveBtn();
	public void negativeBtn();
}
