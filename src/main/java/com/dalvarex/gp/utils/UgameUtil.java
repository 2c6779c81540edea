package com.dalvarex.gp.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

/**
 * The SDK's settings, filled in by SdkManager.init, and its small checks.
 */
public class UgameUtil {
    private static final UgameUtil instance = new UgameUtil();

    public String GAME_ID;
    public String CLIENT_SECRET;
    public String PHONE_CODE;
    public String PHONE_CODE_LOGIN;
    public String PHONE_LOGIN;
    public String BINDPHONE;
    public String CHECK_FAIL_BILL;
    public String PAY;

    public static UgameUtil getInstance() {
        return instance;
    }

    /** Sets every endpoint from the server's base address. */
    public void setServer(String baseUrl) {
        PHONE_CODE = baseUrl + "phone/code";
        PHONE_CODE_LOGIN = baseUrl + "phone/codeLogin";
        PHONE_LOGIN = baseUrl + "phone/login";
        BINDPHONE = baseUrl + "phone/bind";
        CHECK_FAIL_BILL = baseUrl + "bill/checkFail";
        PAY = baseUrl + "pay/order";
    }

    /** Whether the activity is shown upright (portrait). */
    public boolean isVer(Activity activity) {
        return activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /** A mainland mobile number: 11 digits, starting 13 to 19. */
    public boolean isMoble(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value);
    }
}
