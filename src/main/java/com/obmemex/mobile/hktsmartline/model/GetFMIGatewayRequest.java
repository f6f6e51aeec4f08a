/*
 * Holds one line-port value: setLinePort appends each call's text to what is stored, and outside
 * release builds it logs the joined result, which getLinePort returns or null.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class GetFMIGatewayRequest extends CommonXmlResult
{
    private String linePort;



    public String getLinePort() {
        return linePort;
    }
    public void setLinePort(String linePort) {
        if(this.linePort != null){
            this.linePort += linePort;
        }else{
            this.linePort = linePort;
        }
        if(!Constants.release)Log.d("On-the-go","-------------*GetFMIGatewayRequest Lineport-----------"+this.linePort);
    }
}
