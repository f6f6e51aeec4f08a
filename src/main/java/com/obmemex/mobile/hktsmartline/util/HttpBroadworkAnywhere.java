package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;

/**
 * BroadWorks Anywhere requests with plain answers: true or false, and null for a failed read. The
 * requests are those of HttpXSPUtil; an XSP 401 counts as a failure.
 */
public class HttpBroadworkAnywhere {

    /** The BroadWorks Anywhere number, "" when none is set, null on failure. */
    public static String broadworksAnywhereGetDN(Context context) {
        String dn = HttpXSPUtil.broadworksAnywhereGetDN(context);
        return "E401".equalsIgnoreCase(dn) ? null : dn;
    }

    public static boolean broadworksAnywhereAddNewNumber(Context context, String number) {
        return HttpXSPUtil.broadworksAnywhereAddNewNumber(context, number) == XSPStatusEnum.TRUE;
    }

    public static boolean broadworksAnywhereModifyPhoneNumber(Context context, String oldNumber, String newNumber) {
        return HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(context, oldNumber, newNumber) == XSPStatusEnum.TRUE;
    }

    public static boolean broadworksAnywhereToggleSimRing(Context context, boolean simOn, String number) {
        return HttpXSPUtil.broadworksAnywhereToggleSimRing(context, simOn, number) == XSPStatusEnum.TRUE;
    }

    /** "0" when set, "1008" for a wrong password, "1016" for a wrong device PIN, else null. */
    public static String callAPISetBWAnywhere(String bwAnywhere, DataManipulate dm) {
        return DialPadActivity.callAPISetBWAnywhere(bwAnywhere, dm);
    }
}
