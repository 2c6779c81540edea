/*
 * Stand-in for the analytics SDK, which can't be had here: it sends nothing anywhere, it only
 * logs and records each event (as "register:<uid>" or "login:<uid>") in memory.
 */
package com.tracking.sdk.event;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TrackingEvents {
    public static final List<String> recorded = new ArrayList<>();

    public static void onRegister(String uid) {
        record("register:" + uid);
    }

    public static void onLogin(String uid) {
        record("login:" + uid);
    }

    private static void record(String event) {
        Log.i("TrackingEvents", event);
        recorded.add(event);
    }
}
