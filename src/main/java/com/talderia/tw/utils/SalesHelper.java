/*
 * Returns the TelephonyManager device ID, or "NONE" when it reports none, so callers never receive
 * null.
 */
package com.talderia.tw.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SalesHelper {

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String rtn = tm.getDeviceId();
        if (rtn == null) {
            rtn = "NONE";
        }

        return rtn;
    }
}
