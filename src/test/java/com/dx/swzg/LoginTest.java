/*
 * Robolectric tests of the app's login flow, each run against a new local SdkServer. They cover
 * SMS login from the first dialog through to the loaded game page, one-tap login with a saved
 * phone, switching between the two dialogs and back, the toast for each login answer, and the
 * checks on phone number and code. savePhoneAccount runs before start() because which dialog
 * appears first and what it shows depend on the saved phone.
 */
package com.dx.swzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.dalvarex.gp.utils.UgameUtil;
import com.pangu.swzg.R;
import com.tracking.sdk.event.TrackingEvents;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800000000";
    /**
     * The page the game loads after login, with the account id appended after sdkUid=; it is
     * u100000 in these tests.
     */
    private static final String GAME_URL = "http://127.0.0.1:8650/index.html?channel=jinzu&td_channelid=shjinzu_taptap&appId=2452&sdkUid=";
    private SdkServer server;

    @Before
    public void startServer() throws Exception {
        server = new SdkServer(SdkServer.PORT);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Makes PHONE an account on the server and the app's saved phone. */
    private void savePhoneAccount() throws Exception {
        // Posts straight to the server, not through the dialogs, so that PHONE has an account
        // before the activity starts.
        Screen.post("/phone/code", "phone", PHONE);
        Screen.post("/phone/codeLogin", "phone", PHONE, "code", server.codeSentTo(PHONE));
        // Writes the same file and key that the app stores after an SMS login, as
        // smsLoginLoadsGameWithToken checks; commit writes it at once, before start() reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE)
                .edit().putString("phone", PHONE).commit();
    }

    @Test
    public void smsLoginLoadsGameWithToken() {
        MainActivity activity = start();
        Dialog sms = Screen.top();
        Screen.type(sms, "edt_phone_num", PHONE);
        Screen.tap(sms, "btn_get_code");
        Screen.idleUntil(() -> server.codeSentTo(PHONE) != null);
        // Waits for the countdown label on the code button, which appears only after the code
        // request has gone through.
        Screen.idleUntil(() -> ((TextView) Screen.view(sms, "btn_get_code")).getText().toString().endsWith("秒"));

        Screen.type(sms, "edt_import_code", server.codeSentTo(PHONE));
        Screen.tap(sms, "btn_commit");
        Screen.idleUntil(() -> Screen.loadedUrl(activity) != null);

        assertEquals(GAME_URL + "u100000", Screen.loadedUrl(activity));
        assertFalse(sms.isShowing());
        assertEquals(activity.getString(R.string.login_success), Screen.toast());
        // The last tracked event is a registration, because this phone had no account before.
        assertEquals("register:u100000", TrackingEvents.recorded.get(TrackingEvents.recorded.size() - 1));
        assertEquals(PHONE, activity.getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE).getString("phone", null));
        DialogFragment splash = (DialogFragment) activity.getFragmentManager().findFragmentByTag("df");
        assertTrue(splash.getDialog().isShowing());
        // Advances the main looper clock by 4 seconds; after that, the splash must no longer be
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Passes whether the fragment has dropped its dialog or only hidden it.
        assertFalse(splash.getShowsDialog() && splash.getDialog() != null && splash.getDialog().isShowing());
    }

    @Test
    public void savedPhoneLogsInWithOneTap() throws Exception {
        savePhoneAccount();
        MainActivity activity = start();
        Dialog phone = Screen.top();
        // The saved phone fills the field in advance, so one tap on commit is the whole login.
        assertEquals(PHONE, ((TextView) Screen.view(phone, "edt_phone_num")).getText().toString());

        Screen.tap(phone, "btn_commit");
        Screen.idleUntil(() -> Screen.loadedUrl(activity) != null);

        assertEquals(GAME_URL + "u100000", Screen.loadedUrl(activity));
        // The event is login rather than register, because savePhoneAccount had already created
        // the account.
        assertEquals("login:u100000", TrackingEvents.recorded.get(TrackingEvents.recorded.size() - 1));
    }

    @Test
    public void smsSwitchAndBackShowLoginAgain() throws Exception {
        savePhoneAccount();
        start();
        Dialog phone = Screen.top();
        Screen.tap(phone, "btn_sms_login");
        Dialog sms = Screen.top();
        assertFalse(phone.isShowing());
        assertNotNull(Screen.view(sms, "btn_get_code"));

        Screen.tap(sms, "btn_back");

        assertFalse(sms.isShowing());
        // Back from SMS shows a new phone-login dialog, not the old one.
        assertNotSame(sms, Screen.top());
        assertTrue(Screen.top().isShowing());
        assertNotNull(Screen.view(Screen.top(), "btn_sms_login"));
    }

    @Test
    public void phoneLoginAnswersGiveTheirToasts() throws Exception {
        savePhoneAccount();
        // The real server is stopped once the account exists; only the phone-login address is then
        // pointed at the mock.
        server.stop();
        MockWebServer mock = new MockWebServer();
        MainActivity activity = start();
        Dialog phone = Screen.top();
        UgameUtil.getInstance().PHONE_LOGIN = mock.url("/phone/login").toString();
        String[][] cases = {
                {"{\"Status\":\"0\",\"Code\":\"111\"}", activity.getString(R.string.hint_phone_code_login)},
                {"{\"Status\":\"0\",\"Code\":\"110\"}", activity.getString(R.string.incorrectpw)},
                {"{\"Status\":\"0\",\"Code\":\"153\"}", activity.getString(R.string.vistorhadbind)},
                {"{\"Status\":\"0\",\"Code\":\"999\"}", activity.getString(R.string.contactcustomservice)},
                {"", activity.getString(R.string.contactcustomservice)},
        };
        for (String[] c : cases) {
            mock.enqueue(new MockResponse().setBody(c[0]));
            assertEquals(c[0], c[1], Screen.toastAfter(() -> Screen.tap(phone, "btn_commit")));
        }
        // With the mock shut down, the request fails at the network level and the network-error
        // toast is expected.
        mock.shutdown();
        assertEquals(activity.getString(R.string.network_error), Screen.toastAfter(() -> Screen.tap(phone, "btn_commit")));
        // None of these answers closes the phone dialog.
        assertTrue(phone.isShowing());
    }

    @Test
    public void smsLoginChecksPhoneAndAnswers() {
        MainActivity activity = start();
        Dialog sms = Screen.top();
        Screen.type(sms, "edt_phone_num", "1380000");
        assertEquals(activity.getString(R.string.hint_phone_format), Screen.toastAfter(() -> Screen.tap(sms, "btn_get_code")));

        Screen.type(sms, "edt_phone_num", PHONE);
        Screen.type(sms, "edt_import_code", "000000");
        // The server never sent 000000, so the login is refused and the general contact message is
        // shown.
        assertEquals(activity.getString(R.string.contactcustomservice), Screen.toastAfter(() -> Screen.tap(sms, "btn_commit")));

        Screen.type(sms, "edt_phone_num", "1380000000a");
        // A letter in an otherwise full-length number gives the code-failure toast, not the format
        // toast that the 7-digit number gave.
        assertEquals(activity.getString(R.string.code_get_fail), Screen.toastAfter(() -> Screen.tap(sms, "btn_get_code")));
        assertTrue(sms.isShowing());
    }
}
