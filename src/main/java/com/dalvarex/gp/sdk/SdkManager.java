package com.dalvarex.gp.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.UgameUtil;

/**
 * Reads the SDK's settings from the app's manifest meta-data into UgameUtil.
 */
public class SdkManager {

    public static void init(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        UgameUtil util = UgameUtil.getInstance();
        // A number-like value is kept as a number in the bundle, so it is read back as text.
        util.GAME_ID = String.valueOf(metaData.get("UGAME_GAME_ID"));
        util.CLIENT_SECRET = metaData.getString("UGAME_CLIENT_SECRET");
        util.setServer(metaData.getString("UGAME_SERVER_URL"));
        LogUtil.d("SdkManager.init server=" + metaData.getString("UGAME_SERVER_URL"));
    }
}
