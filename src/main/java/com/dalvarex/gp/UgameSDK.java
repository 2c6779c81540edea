/*
 * Gives a game its entry points to the SDK. sdkInitialize loads settings from the manifest through
 * SdkManager and creates the instance that getInstance returns, so it must run first or
 * getInstance gives null. login opens the phone login dialog. checkFailBill and goMorepay post
 * forms through UhttpUtil to endpoint addresses that SdkManager.init stored on UgameUtil, and each
 * form starts from gameParams. Server answers arrive on the main thread and become listener
 * callbacks.
 */
package com.dalvarex.gp;

import android.app.Activity;

import com.dalvarex.gp.listener.IFuntionCheck;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.listener.PayListener;
import com.dalvarex.gp.sdk.SdkManager;
import com.dalvarex.gp.ui.PhoneLoginDialog;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry: login screens, the function check and payment.
 */
public class UgameSDK {
    /**
     * Set only by sdkInitialize; calling it again replaces this with a new object, which holds no
     * state of its own.
     */
    private static UgameSDK instance;

    public static void sdkInitialize(Activity activity) {
        SdkManager.init(activity);
        instance = new UgameSDK();
    }

    public static UgameSDK getInstance() {
        return instance;
    }

    /**
     * Opens the login screens; backing out of them reports onLoginFailed to the caller.
     */
    public void login(Activity activity, final OnLoginListener listener) {
        // The dialog is not stored, so nothing in this class can close it later; the third
        // argument is passed as null.
        new PhoneLoginDialog(activity, listener, null, new PhoneLoginDialog.BackListener() {
            @Override
            public void onBack() {
                listener.onLoginFailed("login closed");
            }
        });
    }

    /**
     * Asks the server which functions are open for the role, and hands its three flags on.
     */
    public void checkFailBill(Activity activity, String serverId, String roleLevel, String uid,
                              String ext, final IFuntionCheck check) {
        Map<String, String> params = gameParams();
        params.put("serverId", serverId);
        params.put("roleLevel", roleLevel);
        // The server reads the uid under the key Sdkuid, spelt exactly so.
        params.put("Sdkuid", uid);
        params.put("ext", ext);
        UhttpUtil.post(UgameUtil.getInstance().CHECK_FAIL_BILL, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure is only logged, and check is never called, so the caller hears
                // nothing in that case.
                LogUtil.e("checkFailBill error: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws when any of the three keys is missing, so the caller gets
                    // either all three flags or none; a number is handed on as text, e.g. 1
                    // becomes "1".
                    check.checkFunctionOpen(json.getString("fbflag"), json.getString("rateFlag"),
                            json.getString("paymentflag"));
                } catch (JSONException e) {
                    LogUtil.e("checkFailBill answer: " + response);
                }
            }
        });
    }

    /**
     * Posts the order; success(ext) once the server says it is paid, error(...) otherwise.
     */
    public void goMorepay(Activity activity, String productId, String serverId, String orderId,
                          final String ext, final PayListener listener) {
        Map<String, String> params = gameParams();
        params.put("productId", productId);
        params.put("serverId", serverId);
        params.put("orderId", orderId);
        params.put("ext", ext);
        UhttpUtil.post(UgameUtil.getInstance().PAY, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport failure reaches the listener as the exception's text.
                listener.error(String.valueOf(e));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Both conditions must hold. For example, Status "1" with Code "180", or
                    // Status "0" with Code "100", falls through to error.
                    if ("1".equals(json.getString("Status")) && "100".equals(json.getString("Code"))) {
                        listener.success(ext);
                        // Without this return, success would be followed by the error call below.
                        return;
                    }
                } catch (JSONException e) {
                    LogUtil.e("goMorepay answer: " + response);
                }
                // Reached for every answer that is not a confirmed payment, including non-JSON
                // bodies, with the raw body as the error text.
                listener.error(response);
            }
        });
    }

    public void onDestroy() {
        LogUtil.d("UgameSDK onDestroy");
    }

    /**
     * Builds a new map on each call, so callers may add to it; a null setting is later sent by
     * UhttpUtil.post as an empty field.
     */
    private static Map<String, String> gameParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Ugameid", UgameUtil.getInstance().GAME_ID);
        params.put("Ugamekey", UgameUtil.getInstance().CLIENT_SECRET);
        return params;
    }
}
