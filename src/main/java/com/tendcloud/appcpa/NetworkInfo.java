/*
 * Gives the active network's type name, or an empty string when the service, network or name is
 * missing.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.net.ConnectivityManager;

class NetworkInfo {

    static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Qualified because this class has the same simple name.
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String type = info == null ? null : info.getTypeName();
        return type == null ? "" : type;
    }
}
