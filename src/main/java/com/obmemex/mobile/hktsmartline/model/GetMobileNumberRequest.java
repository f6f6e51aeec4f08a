/*
 * Holds one mobile number as text: setMobile appends each piece to the stored value, so "9" then
 * "123" reads back "9123", and logs it outside release builds.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class GetMobileNumberRequest extends CommonXmlResult
{
    private String mobile;



    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        if(this.mobile != null){
            this.mobile += mobile;
        }else{
            this.mobile = mobile;
        }
        if(!Constants.release)Log.d("On-the-go","-------------*getMobile-----------"+this.mobile.toString());
    }
}
