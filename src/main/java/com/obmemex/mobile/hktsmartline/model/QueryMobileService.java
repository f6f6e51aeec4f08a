/*
 * Holds a service-subscription value as text built from pieces: setServiceSubscribed appends each
 * piece to the stored value, so "a" and then "b" yields "ab".
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class QueryMobileService extends CommonXmlResult
{
	private String serviceSubscribed;

	public String getServiceSubscribed()
	{
		return serviceSubscribed;
	}

	public void setServiceSubscribed(String service)
	{
		serviceSubscribed = (serviceSubscribed==null)?service:(serviceSubscribed+service);
		if (!Constants.release)
			Log.d("On-the-go", "-------------*MobileService serviceSubcribed-----------"+serviceSubscribed.toString());
	}
	
	
}
