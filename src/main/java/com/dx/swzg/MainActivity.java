/*
 * Hosts the Cordova web game and links it to the UgameSDK account and payment calls. onCreate
 * builds the WebView, serves local files in place of matching web requests, shows a splash dialog,
 * and then starts an SDK login. A successful login loads the launch URL with the account token
 * appended and hides the splash four seconds later. Role data sent from the web page is kept in
 * static fields and passed, with the login token, to checkFailBill. Payment requests from the
 * plugin are read on the UI thread and answered through their Cordova callback once the SDK
 * reports success or error.
 */
package com.dx.swzg;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dalvarex.gp.UgameSDK;
import com.dalvarex.gp.listener.IFuntionCheck;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.listener.PayListener;
import com.dx.resources.utils.CordovaUtils;

import java.io.InputStream;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements View.OnClickListener {
    private static String Tag = MainActivity.class.getSimpleName();
	/**
	 * Holds the token from the last successful login and stays empty until then. The role fields
	 * below are static, so values from one commitRoleInfo call stay until the next call overwrites
	 * them.
	 */
	private static String sdkUid = "";
    private static String roleName ="";
    private static String roleId = "";
    private static String roleLevel = "";
    private static String serverId = "";
    private static String serverName ="";
    private static String roleVip ="";
    private static String eventType = "";
    private static String roleBalence = "";

    private SplashDialogFragment splashDialog;
    private FragmentTransaction ft;

    /**
     * Set by both commitRoleInfo and pay, so it holds whichever callback came last. The payment
     * listener answers the local callback instead.
     */
    public CallbackContext payCallback;
    /**
     * Created along with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init creates appView, which the engine lookup below needs.
        super.init();
        // Reads resInApp.json from the assets before the client below starts looking up URLs with
        // the same helper.
        CordovaUtils.getInstance().getAssetsResJson2Map(this, "resInApp.json");
        SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
        ((SystemWebView) engine.getView()).setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A non-null stream means the helper has a local copy for this URL. Its MIME type
                // comes from the URL's file extension, so a URL ending in .png gives image/png.
                // Otherwise normal WebView loading continues.
                InputStream inApp = CordovaUtils.getInstance().getWebResourceResponseISByUrl(MainActivity.this, url);
                if (inApp != null) {
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    return new WebResourceResponse(type, "UTF-8", inApp);
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        if (getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The SDK is initialised before login calls UgameSDK.getInstance(), and the splash is
        // shown before login so it covers the page load.
        initSdk();
        initSplashWindow();
        sdkLogin();
    }

    public void initSdk() {
    	
        UgameSDK.sdkInitialize(this);
    }

    /**
     * Asks for confirmation. The negative button only closes the dialog; the positive one ends the
     * process with System.exit(0).
     */
    private void exitApp() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("您要退出游戏吗？");
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "不",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "是的",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        System.exit(0);
                    }
                });
        alertDialog.show();
    }
    @Override
    public void onClick(View v) {

    }

    /**
     * Posts the login with zero delay, so it runs on a later pass of the main looper rather than
     * inside the caller. A failure or an empty token calls sdkLogin again, so login repeats until
     * a non-empty token arrives.
     */
    public void sdkLogin() {
        Log.i(TAG, "sdklogin");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UgameSDK.getInstance().login(MainActivity.this, new OnLoginListener() {
                    @Override
                    public void onLoginSuccessful(String accountToken) {
                        sdkUid = accountToken;
                        if (TextUtils.isEmpty(sdkUid)) {
                            sdkLogin();
                            return;
                        }
                        String urlStr = launchUrl + "?channel=jinzu&td_channelid=shjinzu_taptap&appId=2452&sdkUid=" + sdkUid;
                        Log.d(Tag, urlStr);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                loadUrl(urlStr);
                            }
                        });
                        // The splash stays for four seconds after the game URL starts loading. A
                        // later login schedules another hide, which skips the dismiss once the
                        // fragment has left the activity.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideSplashWindow();
                            }
                        }, 4000);
                    }

                    @Override
                    public void onLoginFailed(String reason) {
                        Log.e(Tag, "login fail = " + reason);
                        sdkLogin();
                    }
                });
            }
        }, 0);
    }

    /**
     * Keeps the stored role data and sdkUid. A new successful login overwrites sdkUid and reloads
     * the game URL with it.
     */
    public void Logout() {
        runOnUiThread(new Runnable() {
            public void run() {
                sdkLogin();
            }
        });
    }

    //启动图控制
    private void initSplashWindow(){
        // Shows the splash with a fade transition under the tag "df". The instance is kept so
        // hideSplashWindow can dismiss it.
        splashDialog = new SplashDialogFragment();
        ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        splashDialog.show(ft, "df");
    }
    private void hideSplashWindow(){
        if(splashDialog != null) {
            splashDialog.dismissDialog();
        }
    }

    public void commitRoleInfo(JSONObject json,CallbackContext callbackContext){

        payCallback = callbackContext;
        try {
            // A missing key raises a JSONException that stops the reading there. Fields read
            // earlier hold the new values, and the rest keep the values from the previous call.
            roleName = json.get("roleName").toString();
            roleId = json.get("roleId").toString();
            roleLevel = json.get("roleLevel").toString();
            serverId = json.get("serverId").toString();
            serverName = json.get("serverName").toString();
            roleVip = json.get("roleVip").toString();
            roleBalence = json.get("roleVip").toString();

            eventType = json.get("eventType").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // roleLevel and roleVip must be integer text, such as "35". Anything else, including the
        // empty initial value, throws NumberFormatException out of this method before
        // checkFailBill runs.
        int level = Integer.parseInt(roleLevel);
        int vipLevel = Integer.parseInt(roleVip);
        int vipLevels = Integer.parseInt(roleBalence);
        if (("0".equals(eventType))||("1".equals(eventType))||("2".equals(eventType))){

        }else if("5".equals(eventType)){

        }
        // Sends serverId, roleLevel as text, sdkUid and an empty string. The three flags returned
        // to the callback are only logged.
        UgameSDK.getInstance().checkFailBill(this, serverId, roleLevel, sdkUid, "", new IFuntionCheck() {
            @Override
            public void checkFunctionOpen(String fbflag, String rateFlag, String paymentflag) {
                Log.e(TAG,"fbflag===" + fbflag +",rateFlag===" + rateFlag + ",paymentflag===" + paymentflag);
            }
        });
    }



    /**
     * Formats the current time to whole seconds and parses it back, so the result is epoch seconds
     * as text. A moment 750 ms past a whole second loses those 750 ms.
     */
    private String getTime(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String dates = df.format(new Date());

        long timestamp=0;
        try {
            // A parse failure leaves timestamp at 0, so "0" is returned.
            timestamp=df.parse(dates).getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf( timestamp);
    }

    public void enterGame(JSONObject json, CallbackContext callbackContext){
        // Entering the game reuses commitRoleInfo, so the same keys and integer rules apply.
        commitRoleInfo(json, callbackContext);
    }

    public void pay(final JSONObject args, final CallbackContext callbackContext) {
        Log.d(TAG, args.toString());
        payCallback = callbackContext;

        // The keys are read inside the posted runnable. A missing key is therefore reported to the
        // web side from the UI thread, after pay has already returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String productId = "";
                String nPrice = "";
                String productName = "";
                String productDesc = "";
                String orderId = "";
                // These locals shadow the static role fields, so a payment never changes the
                // values stored by commitRoleInfo.
                String serverId = "";
                String serverName = "";
                String roleId = "";
                String roleName = "";
                String roleLevel = "";
                String ext = "";

                // A missing key throws on that line. The web side then gets the error and no order
                // is made.
                try {
                    productId = args.get("productId").toString();
                    nPrice = args.get("nPrice").toString();
                    productName = args.get("productName").toString();
                    productDesc = args.get("productDesc").toString();
                    orderId = args.get("orderId").toString();
                    serverId = args.get("serverId").toString();
                    serverName = args.get("serverName").toString();
                    roleId = args.get("roleId").toString();
                    roleName = args.get("roleName").toString();
                    roleLevel = args.get("roleLevel").toString();
                    ext = args.get("ext").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callbackContext != null) {
                        callbackContext.error(e.getMessage());
                    }
                    return;
                }
                // nPrice must be integer text. Integer division drops the remainder, so "650"
                // gives "6". Non-integer text throws NumberFormatException on the UI thread.
                String jxb = String.valueOf(Integer.parseInt(nPrice)/100);

                // The success handler replies with {"succCode":"0"}; the error handler replies with
                // the error.
                UgameSDK.getInstance().goMorepay(MainActivity.this, productId, serverId, orderId, ext, new PayListener() {
                    @Override
                    public void success(String ext) {
                        // This ext is the value the SDK passes back to the listener, not the local
                        // read from args.
                        Log.e("支付成功",ext);
                        if (callbackContext != null) {
                            Log.d(TAG, "payCallback");
                            JSONObject jobj = new JSONObject();
                            try {
                                jobj.put("succCode", "0");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callbackContext.success(jobj);
                        }
                    }

                    @Override
                    public void error(String error) {
                        Log.e("支付失败",error);
                        if (callbackContext != null) {
                            callbackContext.error(error);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The SDK is told to clean up after Cordova's own teardown.
        UgameSDK.getInstance().onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the exit dialog. super.onKeyDown is not called for any key, and false is
        // returned for all of them.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                break;
            default:
                break;
        }

        return false;
    }
}
