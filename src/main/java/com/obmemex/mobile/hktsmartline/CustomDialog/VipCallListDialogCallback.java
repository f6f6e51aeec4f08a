/*
 * Callback for VIP call list choices: personal or corporate phonebook, or a new number.
 */
package com.obmemex.mobile.hktsmartline.CustomDialog;

public interface VipCallListDialogCallback {
	public abstract void personalPhoneBook();
	public abstract void corporatePhoneBook();
	public abstract void addNewNumber();
}
