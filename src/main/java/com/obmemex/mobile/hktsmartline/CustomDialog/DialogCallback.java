/*
 * Single no-argument action that the dialog helpers call when a button is pressed.
 */
package com.obmemex.mobile.hktsmartline.CustomDialog;

public interface DialogCallback {
	public abstract void run();
}
