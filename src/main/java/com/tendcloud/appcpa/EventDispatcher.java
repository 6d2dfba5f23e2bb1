/*
 * Turns tracking calls into request URLs and sends them to the collector on a background handler
 * thread. handleMessage receives a message code from `what` and builds the matching parameter map.
 * It then queues the URL in SavedDataStore and drains that queue through sendData. Launch handling
 * also starts a 15-second repeating tick that adds to the session duration. The next launch record
 * reports that duration and then resets it to zero.
 */
package com.tendcloud.appcpa;

import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.TreeMap;

public class EventDispatcher {

    /**
     * Created on the first send from the first entry of RequestBuilder's host, address and port
     * arrays, then shared by every later send.
     */
    static HttpSender client = null;

    /**
     * Tied to the looper of TalkingDataAppCpa.sHandlerThread, so delayed messages such as the
     * duration tick are queued on that thread.
     */
    private static Handler handler = new MessageHandler(TalkingDataAppCpa.sHandlerThread.getLooper());

    static final Handler getHandler(){
        return handler;
    }

    /**
     * Synchronized so that creating the shared client and sending on it happen one caller at a
     * time; only an HTTP status of exactly 200 counts as success.
     */
    private static synchronized boolean sendData(String url){
        boolean success = false;

        if(client == null) {
            client = new HttpSender("",
                    RequestBuilder.hostNames[0],
                    RequestBuilder.hostAddresses[0], RequestBuilder.ports[0]);
        }
        if(client.send(url) == 200) {
            Logger.info("Send data to server success");
            success = true;
        } else {
            Logger.info("Send data to server faild");
        }

        return success;
    }

    /**
     * Sends the pending entry and, once confirmSent accepts it, recurses to the next one. It stops
     * when nothing is pending or confirmation fails. It also stops when a send fails, and that
     * entry stays saved for a later attempt.
     */
    private static void trySendSavedData(){
        String savedData = SavedDataStore.getPending();

        if(savedData != null){
            if(sendData(savedData)){
                if(SavedDataStore.confirmSent()){
                    trySendSavedData();
                } else {
                    Logger.error("trySendSavedData confirm data error");
                }
            }
        }
    }

    static final void handleMessage(Message msg){

        switch (msg.what) {
            case 1:
                // An already activated install sends only a launch record; otherwise an activation
                // record is queued first.
                if(SessionState.isActivated()){
                    Map params = new TreeMap();
                    params.put("tp", "_launch");
                    params.put("lastDuration", String.valueOf(SessionState.getDuration()));
                    // Seconds since the previous launch using integer division, e.g. 90500 ms
                    // elapsed gives "90".
                    params.put("interval", (System.currentTimeMillis() - SessionState.getLastLaunchTime()) / 1000 + "");
                    params.put("ts", System.currentTimeMillis() + "");
                    String launchUrl = RequestBuilder.buildUrl(params, "/d");
                    // Reset only after the URL is built, so this launch record carries the
                    // previous session's accumulated duration.
                    SessionState.setLastLaunchTime(System.currentTimeMillis());
                    SessionState.setDuration(0);
                    handler.sendEmptyMessageDelayed(8, 15000L);
                    // Saved before sending, so a failed send leaves the record queued for the next
                    // drain.
                    SavedDataStore.save(launchUrl);
                    trySendSavedData();
                } else {
                    Map params = new TreeMap();
                    params.put("tp", "active");
                    params.put("it", String.valueOf(RequestBuilder.getFirstInstallTime()));
                    params.put("me", String.valueOf(RequestBuilder.getTotalStorage()));
                    String activeUrl = RequestBuilder.buildUrl(params, "/s");
                    // Queued ahead of the launch record built below, so the drain sends activation
                    // first.
                    SavedDataStore.save(activeUrl);

                    // Marks the install activated, so later launches take the first branch and
                    // never resend this record.
                    SessionState.setActivated();

                    Map params2 = new TreeMap();
                    params2.put("tp", "_launch");
                    params2.put("lastDuration", String.valueOf(SessionState.getDuration()));
                    params2.put("interval", (System.currentTimeMillis() - SessionState.getLastLaunchTime()) / 1000 + "");
                    params2.put("ts", System.currentTimeMillis() + "");
                    String launchUrl = RequestBuilder.buildUrl(params2, "/d");
                    SessionState.setLastLaunchTime(System.currentTimeMillis());
                    SessionState.setDuration(0);
                    handler.sendEmptyMessageDelayed(8,15000L);
                    SavedDataStore.save(launchUrl);
                    trySendSavedData();
                }
                break;
            case 4:
                Map params = new TreeMap();
                // msg.obj must be a String; any other type throws ClassCastException on this
                // handler thread.
                params.put("account", (String)msg.obj);
                params.put("tp", "_login");
                String loginUrl = RequestBuilder.buildUrl(params, "/d");
                SavedDataStore.save(loginUrl);
                trySendSavedData();
                break;
            case 3:
                Map params3 = new TreeMap();
                params3.put("account", (String)msg.obj);
                params3.put("tp", "_reg");
                String regUrl = RequestBuilder.buildUrl(params3, "/d");
                SavedDataStore.save(regUrl);
                trySendSavedData();
                break;
            case 5:
                // msg.obj must be an OrderInfo; amount is turned into text by string
                // concatenation.
                OrderInfo order = (OrderInfo)msg.obj;
                Map params4 = new TreeMap();
                params4.put("orderId", order.orderId);
                params4.put("account", order.account);
                params4.put("amount", order.amount+"");
                params4.put("currencyType", order.currencyType);
                params4.put("tp", "_pay");
                String payUrl = RequestBuilder.buildUrl(params4, "/d");
                SavedDataStore.save(payUrl);
                trySendSavedData();
                break;
            case 8:
                // Add 15 seconds to the session duration and schedule the next tick
                SessionState.setDuration(15+SessionState.getDuration());
                // Rescheduling every tick keeps the count growing, e.g. three ticks raise the
                // duration from 0 to 45.
                handler.sendEmptyMessageDelayed(8, 15000L);
                break;
            case 7:
                // Sends a ready-made URL directly and queues it only if sending fails; a null or
                // non-String obj is ignored.
                if(msg.obj != null && msg.obj.getClass().equals(String.class)) {
                    String url = (String)msg.obj;
                    if(!sendData(url)) {
                        SavedDataStore.save(url);
                    }
                }
                break;
            case 6:
                String eventId = (String) msg.obj;
                Map params5 = new TreeMap();
                // The caller's event id becomes the tp value itself, alongside the fixed tp values
                // used by the other cases.
                params5.put("tp", eventId);
                String eventUrl = RequestBuilder.buildUrl(params5, "/d");
                SavedDataStore.save(eventUrl);
                trySendSavedData();
                break;
            default:
                break;
        }

    }

}
