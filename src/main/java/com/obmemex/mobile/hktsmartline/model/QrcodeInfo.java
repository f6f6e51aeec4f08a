/*
 * Maps a response document onto string fields through Simple XML element annotations, one field
 * per named element. Elements marked required=false may be absent, but the others must be present
 * for deserialization to succeed. Values stay as the raw element text, so flags and hour counts
 * are held as strings. Each setter stores its value and then logs it when Constants.release is
 * false.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

import org.simpleframework.xml.Element;

public class QrcodeInfo extends CommonXmlResult
{
	/**
	 * Simple XML writes annotated fields directly, so reading a document does not go through the
	 * setters or their logging.
	 */
	@Element(name = "active")
	private String active;
	
	/**
	 * Required elements such as this one make the read fail with an exception if they are missing
	 * from the document.
	 */
	@Element(name = "enableAssociationLimit")
	private String enableAssociationLimit;
	
	/**
	 * The hours arrive as text, and this class neither parses nor checks them, so any numeric
	 * conversion is left to callers.
	 */
	@Element(name = "associationLimitHours")
	private String  associationLimitHours;
	
	@Element(name = "deviceName")
	private String  deviceName;
	
	/**
	 * This element is optional; when it is missing, the field keeps its initial value, which is
	 * null here.
	 */
	@Element(name = "accessDevice", required = false)
	private String  accessDevice;
	
	@Element(name = "deviceLevel")
	private String  deviceLevel;
	
	@Element(name = "deviceLinePort")
	private String  deviceLinePort;
	
	/**
	 * Unlike the other optional fields, this one has an initial value. When the element is absent,
	 * getHostUserId returns the literal "hostUserId" instead of null, so a null check will not
	 * detect a missing host.
	 */
	@Element(name = "hostUserId", required = false)
	private String  hostUserId = "hostUserId";

	/**
	 * The host fields from here on are all optional and stay null when their elements are missing.
	 */
	@Element(name = "hostLastName", required = false)
	private String  hostLastName;
	
	@Element(name = "hostFirstName", required = false)
	private String  hostFirstName;
	
	@Element(name = "hostAssociationDateTime", required = false)
	private String  hostAssociationDateTime;
	
	@Element(name = "hostEnforcesAssociationLimit", required = false)
	private String  hostEnforcesAssociationLimit;
	
	@Element(name = "hostAssociationLimitHours", required = false)
	private String  hostAssociationLimitHours;

	public String getActive()
	{
		return active;
	}

	public void setActive(String active)
	{
		this.active = active;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode Active-----------"+active);
	}

	public String getEnableAssociationLimit()
	{
		return enableAssociationLimit;
	}

	public void setEnableAssociationLimit(String enableAssociationLimit)
	{
		this.enableAssociationLimit = enableAssociationLimit;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode enableAssociationLimit-----------"+enableAssociationLimit);
	}

	public String getAssociationLimitHours()
	{
		return associationLimitHours;
	}

	public void setAssociationLimitHours(String associationLimitHours)
	{
		this.associationLimitHours = associationLimitHours;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode associationLimitHours-----------"+associationLimitHours);
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode deviceName-----------"+deviceName);
	}

	public String getDeviceLevel()
	{
		return deviceLevel;
	}

	public void setDeviceLevel(String deviceLevel)
	{
		this.deviceLevel = deviceLevel;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode deviceLevel-----------"+deviceLevel);
	}

	public String getDeviceLinePort()
	{
		return deviceLinePort;
	}

	public void setDeviceLinePort(String deviceLinePort)
	{
		this.deviceLinePort = deviceLinePort;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode deviceLinePort-----------"+deviceLinePort);
	}

	public String getHostUserId()
	{
		return hostUserId;
	}

	public void setHostUserId(String hostUserId)
	{
		// Passing null here replaces the "hostUserId" default with null.
		this.hostUserId = hostUserId;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode hostUserId-----------"+hostUserId);
	}

	public String getHostLastName()
	{
		return hostLastName;
	}

	public void setHostLastName(String hostLastName)
	{
		this.hostLastName = hostLastName;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode hostLastName-----------"+hostLastName);
	}

	public String getHostFirstName()
	{
		return hostFirstName;
	}

	public void setHostFirstName(String hostFirstName)
	{
		this.hostFirstName = hostFirstName;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode hostFirstName-----------"+hostFirstName);
	}

	public String getHostAssociationDateTime()
	{
		return hostAssociationDateTime;
	}

	public void setHostAssociationDateTime(String hostAssociationDateTime)
	{
		this.hostAssociationDateTime = hostAssociationDateTime;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode hostAssociationDateTime-----------"+hostAssociationDateTime);
	}

	public String getHostEnforcesAssociationLimit()
	{
		return hostEnforcesAssociationLimit;
	}

	public void setHostEnforcesAssociationLimit(String hostEnforcesAssociationLimit)
	{
		this.hostEnforcesAssociationLimit = hostEnforcesAssociationLimit;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode hostEnforcesAssociationLimit-----------"+hostEnforcesAssociationLimit);
	}

	public String getHostAssociationLimitHours()
	{
		return hostAssociationLimitHours;
	}

	public void setHostAssociationLimitHours(String hostAssociationLimitHours)
	{
		this.hostAssociationLimitHours = hostAssociationLimitHours;
		if (!Constants.release)
			Log.d("On-the-go", "-------------*Qrcode hostAssociationLimitHours-----------"+hostAssociationLimitHours);
	}

}
