/*
 * Shows a full-screen login dialog that signs in with a phone number saved after an earlier SMS
 * login. It hands off to SmsLoginDialog when no number is stored or when the user asks for SMS
 * login. The constructor picks which dialog appears; showDialog builds the views and routes their
 * clicks to onClick, which posts the phone, game id, game key and a sign to the PHONE_LOGIN
 * address. handleLoginResult turns the server's Status and Code into a message number for handler,
 * which shows a toast or, for number 1, completes the login and calls the OnLoginListener. The
 * views are shared state set by showDialog and gameId and clientSecret by loadGameConfig, so both
 * must run before any click is handled.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
 * (手机登录界面)
 */

public class PhoneLoginDialog implements View.OnClickListener {
    /**
     * Created anew by each showDialog call; dismissed on success, on switching to SMS login and on
     * back.
     */
    private Dialog dialog;
    private Activity activity;
    private OnLoginListener loginListener;
    private OnFloatLintener floatListener;//悬浮球监听

    /**
     * Result message holder; handleLoginResult replaces it with a fresh Message on every non-empty
     * reply.
     */
    private Message message;
    private TextView phoneText;// 文本框内容
    /**
     * Trimmed text read from phoneText when the commit button is clicked; this is the number sent
     * to the server.
     */
    private String phone;
    private Button commitButton;
    private Button smsLoginButton;
    private ImageView backButton;
    /**
     * Copied from UgameUtil by loadGameConfig and sent as Ugameid; stays null if that method has
     * not run.
     */
    private String gameId;
    private String clientSecret;
    /**
     * Set from the reply's Sdkuid on success and read later by handler case 1, so it must be
     * assigned before message 1 is sent.
     */
    private String sdkUid;
    /**
     * Looked up in showDialog; showLoading and hideLoading skip it while it is null.
     */
    private ProgressWheel progressWheel;
    private boolean ready = true;
    /**
     * Called when the user backs out; also passed on to SmsLoginDialog so its back button reaches
     * the same target.
     */
    private BackListener backListener;

