/*
 * Callback for picking fax content: take a new photo or choose an existing one.
 */
package com.obmemex.mobile.hktsmartline.CustomDialog;

public interface EfaxSendFaxCallback {
	public abstract void takePhoto();
	public abstract void chooseExisting();
}
