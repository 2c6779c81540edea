/*
 * Shows a full-screen dialog that binds a phone number to a game account, or to the device's
 * visitor identity when no credentials are typed. The constructor builds and shows the dialog,
 * then caches the game id, client secret and Android ID used in later requests. The code button
 * posts the phone number with an MD5 sign and, on success, starts a 60-second countdown thread.
 * The bind button validates the input and posts it. Both flows report back through the shared
 * handler, which turns message codes into toasts, button updates or dismissal of the dialog.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvarex.gp.utils.AESEncode;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MD5Utils;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Description:  绑定手机界面
 */
public class BindPhoneDialog implements View.OnClickListener{

    private Button bindButton;
    private ImageView backButton;

    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText phoneEdit;
    private EditText importCodeEdit;
    private Button codeButton;
    private LinearLayout modifyPwLayout;

    private String username;
    private String password;
    private String phone;
    private String importCode;
    private String uuid;
    private String gameId;
    private String clientSecret;
    private ProgressWheel progressWheel;
    private boolean pending = false;

    private Dialog dialog;
    private Thread countdownThread;
    private Message message;
    private Activity activity;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object. That lets the countdown thread and the network callbacks change views
     * only by posting messages here. Codes 2 to 4 drive the code button. Codes 101 to 116 and 400
     * come from handleResponse. Any other code, such as 203 for an empty response or 999 for an
     * unknown server code, falls to the default "contact customer service" toast.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast toast;