    /**
     * With a null login listener the constructor only stores its arguments and returns, so neither
     * dialog appears.
     */
    public PhoneLoginDialog(Activity context, OnLoginListener listener, OnFloatLintener onfloatListener,BackListener backListener) {
        this.backListener = backListener;
        loginListener = listener;
        activity = context;
        floatListener = onfloatListener;
        if (loginListener == null) {
            LogUtil.d("mOnLoginListener 监听失败");
            return;
        }
        SdkManager.init(context);
        // SmsLoginDialog stores this number after a successful code login; null means none has
        // been stored yet, so the user goes straight to the SMS dialog instead.
        String phone = context.getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE)
                .getString("phone", null);
        if (phone == null) {
            openSmsLogin(context, loginListener);
        } else {
            // showDialog must run before setText because phoneText is only found there;
            // loadGameConfig fills the game id and key that the commit click sends.
            showDialog();
            loadGameConfig();
            phoneText.setText(phone);

        }

    }

    /**
     * A Handler built without a Looper argument delivers to the Looper of the thread that creates
     * this object, so the toasts and dismissal run there. Number 1 completes the login, the
     * 100-series and 400 each show their own string, 111 shows nothing, and anything else,
     * including 203 for empty or unparsable replies and 999 for unknown codes, shows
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

                case 111:
                    break;
                case 101:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "exsituname"), Toast.LENGTH_SHORT).show();
                    break;

                case 102:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "incorrectpw"), Toast.LENGTH_SHORT).show();
                    break;

                case 103:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string",
                            "hint_phone_code_login"), Toast.LENGTH_SHORT).show();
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
     * @param response
     */
    private void handleLoginResult(String response) {
        // An empty reply skips parsing and ends in the default toast through number 203; the
        // return comes before the try, so hideLoading is called here rather than by the finally
        // block.
        if (TextUtils.isEmpty(response)) {
            hideLoading();
            handler.sendEmptyMessage(203);
            return;
        }
        message = new Message();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws JSONException when Status or Code is missing, which sends the flow
            // to the catch and the default toast.
            String status = jsonObject.getString("Status");//状态
            String code = jsonObject.getString("Code");//返回码


            // Only Status 1 together with Code 100 counts as success; Status 1 with another Code,
            // or a Status other than 0 or 1, sends no message and the user only sees the spinner
            // stop.
            if ("1".equals(status) && "100".equals(code)) {
                sdkUid = jsonObject.optString("Sdkuid");
                TrackingEvents.onLogin(sdkUid);

                message.what = 1;
                handler.sendMessage(message);
                dialog.dismiss();

            } else if ("0".equals(status)) {
                // Known failure codes map to handler numbers; for example both 111 and 148 become
                // 103, and both 156 and 163 become 107.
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
                    // Number 111 has an empty case in handler, so Code 161 produces no toast at
                    // all.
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
            // Runs after every parse, successful or not, so the spinner stops even when no message
            // was sent.
            hideLoading();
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
        // Read once when the dialog opens; later changes in UgameUtil are not seen until this runs
        // again.
        gameId = UgameUtil.getInstance().GAME_ID;
        clientSecret = UgameUtil.getInstance().CLIENT_SECRET;

        LogUtil.d("GAME_ID:" + gameId);
    }

    /**
     * The new SmsLoginDialog shows itself from its constructor and receives this dialog's
     * floatListener and backListener.
     */
    public void openSmsLogin(final Activity context, OnLoginListener listener) {
        new SmsLoginDialog(context,floatListener, listener,backListener);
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
        // isVer true loads dialog_phone and false loads dialog_phone_ver; both layouts need every
        // id looked up below, since the listeners are attached without null checks.
        if (UgameUtil.getInstance().isVer(activity)) {
            dialog.setContentView(MResource.getIdByName(activity,
                    "layout", "dialog_phone"));
        } else {
            dialog.setContentView(MResource.getIdByName(activity,
                    "layout", "dialog_phone_ver"));
        }

        // Not cancelable, so the only ways out are the back button, the SMS switch or a successful
        // login.
        dialog.setCancelable(false);

        progressWheel = (ProgressWheel) dialog.findViewById(MResource.getIdByName(activity,
                "id", "progress_wheel"));
        backButton = (ImageView) dialog.findViewById(MResource.getIdByName(activity,
                "id", "btn_back"));
        phoneText = (TextView) dialog.findViewById(MResource.getIdByName(activity,
                "id", "edt_phone_num"));
        commitButton = (Button) dialog.findViewById(MResource.getIdByName(activity,
                "id", "btn_commit"));
        smsLoginButton = (Button) dialog.findViewById(MResource.getIdByName(activity,
                "id", "btn_sms_login"));
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        smsLoginButton.setOnClickListener(this);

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

        // Clicks are told apart by comparing the view id with ids resolved by name through
        // MResource on each click.
        if (v.getId() == MResource.getIdByName(activity, "id",
                "btn_commit")) {
            LogUtil.e("点击了登录按钮");
            phone = phoneText.getText().toString().trim();
            LogUtil.e("获取到的文本框里面的内容" + phone);
            // If the field still holds the fixed text compared here, no request is made and the
            // hint_phone_code_login toast is shown instead.
            if (phone.equals("未登录过")) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string",
                        "hint_phone_code_login"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Either network callback stops the spinner started here.
            showLoading();

            params = new HashMap<>();
            params.put("Ugameid", gameId);
            params.put("Ugamekey", clientSecret);
            params.put("phone", phone);
            // sign = MD5(号码 + 签名盐)
            params.put("sign", MD5Utils.createSign(phone, "YOUR_PHONE_SIGN_SALT"));

            params.put("type", "0");
            LogUtil.e("手机号码是" + phoneText);

            url = UgameUtil.getInstance().PHONE_LOGIN;
            // The callback shows network_error on failure, or hides the spinner and passes the
            // body to handleLoginResult.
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
                    LogUtil.i("url=" + UgameUtil.getInstance().PHONE_LOGIN);
                    hideLoading();
                    handleLoginResult(response);
                }
            });
        } else if (v.getId() == MResource.getIdByName(activity, "id",
                "btn_sms_login")) {//转到短信登录界面
            LogUtil.e("点击了短信登录按钮");
            // This dialog is dismissed before the SMS dialog is built, so only one of them is on
            // screen.
            dialog.dismiss();
            openSmsLogin(activity, loginListener);
        } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_back")) {
            dialog.dismiss();
            // Dismissal comes first, then the caller's onBack runs.
            backListener.onBack();
        }
    }


    /**
     * Implemented by the caller and shared by both dialogs; each calls onBack after dismissing
     * itself.
     */
    public interface BackListener{
        void onBack();
    }
}
