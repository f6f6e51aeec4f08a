/*
 * Callback with one handler per phonebook source: corporate, personal, mobile and group common.
 */
package com.obmemex.mobile.hktsmartline.CustomDialog;

public interface PhonebookCallback {
	public abstract void corporatePhoneBook();
	public abstract void personalPhonebook();
	public abstract void mobilePhonePhonebook();
	public abstract void groupCommonPhonebook();
}
