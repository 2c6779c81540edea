/*
 * Drives GameSdkPlugin the way the page's cordova.js would, against a local SdkServer. Setup reads
 * the CordovaBridge out of the engine of the web view with id 100 by reflection, then sends
 * gap_init to get the secret that every later exec and poll passes back. exec returns only what is
 * sent back at once; later replies arrive through poll, so tests keep appending polled output
 * until the action's callback id appears. Other results are checked through log lines captured by
 * ShadowLog.
 */
package com.dx.swzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/** Calls GameSdkPlugin as the web game's cordova.js does, through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * A role report as the page sends it, passed to the bridge as JSON text; its roleLevel and
     * serverId feed the server's function check.
     */
    private static final String ROLE = "{\"roleName\":\"勇士\",\"roleId\":\"r1\",\"roleLevel\":\"10\",\"serverId\":\"s1\","
            + "\"serverName\":\"一区\",\"roleVip\":\"2\",\"eventType\":\"1\"}";
    /**
     * An order with every field filled; the missing-field test sends only productId.
     */
    private static final String ORDER = "{\"productId\":\"p1\",\"nPrice\":\"600\",\"productName\":\"元宝\",\"productDesc\":\"60元宝\","
            + "\"orderId\":\"o1\",\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"勇士\",\"roleLevel\":\"10\",\"ext\":\"e1\"}";
    private SdkServer server;
    private MainActivity activity;
    private CordovaBridge bridge;
    private int secret;

    @Before
    public void startGamePage() throws Exception {
        server = new SdkServer(SdkServer.PORT);
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemWebViewEngine engine = (SystemWebViewEngine) ((SystemWebView) activity.findViewById(100)).getCordovaWebView().getEngine();
        // The engine keeps its bridge in a private field, so reflection is the only way to reach
        // it.
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        bridge = (CordovaBridge) field.get(engine);
        secret = Integer.parseInt(bridge.promptOnJsPrompt("http://127.0.0.1:8650", "", "gap_init:0"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sends an action; returns what the web side is sent back at once. */
    private String exec(String action, String json) throws Exception {
        // Uses cb-<action> as the callback id, which tests then look for in polled output to know
        // the reply has arrived.
        return bridge.jsExec(secret, "GameSdkPlugin", action, "cb-" + action, new JSONArray().put(json).toString());
    }

    /** Polls for what the native side has sent since, as cordova.js does. */
    private String poll() {
        // Returns messages queued since the last poll, so callers append each result rather than
        // keep only the latest one.
        return bridge.promptOnJsPrompt("http://127.0.0.1:8650", "0", "gap_poll:" + secret);
    }

    private static long logged(String text) {
        // Counts matching log lines over the whole test, so a second matching line raises the
        // count to 2.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    @Test
    public void loginRepliesFinish() throws Exception {
        assertTrue(exec("login", "{}").contains("finish"));
    }

    @Test
    public void roleReportsHandBackTheServerFlags() throws Exception {
        String flags = "fbflag===0,rateFlag===0,paymentflag===1";
        exec("commitRoleInfo", ROLE);
        // Each role report leads to one logged flags line, so the count must reach 1 after
        // commitRoleInfo and 2 after enterGame.
        Screen.idleUntil(() -> logged(flags) == 1);
        exec("enterGame", ROLE);
        Screen.idleUntil(() -> logged(flags) == 2);
    }

    @Test
    public void payRepliesOnlyWhenPaid() throws Exception {
        exec("pay", ORDER);
        // Waits for the logged unpaid answer, which contains 180; until the server reports paid,
        // no succCode may reach the page.
        Screen.idleUntil(() -> logged("180") > 0);
        assertFalse(poll().contains("succCode"));

        server.answerPaid(true);
        // Both actions go through payment, and each must reply with succCode 0 once
        // answerPaid(true) is set.
        for (String action : new String[] {"pay", "getGameYuanBao"}) {
            StringBuilder sent = new StringBuilder().append(exec(action, ORDER));
            Screen.idleUntil(() -> sent.append(poll()).toString().contains("cb-" + action));
            assertTrue(sent.toString(), sent.toString().contains("{\"succCode\":\"0\"}"));
        }
    }

    @Test
    public void payWithAFieldMissingRepliesAnError() throws Exception {
        StringBuilder sent = new StringBuilder().append(exec("pay", "{\"productId\":\"p1\"}"));
        Screen.idleUntil(() -> sent.append(poll()).toString().contains("cb-pay"));
        // The error reply names a missing field, here nPrice.
        assertTrue(sent.toString(), sent.toString().contains("nPrice"));
    }

    @Test
    public void logoutShowsLoginAgain() throws Exception {
        // The login dialog shown at start-up; after logout, a different dialog must be on top and
        // showing.
        Dialog login = Screen.top();
        exec("logout", "{}");
        Screen.idleUntil(() -> Screen.top() != login);
        assertNotSame(login, Screen.top());
        assertTrue(Screen.top().isShowing());
    }

    @Test
    public void backKeyAsksBeforeExitAndSplashIgnoresIt() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        Dialog splash = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("df")).getDialog();
        // A true result means the splash consumed back and stayed open.
        assertTrue(splash.dispatchKeyEvent(back));
        assertTrue(splash.isShowing());

        // Back on the activity raises an exit confirmation, and its negative button dismisses it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("不", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.idleUntil(() -> !exit.isShowing());
    }
}
