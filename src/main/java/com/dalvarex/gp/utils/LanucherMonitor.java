package com.dalvarex.gp.utils;

import android.content.Context;

/**
 * Records each finished login: the account and the channel it came through.
 */
public class LanucherMonitor {
    private static final LanucherMonitor instance = new LanucherMonitor();

    public static LanucherMonitor getInstance() {
        return instance;
    }

    public void loginTrack(Context context, String uid, String type) {
        LogUtil.d("loginTrack " + context.getPackageName() + " uid=" + uid + " type=" + type);
    }
}
