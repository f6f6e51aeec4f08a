/*
 * Keeps one language string: setUserRequestLanguage joins each piece onto the stored text,
 * getUserRequestLanguage returns it or null if never set, and non-release builds log it.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class GetUserRequest extends CommonXmlResult
{
    private String language;

    public String getUserRequestLanguage() {
        return language;
    }
    public void setUserRequestLanguage(String language) {
        if(this.language != null){
            this.language += language;
        }else{
            this.language = language;
        }
        if(!Constants.release)Log.d("On-the-go","-------------*UserRequest language-----------"+this.language.toString());
    }
}
