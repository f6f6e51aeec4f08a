package com.obmemex.mobile.hktsmartline.util;

/**
 * Application constants.
 */
public class Constants extends AbstractConstants
{
    
    /** The Constant APPLICATION_ID. */
    public static final String APPLICATION_ID = "HKTSmartLine2";
    
    /** The Constant CURRENT_APP. */
    public static final int CURRENT_APP = 2;
    
    /** The Constant BROADSOFT_APPLICATION_ID. */
    public static final String BROADSOFT_APPLICATION_ID = "com.obmemex.onthego";
    
    /** The Constant BROADSOFT_APPLICATION_ID2. */
    public static final String BROADSOFT_APPLICATION_ID2 = "com.obmemex.onthego2";

    /** The Constant SENDER_ID. */
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    
    /** The Constant user_guide_url. */
    public static final String user_guide_url = DOCS_HOST + "/on-the-go/UserGuide_AND_Eng.pdf";    
}
