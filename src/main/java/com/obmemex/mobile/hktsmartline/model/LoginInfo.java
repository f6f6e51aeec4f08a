/*
 * Holds the login values pid, uid, email and role; unlike the appending models, each setter
 * replaces the stored value and, outside release builds, logs the new value before storing it.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class LoginInfo extends CommonXmlResult  {
	/**
	 * All four fields stay null until set, and the getters return them unchanged.
	 */
	private String pid;
	private String uid;
	private String email;
	private String role;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		if(!Constants.release)Log.d("On-the-go","-----------Pid---------"+pid);
		this.pid = pid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		if(!Constants.release)Log.d("On-the-go","-----------Uid---------"+uid);
		this.uid = uid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		if(!Constants.release)Log.d("On-the-go","-----------Email---------"+email);
		this.email = email;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		if(!Constants.release)Log.d("On-the-go","-----------Role---------"+role);
		this.role = role;
	}
}
