/*
 * Holds pending URLs as one newline-terminated string: save appends, getPending reads the head,
 * and confirmSent removes it. The methods are synchronized on the class, so read-and-rewrite steps
 * don't interleave, and init must already have set the context.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.content.SharedPreferences;

// Requests not yet sent, oldest first, one per line.
class SavedDataStore {

    private static SharedPreferences prefs() {
        return TalkingDataAppCpa.sContext.getSharedPreferences("appcpa_pending", Context.MODE_PRIVATE);
    }

    static synchronized void save(String url) {
        prefs().edit().putString("urls", prefs().getString("urls", "") + url + "\n").commit();
    }

    static synchronized String getPending() {
        String urls = prefs().getString("urls", "");
        return urls.length() == 0 ? null : urls.substring(0, urls.indexOf('\n'));
    }

    static synchronized boolean confirmSent() {
        String urls = prefs().getString("urls", "");
        // False when the queue is empty or the commit fails; for example, a\nb\n becomes b\n.
        return urls.length() > 0
                && prefs().edit().putString("urls", urls.substring(urls.indexOf('\n') + 1)).commit();
    }
}
