/*
 * Public entry point: each event method only posts a message code and payload to EventDispatcher's
 * handler, so the work runs later, off the caller's thread. init must come first, because it keeps
 * the application context that the preference stores read, along with the app key and channel.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.os.HandlerThread;

public class TalkingDataAppCpa {

    /**
     * Started when the class loads; the tests run posted work by idling this thread's looper.
     */
    static final HandlerThread sHandlerThread = new HandlerThread("AppCpa");
    static Context sContext;
    private static String appKey;
    private static String channel;

    static {
        sHandlerThread.start();
    }

    static String getAppKey() {
        return appKey;
    }

    static String getChannel() {
        return channel;
    }

    public static void init(Context context, String appKey, String channel) {
        sContext = context.getApplicationContext();
        TalkingDataAppCpa.appKey = appKey;
        TalkingDataAppCpa.channel = channel;
        post(1, null);
    }

    public static void onRegister(String account) {
        post(3, account);
    }

    public static void onLogin(String account) {
        post(4, account);
    }

    public static void onPay(String account, String orderId, double amount, String currencyType) {
        post(5, new OrderInfo(orderId, account, amount, currencyType));
    }

    public static void onCustomEvent(String eventId) {
        post(6, eventId);
    }

    public static void sendUrl(String url) {
        post(7, url);
    }

    private static void post(int what, Object obj) {
        EventDispatcher.getHandler().obtainMessage(what, obj).sendToTarget();
    }
}
