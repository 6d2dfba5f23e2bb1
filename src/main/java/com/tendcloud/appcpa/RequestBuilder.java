/*
 * Builds collector request URLs and supplies the device values they carry. buildUrl joins a host
 * prefix, the caller's sorted parameters, an "at" timestamp and a shared set of common parameters.
 * The common parameters come from buildCommonParams and are computed once when the class loads.
 * Storage size and first install time are read here for EventDispatcher's activation record.
 */
package com.tendcloud.appcpa;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RequestBuilder {
    /**
     * Host names, addresses and ports are parallel arrays read at the same index; the shown code
     * only uses index 0.
     */
    static final String[] hostNames = new String[]{"collector.example", "backup-collector.example", "10.10.3.112"};
    static final String[] hostAddresses = new String[]{"203.0.113.10", "203.0.113.11", "10.10.3.112"};
    static final int[] ports = new int[]{80, 80, 8081};
    /**
     * Built once at class initialisation, so values such as network type stay as they were at that
     * moment.
     */
    static Map commonParams = buildCommonParams();

    static long getTotalStorage() {
        long rst = 0;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            int count = statFs.getBlockCount();
            // The cast to long comes before multiplying, so 1,000,000 blocks of 4096 bytes give
            // 4,096,000,000 instead of overflowing int; any failure returns 0.
            rst = (long) count * statFs.getBlockSize();
        } catch (Throwable e) {
        }
        return rst;
    }

    public static String buildUrl(Map params, String requestMethod) {
        // Returns null for a null or empty map, so a caller must supply at least one parameter.
        if (params == null || params.keySet().size() <= 0) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("http://").append(hostNames[0])
                    .append(":").append(ports[0])
                    .append(requestMethod).append("?");
            // Keys come out in map order; with the TreeMaps callers pass, {tp=_login, account=a b}
            // yields "account=a%20b&tp=_login&".
            for (Iterator iterator = params.keySet().iterator();
                 iterator.hasNext();) {
                String key = (String)iterator.next();
                builder.append(key).append("=").append(Uri.encode((String)params.get(key))).append("&");
            }

            builder.append("at").append("=").append(System.currentTimeMillis()).append("&");
            for (Iterator iterator = commonParams.keySet().iterator();
                 iterator.hasNext();) {
                String key = (String)iterator.next();
                // Common values are appended without Uri.encode; some of them were URL-encoded
                // when the map was built.
                builder.append(key).append("=").append(commonParams.get(key)).append("&");
            }

            // Drops the trailing "&" left by the last appended pair.
            builder.deleteCharAt(builder.length() - 1);
            Logger.debug(requestMethod + " " + params);
            // Turns any spaces still present, such as from common values, into %20.
            return builder.toString().replaceAll(" ", "%20");
        }
    }

    static long getFirstInstallTime() {
        PackageManager pm = TalkingDataAppCpa.sContext.getPackageManager();
        PackageInfo info = null;
        long time = 0;
        try {
            info = pm.getPackageInfo(TalkingDataAppCpa.sContext.getPackageName(), 0);
            Field firstInstallTimeField;
            firstInstallTimeField = PackageInfo.class.getField("firstInstallTime");
            // PackageInfo.firstInstallTime is read by reflection; any of the caught exceptions
            // leaves the result at 0.
            time = firstInstallTimeField.getLong(info);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return time;
    }

    static Map buildCommonParams() {
        TreeMap params = new TreeMap();

        // If an encoding step throws, the map keeps only the entries put before it and the rest
        // are missing.
        try {
            params.put("s", TalkingDataAppCpa.getAppKey());
            params.put("v", "2.1.0.15");
            params.put("pt", "1");
            params.put("os", String.valueOf(SystemInfo.getOsVersion()));
            params.put("mr", Build.MANUFACTURER);
            params.put("dt", URLEncoder.encode(SystemInfo.getDeviceModel(), "UTF-8"));
            params.put("o", URLEncoder.encode(SystemInfo.getOperator(TalkingDataAppCpa.sContext), "UTF-8"));
            params.put("nt", URLEncoder.encode(NetworkInfo.getNetworkType(TalkingDataAppCpa.sContext), "UTF-8"));
            params.put("mc", DeviceIds.getMacAddress(TalkingDataAppCpa.sContext));
            params.put("did", DeviceIds.getDeviceId(TalkingDataAppCpa.sContext));
            params.put("mn", DeviceIds.getMobileNumber(TalkingDataAppCpa.sContext));
            params.put("aid", DeviceIds.getAndroidId(TalkingDataAppCpa.sContext));
            params.put("tdid", DeviceIds.getTalkingDataId(TalkingDataAppCpa.sContext));
            params.put("tdudid", URLEncoder.encode(DeviceIds.getTalkingDataUdid(TalkingDataAppCpa.sContext), "utf-8"));
            params.put("ch", TalkingDataAppCpa.getChannel());
        } catch (UnsupportedEncodingException e) {
        }
        return params;
    }
}
