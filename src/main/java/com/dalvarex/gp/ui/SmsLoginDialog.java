/*
 * Shows a full-screen dialog where the user requests an SMS code for a phone number and then logs
 * in with that number and code. onClick drives both requests. The get-code click checks the
 * number, posts it to PHONE_CODE and starts a 60-second countdown thread on success. The commit
 * click stops the countdown and posts phone, code and game credentials to PHONE_CODE_LOGIN. The
 * countdown thread and both network replies affect the screen only through handler messages, and
 * handleLoginResult maps the login reply's Status and Code to those messages. After a successful
 * login the number is saved under MY_PHONE, where PhoneLoginDialog reads it next time.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvarex.gp.listener.OnFloatLintener;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.sdk.SdkManager;
import com.dalvarex.gp.utils.LanucherMonitor;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MD5Utils;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;
import com.tracking.sdk.event.TrackingEvents;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (验证码登录界面)
 */

public class SmsLoginDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity activity;
    /**
     * Result message holder; handleLoginResult replaces it with a fresh Message on every non-empty
     * reply.
     */
    private Message message;
    private OnLoginListener loginListener;
    private OnFloatLintener floatListener;//悬浮球监听

    private EditText phoneEdit;// 手机号码输入框
    /**
     * Written by both the get-code and the commit clicks; on login success the value from the
     * latest click is the one saved to MY_PHONE.
     */
    private String phone;
    private EditText codeEdit;// 验证码输入框
    /**
     * Trimmed contents of codeEdit at commit time; sent as is, without any length or emptiness
     * check.
     */
    private String code;
    private ImageView backButton;
    private Button commitButton;
    private Button getCodeButton;
    /**
     * Non-null from startCountdown until stopCountdown; stopCountdown treats null as nothing to
     * stop.
     */
    private Thread countdownThread;//倒计时进程
    private String gameId;
    private String clientSecret;
    /**
     * Set from the reply's Sdkuid on success and read later by handler case 1, so it must be
     * assigned before message 1 is sent.
     */
    private String sdkUid;
    /**
     * Supplied through PhoneLoginDialog and invoked after this dialog is dismissed by its back
     * button.
     */
    private PhoneLoginDialog.BackListener backListener;
    private boolean ready = true;
    /**
     * Looked up in showDialog; showLoading and hideLoading skip it while it is null.
     */
    private ProgressWheel progressWheel;

    /**
     * A null login listener makes the constructor return before showing anything; otherwise the
     * dialog is shown at once and the game id and key are loaded right after, before any click can
     * send them.
     */
    public SmsLoginDialog(Activity context, OnFloatLintener floatListener, OnLoginListener listener, PhoneLoginDialog.BackListener backListener) {
        loginListener = listener;
        activity = context;
        this.floatListener = floatListener;
        this.backListener = backListener;
        if (loginListener == null) {
            LogUtil.d("mOnLoginListener 监听失败");
            return;
        }
        SdkManager.init(context);
        showDialog();
        loadGameConfig();
    }

    /**
     * Bound to the Looper of the thread that creates this object, which lets the countdown thread
     * and the network callbacks change views only through messages. Number 1 completes the login,
     * 2 shows a countdown tick, 3 ends the countdown, 4 reports a failed code request, the
     * 100-series and 400 show their own strings, and anything else, such as 203 or 999, shows
     * contactcustomservice.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Tracking, dismissal, the onLoginSuccess hook and the listener all read
                    // sdkUid, which handleLoginResult sets before sending this message.
                    LanucherMonitor.getInstance().loginTrack(activity.getApplicationContext(),sdkUid,"Ugame");
                    dialog.dismiss();
                    onLoginSuccess(sdkUid);
                    loginListener.onLoginSuccessful(sdkUid);
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    // Disabling on every tick keeps the button off for the whole countdown; obj
                    // holds the remaining seconds boxed by obtainMessage(2, i), so the first tick
                    // shows 60 followed by the seconds suffix.
                    getCodeButton.setEnabled(false);
                    Integer time = (Integer) msg.obj;
                    getCodeButton.setText(time + "秒");
                    break;

                case 3:
                    // Sent after the loop reaches zero; stopCountdown then clears the finished
                    // thread and restores the button's text and enabled state.
                    stopCountdown();
                    break;

                case 4:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "code_get_fail"), Toast.LENGTH_SHORT).show();
                    break;

                case 101:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "exsituname"), Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "incorrectpw"), Toast.LENGTH_SHORT).show();
                    break;
                // Unlike PhoneLoginDialog, number 103 here shows notexsituname and number 111
                // shows invaliduname.
                case 103:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "notexsituname"), Toast.LENGTH_SHORT).show();
                    break;
                case 111:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "invaliduname"), Toast.LENGTH_SHORT).show();
                    break;
                case 107:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "acchadbindemail"), Toast.LENGTH_SHORT).show();
                    break;
                case 108:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "emailnotbind"), Toast.LENGTH_SHORT).show();
                    break;
                case 109:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "sendemailfail"), Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "vistornotexsit"), Toast.LENGTH_SHORT).show();
                    break;

                case 105:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "vistorhadbind"), Toast.LENGTH_SHORT).show();
                    break;

                case 106:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "emailhadbind"), Toast.LENGTH_SHORT).show();
                    break;
                case 400:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "send_to_email"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "contactcustomservice"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 处理登录返回结果
     *
     * @param result
     */
    private void handleLoginResult(String result) {
        // An empty reply skips parsing and ends in the default toast through number 203; the
        // return comes before the try, so the spinner is hidden here.
        if (TextUtils.isEmpty(result)) {
            hideLoading();
            handler.sendEmptyMessage(203);
            return;
        }
        message = new Message();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("Status");//状态
            // getString throws JSONException when Status or Code is missing, which leads to the
            // catch and number 203.
            String code = jsonObject.getString("Code");//返回码

            // Only Status 1 together with Code 100 counts as success; Status 1 with another Code,
            // or any Status other than 0 or 1, sends nothing.
            if ("1".equals(status) && "100".equals(code)) {
                // Isnew equal to 1 is reported as a registration; any other value, including a
                // missing Isnew, is reported as a login.
                String isNew = jsonObject.optString("Isnew");
                sdkUid = jsonObject.optString("Sdkuid");
                if ("1".equals(isNew)) {
                    LogUtil.w("TrackingIORegister==" + sdkUid);
                    TrackingEvents.onRegister(sdkUid);
                } else {
                    LogUtil.w("TrackingIOLogin==" + sdkUid);
                    TrackingEvents.onLogin(sdkUid);
                }
                message.what = 1;
                handler.sendMessage(message);

                //保存账户到本地
                SharedPreferences preferences = activity.getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE);
                // commit writes synchronously, so the number is stored when this method returns;
                // PhoneLoginDialog reads the same MY_PHONE file and phone key.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("phone", phone);
                editor.commit();
            } else if ("0".equals(status)) {
                // Failure codes map to handler numbers as in PhoneLoginDialog; for example both
                // 111 and 148 become 103, and both 156 and 163 become 107.
                if ("104".equals(code)) {
                    message.what = 101;
                    handler.sendMessage(message);
                } else if ("110".equals(code)) {
                    message.what = 102;
                    handler.sendMessage(message);
                } else if ("111".equals(code) || "148".equals(code)) {
                    message.what = 103;
                    handler.sendMessage(message);
                } else if ("151".equals(code)) {
                    message.what = 104;
                    handler.sendMessage(message);
                } else if ("153".equals(code)) {
                    message.what = 105;
                    handler.sendMessage(message);
                } else if ("155".equals(code)) {
                    message.what = 106;
                    handler.sendMessage(message);
                } else if ("156".equals(code)) {
                    message.what = 107;
                    handler.sendMessage(message);
                } else if ("163".equals(code)) {
                    message.what = 107;
                    handler.sendMessage(message);
                } else if ("157".equals(code)) {
                    message.what = 108;
                    handler.sendMessage(message);
                } else if ("158".equals(code)) {
                    message.what = 109;
                    handler.sendMessage(message);
                } else if ("161".equals(code)) {
                    // Code 161 becomes 111, which here shows the invaliduname toast.
                    message.what = 111;
                    handler.sendMessage(message);
                } else {
                    message.what = 999;
                    handler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(203);
        } finally {
            // Runs after every parse, successful or not, so the spinner always stops.
            hideLoading();
        }

    }

    /**
     * 启动计时
     */
    private void startCountdown() {
        // Counts from 60 down to 1, posting each value as message 2 and sleeping one second after
        // each, so a full run lasts about 60 seconds before message 3 is posted.
        countdownThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    int i = 60;
                    while (i > 0) {
                        handler.obtainMessage(2, i).sendToTarget();
                        Thread.sleep(1000);
                        i--;

                    }

                    // Reached only when the loop runs to zero without an interrupt.
                    handler.obtainMessage(3).sendToTarget();
                    LogUtil.e("有执行到关闭倒计时进程");
                } catch (InterruptedException e) {
                    // An interrupt from stopCountdown wakes the sleep and lands here, so no
                    // message 3 is posted; stopCountdown has already restored the button in that
                    // case.
                    e.printStackTrace();
                }
            }
        };
        countdownThread.start();


    }

    /**
     * 关闭计时
     */
    private void stopCountdown() {
        // Null means there is nothing to stop, so calling this from back or commit before any code
        // request leaves the button text and state alone.
        if (countdownThread != null) {
            LogUtil.e("有执行到结束倒计时");
            // Interrupting makes the thread's pending or next sleep throw, which ends its run.
            countdownThread.interrupt();
            // Clearing the reference lets the next code request start a fresh thread and makes a
            // second call here do nothing.
            countdownThread = null;
            getCodeButton.setText(MResource.getIdByName(activity, "string", "get_phone_code"));
            getCodeButton.setEnabled(true);
        }
    }

    /**
     * 显示loading
     */
    private void showLoading() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
        }
    }

    /**
     * 隐藏loading
     */
    private void hideLoading() {
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }


    /**
     * 加载游戏配置参数
     */
    public void loadGameConfig() {
        // Read once when the dialog opens; the commit click sends these values as Ugameid and
        // Ugamekey.
        gameId = UgameUtil.getInstance().GAME_ID;
        clientSecret = UgameUtil.getInstance().CLIENT_SECRET;

        LogUtil.d("GAME_ID:" + gameId);
    }

    //登录成功回调，默认不做处理
    public void onLoginSuccess(String token) {
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        // Theme, animation, soft-input mode and the no-title feature are set before
        // setContentView; Android requires requestWindowFeature to come before content is added.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style",
                "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource
                .getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // isVer true loads dialog_sms and false loads dialog_sms_ver; both layouts need every id
        // looked up below, since the listeners are attached without null checks.
        if (UgameUtil.getInstance().isVer(activity)) {
            dialog.setContentView(MResource.getIdByName(activity,
                    "layout", "dialog_sms"));
        } else {
            dialog.setContentView(MResource.getIdByName(activity,
                    "layout", "dialog_sms_ver"));
        }

        // Not cancelable, so the only ways out are the back button or a successful login.
        dialog.setCancelable(false);

        progressWheel = (ProgressWheel) dialog.findViewById(MResource.getIdByName(activity,
                "id", "progress_wheel"));
        backButton = (ImageView) dialog.findViewById(MResource.getIdByName(activity,
                "id", "btn_back"));
        getCodeButton = (Button) dialog.findViewById(MResource.getIdByName(activity,
                "id", "btn_get_code"));
        phoneEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity,
                "id", "edt_phone_num"));
        codeEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity,
                "id", "edt_import_code"));
        commitButton = (Button) dialog.findViewById(MResource.getIdByName(activity,
                "id", "btn_commit"));

        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        dialog.show();
    }

    /**
     * 控件点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Map<String, String> params = null;
        String url = null;
        // The get-code click validates the number, then posts only the phone and its sign; no
        // spinner is shown for this request.
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_get_code")) {
            phone = phoneEdit.getText().toString().trim();
            LogUtil.e("点击了获取验证码");
            // Only the length of the trimmed text is checked, so 10 or 12 characters are rejected
            // and any 11 are accepted.
            if (phone.length() != 11) {
                // 手机号不为11位
                Toast.makeText(activity, MResource.getIdByName(activity, "string",
                        "hint_phone_format"), Toast.LENGTH_SHORT).show();
                return;
            }
            params = new HashMap<>();
            params.put("phone", phone);
            // sign = MD5(号码 + 签名盐)
            params.put("sign", MD5Utils.createSign(phone, "YOUR_PHONE_SIGN_SALT"));
            LogUtil.e("手机号码是" + phone);
            url = UgameUtil.getInstance().PHONE_CODE;
            // params is assigned more than once in this method, so it is not effectively final;
            // this final copy is what the anonymous callback can capture for its log line.
            final Map<String, String> sentParams = params;
            UhttpUtil.post(url, params, new UcallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoading();
                    LogUtil.d("Reset error :" + e);
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "network_error"), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.i("url=" + UgameUtil.getInstance().PHONE_CODE + sentParams);
                    // An empty body goes to number 203 and the default toast, not to number 4.
                    if (TextUtils.isEmpty(response)) {
                        hideLoading();
                        handler.sendEmptyMessage(203);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("Status");//状态
                        String errCode = jsonObject.getString("Code");//返回码

                        // Only Status 1 with Code 100 starts the countdown; any other pair, a
                        // missing field or bad JSON all post number 4.
                        if ("1".equals(status) && "100".equals(errCode)) {
                            // 验证码已发送，开始倒计时
                            startCountdown();
                        } else {
                            handler.obtainMessage(4).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(4).sendToTarget();
                    }
                }
            });

        } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_back")) {
            // The countdown is stopped before leaving, so the thread stops posting ticks for this
            // dialog.
            stopCountdown();
            dialog.dismiss();
            backListener.onBack();
        } else if (v.getId() == MResource.getIdByName(activity, "id",
                "btn_get_code")) {
            String text = phoneEdit.getText().toString();
            Message message = handler.obtainMessage(1, text);
        } else if (v.getId() == MResource.getIdByName(activity, "id",
                "btn_commit")) {// 提交
            LogUtil.e("点击了提交按钮");
            // 先停止倒计时
            stopCountdown();
            // Both values are read again here, so the number sent at login can differ from the one
            // the code was requested for.
            phone = phoneEdit.getText().toString().trim();
            code = codeEdit.getText().toString().trim();

            // Either network callback stops the spinner started here.
            showLoading();

            params = new HashMap<>();
            params.put("Ugameid", gameId);
            params.put("Ugamekey", clientSecret);
            params.put("phone", phone);
            params.put("code", code);
            params.put("type", "0");

            url = UgameUtil.getInstance().PHONE_CODE_LOGIN;
            // On a reply the spinner stops and handleLoginResult chooses between success, a mapped
            // error toast or no message.
            UhttpUtil.post(url, params, new UcallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoading();
                    LogUtil.d("Reset error :" + e);
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "network_error"), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.i("url=" + UgameUtil.getInstance().PHONE_CODE_LOGIN);
                    LogUtil.e("点击登录后获取到了返回值");
                    hideLoading();
                    handleLoginResult(response);
                }
            });
        }
    }
}
