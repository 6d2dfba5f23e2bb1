/*
 * Reads the API level and device model from Build and the network operator name from
 * TelephonyManager. It gives an empty string where Android returns null or has no telephony
 * service.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

class SystemInfo {

    static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperatorName();
        return operator == null ? "" : operator;
    }
}
