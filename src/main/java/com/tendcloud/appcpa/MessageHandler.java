/*
 * Passes every message delivered on the given looper's thread, unchanged, to
 * EventDispatcher.handleMessage.
 */
package com.tendcloud.appcpa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {

    MessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        EventDispatcher.handleMessage(msg);
    }
}
