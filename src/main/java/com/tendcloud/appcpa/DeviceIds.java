/*
 * Reads device identifiers through Android services and settings; the MAC address, telephony
 * device id and line number reads catch any Throwable and give null. It also keeps a random UUID
 * per install in private preferences. It hashes the telephony id and settings id into a stable
 * name-based UUID, using the install UUID when both are null.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

// The device's own ids are null where Android gives nothing or refuses.
class DeviceIds {

    static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getMacAddress();
        } catch (Throwable e) {
            return null;
        }
    }

    static String getDeviceId(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (Throwable e) {
            return null;
        }
    }

    static String getMobileNumber(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (Throwable e) {
            return null;
        }
    }

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // This install's id, made once and kept.
    static String getTalkingDataId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appcpa_ids", Context.MODE_PRIVATE);
        String id = prefs.getString("tdid", null);
        // Null only on the first call or after the app's data is cleared; the new UUID is stored,
        // so later calls return the same one.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("tdid", id).commit();
        }
        return id;
    }

    // The device's id, made from its own ids, or from this install's id where the device gives none.
    static String getTalkingDataUdid(Context context) {
        String deviceId = getDeviceId(context);
        String androidId = getAndroidId(context);
        // With one id null, concatenation writes it as the text null, so a null device id and
        // settings id abc hash the string nullabc.
        String source = deviceId == null && androidId == null ? getTalkingDataId(context) : deviceId + androidId;
        return UUID.nameUUIDFromBytes(source.getBytes()).toString();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
