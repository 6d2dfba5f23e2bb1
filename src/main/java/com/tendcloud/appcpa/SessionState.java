/*
 * Keeps in private preferences whether activation was already reported, the last session length
 * and the last launch time, which default to false, 0 and 0. Each setter commits synchronously.
 * Every call reads the context set by init, so none may come before it.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.content.SharedPreferences;

class SessionState {

    private static SharedPreferences prefs() {
        return TalkingDataAppCpa.sContext.getSharedPreferences("appcpa_session", Context.MODE_PRIVATE);
    }

    static boolean isActivated() {
        return prefs().getBoolean("activated", false);
    }

    static void setActivated() {
        prefs().edit().putBoolean("activated", true).commit();
    }

    // seconds
    static long getDuration() {
        return prefs().getLong("duration", 0);
    }

    static void setDuration(long duration) {
        prefs().edit().putLong("duration", duration).commit();
    }

    // milliseconds
    static long getLastLaunchTime() {
        return prefs().getLong("lastLaunchTime", 0);
    }

    static void setLastLaunchTime(long time) {
        prefs().edit().putLong("lastLaunchTime", time).commit();
    }
}