            switch (msg.what){
                case 1:
                    break;
                case 2:
                    // The button stays disabled for the whole countdown, so the user cannot
                    // request another code while one is pending.
                    codeButton.setEnabled(false);
                    // The countdown sends the remaining seconds as a boxed Integer, so the first
                    // tick shows "60秒" and the last shows "1秒".
                    Integer num = (Integer) msg.obj;
                    codeButton.setText(num +"秒");
                    break;
                case 3:
                    resetCodeButton();
                    break;
                case 4:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "code_get_fail"), Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "exsituname"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 102:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "incorrectpw"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 103:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "notexsituname"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 104:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "vistornotexsit"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 105:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "vistorhadbind"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 106:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "emailhadbind"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 107:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "acchadbindemail"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 108:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "emailnotbind"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 109:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "sendemailfail"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 111:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "invaliduname"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
               case 112:
                   toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "has_bind_phone"), Toast.LENGTH_SHORT);
                   toast.show();
                    break;
               case 113:
                   toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "exsituname"), Toast.LENGTH_SHORT);
                   toast.show();
                   break;
                case 114:
                    Toast.makeText(activity,"您输入的验证码不正确",Toast.LENGTH_SHORT).show();
                   break;
                case 115:
                    Toast.makeText(activity,"验证码失效",Toast.LENGTH_SHORT).show();
                   break;
                case 116:
                    Toast.makeText(activity,"手机格式不正确",Toast.LENGTH_SHORT).show();
                   break;
                case 400:
                    Toast.makeText(activity,MResource.getIdByName(activity, "string", "bindsucess"), Toast.LENGTH_SHORT).show();
                    // Success is the only case that closes the dialog. Every other outcome leaves
                    // it open so the user can correct the input and retry.
                    dialog.dismiss();
                    break;
                default:
                    toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "contactcustomservice"), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
            }
        }
    };



    public BindPhoneDialog(Activity activity) {
        this.activity = activity;
        initDialog();
        loadGameInfo();
    }

    /**
     * Reads the ANDROID_ID setting through the application context. loadGameInfo stores the result
     * as uuid, which identifies the visitor account when the user binds without a username and
     * password.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Maps the bind endpoint's JSON reply to a handler code. Status "1" with Code "100" means
     * success (what 400). With Status "0", each known Code maps to a toast; for example "148" and
     * "111" both give 103, and an unlisted code gives 999. If the Status is neither, nothing is
     * posted. A missing "Code" or "Status" key makes getString throw, which is caught, so no toast
     * appears. The finally block hides the spinner on every path that reaches the try, including
     * the early returns.
     */
    private void handleResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            hideProgress();
            handler.sendEmptyMessage(203);
            return;
        }

        // A fresh Message is built for each reply, because a Message cannot be sent again once the
        // handler has queued it.
        message = new Message();

        try {
            JSONObject response = new JSONObject(result);
            String code = response.getString("Code");
            String status = response.getString("Status");
            if (("1".equals(status)) && ("100".equals(code))) {
                message.what = 400;           //绑定成功
                handler.sendMessage(message);
                return;
            }
            if ((!"0".equals(status))) {
                return;
            }
            if ("104".equals(code)) {   //该游戏下该用户名已存在
                message.what = 101;
            } else if ("110".equals(code)) {   //密码错误
                message.what = 102;
            } else if ("111".equals(code)) {  //用户名不存在
                message.what = 103;
            } else if ("148".equals(code)) { //用户名不存在
                message.what = 103;
            }else if ("151".equals(code)) { //游客账号不存在
                message.what = 104;
            }else if ("153".equals(code)) { //游客已绑定过
                 message.what = 105;
           }else if ("155".equals(code)) { //邮箱已被绑定
                 message.what = 106;
            }else if ("156".equals(code)) { //游戏账号已绑定邮箱
                 message.what = 107;
            }else if ("163".equals(code)) { //游戏账号已绑定邮箱
                message.what = 107;
            }else if ("157".equals(code)) { //没有绑定邮箱
                message.what = 108;
            }else if ("158".equals(code)) { //发送邮件失败
                 message.what = 109;
            }else if ("161".equals(code)) { //用户名无效
                 message.what = 111;
            }else if ("175".equals(code)) { //该账户已绑定过手机号码
                 message.what = 112;
            }else if ("176".equals(code)) {
                 message.what = 113;
            } else if("170".equals(code)){
                message.what = 114;
            } else if("171".equals(code)){
                message.what = 115;
            } else if("168".equals(code)){
                message.what = 116;
            } else {
                message.what = 999;
            }
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideProgress();
        }
    }

    /**
     * Returns an empty string if AES encryption throws, so the bind request then goes out with an
     * empty Password rather than failing locally.
     */
    private String encryptPassword(String psw){
        String encryptPsw = "";
        try {
            encryptPsw = new AESEncode().encrypt(psw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptPsw;
    }

    /**
     * 开启倒计时
     */
    private void startCountdown() {
        // Sends ticks 60 down to 1, one per second, then what 3. Each tick is sent before the
        // sleep, so 60 appears at once and the reset arrives about 60 seconds after the start. An
        // interrupt during a sleep ends the loop without sending what 3.
        countdownThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    int i = 60;
                    while (i > 0) {
                        handler.obtainMessage(2,i).sendToTarget();
                        i--;
                        Thread.sleep(1000L);
                    }
                    handler.obtainMessage(3).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        };
        countdownThread.start();
    }

    /**
     * 停止倒计时 重置显示
     */
    private void resetCodeButton() {
        // Clearing countdownThread lets the next successful code request start a new thread. The
        // label and enabled state are restored here on the handler's thread.
        if (countdownThread != null || countdownThread.isAlive()) {
            countdownThread.interrupt();
            countdownThread = null;
            codeButton.setText(MResource.getIdByName(activity, "string","get_phone_code"));
            codeButton.setEnabled(true);
        }
    }

    /**
     * Only the bind request shows the spinner, and only after all local validation has passed.
     */
    private void showProgress() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
        }
    }

    private void hideProgress() {
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * The cached values are read by the bind request. The constructor calls this right after
     * initDialog, before any click can be handled.
     */
    public void loadGameInfo() {
        gameId = UgameUtil.getInstance().GAME_ID;
        clientSecret = UgameUtil.getInstance().CLIENT_SECRET;
        uuid = getAndroidId(activity);
        LogUtil.d("GAME_ID:" + gameId);
    }

    /**
     * The views are looked up by name through MResource. If a name is missing from the chosen
     * layout, a lookup returns null and the setOnClickListener calls below fail.
     */
    public void initDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style","Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style","dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // requestWindowFeature has to run before setContentView, otherwise Android throws an
        // exception.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When isVer returns true, the layout without the "_ver" suffix is used.
        if (UgameUtil.getInstance().isVer(activity)) {
            dialog.setContentView(MResource.getIdByName(activity, "layout","dialog_bind_phone"));
        } else {
            dialog.setContentView(MResource.getIdByName(activity, "layout","dialog_bind_phone_ver"));
        }
        // Because the dialog cannot be cancelled, the back key and outside touches do not close
        // it; only btn_back or a successful bind dismisses it.
        dialog.setCancelable(false);

        progressWheel = (ProgressWheel) dialog.findViewById(MResource.getIdByName(activity, "id","progress_wheel"));
        bindButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_bind"));
        backButton = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_back"));
        usernameEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_username"));
        passwordEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_psw"));
        phoneEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_phone_num"));
        importCodeEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_import_code"));
        codeButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_get_code"));
        modifyPwLayout = (LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_motifyPw"));


        backButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        // Clicks on the password field reach onClick but return at once, so they do not fall into
        // any of the button branches.
        passwordEdit.setOnClickListener(this);
        codeButton.setOnClickListener(this);

        dialog.show();

    }

    @Override
    public void onClick(View view) {
        Toast toast;
        if(view.getId() == MResource.getIdByName(activity, "id","edt_psw")){
            return;
        }
        if(view.getId() == MResource.getIdByName(activity, "id","btn_get_code")){    //获取验证码
             phone = phoneEdit.getText().toString().trim();
            LogUtil.e("点击了获取验证码");
            // Only the length is checked here: any 11-character string passes. The stricter
            // isMoble check runs only when the user taps bind.
            if(phone.length() != 11 ){
                toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "hint_phone_format"), Toast.LENGTH_SHORT);
                toast.show();
            }else{
                Map<String, String> params = new HashMap<>();
                params.put("phone",phone);
                // The sign is computed from the phone number and a fixed key. The server is
                // expected to recompute it, so the two parameters must stay consistent.
                params.put("sign", MD5Utils.createSign(phone,"YOUR_PHONE_SIGN_KEY"));

                LogUtil.e("手机号码是"+phone);

                String url = UgameUtil.getInstance().PHONE_CODE;
                UcallBack myCallBack = new UcallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideProgress();
                        LogUtil.d("Reset error :" + e);
                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        LogUtil.i("url="+UgameUtil.getInstance().PHONE_CODE+params.toString());
                        // An empty body posts 203, which the handler shows as the default
                        // customer-service toast.
                        if (TextUtils.isEmpty(response)) {
                            hideProgress();
                            handler.sendEmptyMessage(203);
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("Status");
                            String code = jsonObject.getString("Code");
                            // The countdown starts only after the server confirms it sent the
                            // code. Any other Status/Code pair, or a parse failure, posts what 4
                            // and shows "code_get_fail".
                            if (("1".equals(status)) && ("100".equals(code))) {
                                startCountdown();

                            }else{
                                handler.obtainMessage(4).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.obtainMessage(4).sendToTarget();
                        }
                    }
                };
                UhttpUtil.post(url, params, myCallBack);
            }


        }else if(view.getId() == MResource.getIdByName(activity, "id","btn_bind")){   //绑定用户
            // Each field is trimmed before validation, so input made only of spaces counts as
            // empty.
            username = usernameEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            phone = phoneEdit.getText().toString().trim();
            importCode = importCodeEdit.getText().toString().trim();
            // The checks run in order: phone present, phone format (isMoble), then verification
            // code present. Each failure shows a toast and sends nothing.
            if (TextUtils.isEmpty(phone)) {
                toast = Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                boolean isMoble = UgameUtil.getInstance().isMoble(phone);
                if (!isMoble) {
                    toast = Toast.makeText(activity, "手机号码格式不对", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    if (TextUtils.isEmpty(importCode)) {
                        toast = Toast.makeText(activity, "请输入手机验证码", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Map<String, String> params = new HashMap<>();

                        String pwd = "";
                        // When both username and password are empty, this is a visitor bind: the
                        // device Uuid is sent, and Password and Username go as empty strings. If
                        // only one of them is filled in, the branch below rejects the input with
                        // content_can_not_be_empty.
                        if(username.isEmpty() && password.isEmpty()){
                            params.put("Uuid", uuid);
                            pwd = password;
                        }else{

                            if (UgameUtil.isNullOrEmpty(username) || UgameUtil.isNullOrEmpty(password) ) {
                                toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT);
                                toast.show();
                                return;
                            }

                            // Length bounds are inclusive. For example, "abc" (3 characters) and a
                            // 21-character name are rejected, while "abcd" passes.
                            if (username.length() < 4 || username.length() > 20) {
                                toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "unameinvalid"), Toast.LENGTH_SHORT);
                                toast.show();
                                return;
                            }
                            if (password.length() < 6 || password.length() > 12) {
                                toast = Toast.makeText(activity, MResource.getIdByName(activity, "string", "invalidpw"), Toast.LENGTH_SHORT);
                                toast.show();
                                return;
                            }
                            // Only a password that passes the 6-to-12 length check is encrypted. A
                            // 5-character password never reaches this line.
                            pwd = encryptPassword(password);

                        }

                        params.put("Password",pwd);

                        showProgress();

                        // The game id and client secret come from loadGameInfo. Username is always
                        // sent, even when it is empty in the visitor case.
                        params.put("Ugameid", gameId);
                        params.put("Ugamekey", clientSecret);
                        params.put("Username", username);
                        params.put("phone", phone);
                        params.put("code", importCode);

                        String url = UgameUtil.getInstance().BINDPHONE;
                        UcallBack myCallBack = new UcallBack() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                hideProgress();
                                LogUtil.d("Reset error :" + e);
                                Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {

                                LogUtil.i("url="+UgameUtil.getInstance().BINDPHONE+params.toString());
                                // handleResponse hides the spinner again in its own finally block,
                                // so this extra call only matters if the reply is later rejected
                                // before parsing.
                                hideProgress();
                                LogUtil.e("提交绑定信息后拿到了返回值");
                                handleResponse(response);

                            }
                        };
                        UhttpUtil.post(url, params, myCallBack);
                    }
                }
            }
        }else if(view.getId() == MResource.getIdByName(activity, "id","btn_back")){  //关闭Dialog
            // This button and a successful bind are the only ways the dialog closes. A countdown
            // that is still running keeps posting to the handler after dismissal.
            dialog.dismiss();
        }

    }

}
