/*
 * Holds a name and number pair for a VIP call list; both fields start as empty strings, and the
 * two-argument constructor stores whatever it is given, including null.
 */
package com.obmemex.mobile.hktsmartline.util;

public class VipCallListEntry {

	private String vipName = "";
	private String vipNumber = "";

	public VipCallListEntry() {
		vipName = "";
		vipNumber = "";
	}

	public VipCallListEntry(String vipName, String vipNumber) {
		this.vipName = vipName;
		this.vipNumber = vipNumber;
	}

	public String getVipName() {
		return vipName;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	public String getvipNumber() {
		return vipNumber;
	}

	public void setvipNumber(String vipNumber) {
		this.vipNumber = vipNumber;
	}

}
