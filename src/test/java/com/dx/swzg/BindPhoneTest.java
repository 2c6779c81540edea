/*
 * Robolectric tests for the bind-phone dialog, each run against a local SdkServer that is started
 * before the test and stopped after it. Setup opens the main activity, fixes the device id and
 * shows a BindPhoneDialog; Screen.top then returns that dialog, and each test drives it by view
 * names. The tests cover a bind with a code the server sent, the input checks that stop a bind,
 * the server's error codes, the exact form fields sent for device and account binds, and the back
 * button.
 */
package com.dx.swzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;

import com.dalvarex.gp.ui.BindPhoneDialog;
import com.dalvarex.gp.utils.AESEncode;
import com.dalvarex.gp.utils.UgameUtil;
import com.pangu.swzg.R;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    private static final String PHONE = "13900000000";
    private SdkServer server;
    private MainActivity activity;
    private Dialog bind;

    @Before
    public void openBindDialog() throws Exception {
        server = new SdkServer(SdkServer.PORT);
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the device bind's Uuid field a known value, which serverAnswersAndWhatIsSent
        // matches exactly.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        new BindPhoneDialog(activity);
        bind = Screen.top();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Types all four fields, taps bind and returns the toast raised by that tap; an empty username
     * and password make a device bind, while filled ones make an account bind, as the form checks
     * below show.
     */
    private String bindToast(String username, String password, String phone, String code) {
        Screen.type(bind, "edt_username", username);
        Screen.type(bind, "edt_psw", password);
        Screen.type(bind, "edt_phone_num", phone);
        Screen.type(bind, "edt_import_code", code);
        return Screen.toastAfter(() -> Screen.tap(bind, "btn_bind"));
    }

    @Test
    public void deviceBindWithServerCodeSucceeds() {
        Screen.type(bind, "edt_phone_num", PHONE);
        Screen.tap(bind, "btn_get_code");
        // The code request is asynchronous, so the test waits until the server has recorded a code
        // for this phone before reading it.
        Screen.idleUntil(() -> server.codeSentTo(PHONE) != null);

        assertEquals(activity.getString(R.string.bindsucess), bindToast("", "", PHONE, server.codeSentTo(PHONE)));
        assertFalse(bind.isShowing());
    }

    @Test
    public void inputChecksStopTheBind() {
        Screen.type(bind, "edt_phone_num", "1390000");
        assertEquals(activity.getString(R.string.hint_phone_format), Screen.toastAfter(() -> Screen.tap(bind, "btn_get_code")));
        // Each case breaks one rule: empty phone, an 11-digit number starting 12, empty code, a
        // username without a password, a 3-letter username, then passwords of 5 and 13 characters.
        assertEquals("请输入手机号码", bindToast("", "", "", "1234"));
        assertEquals("手机号码格式不对", bindToast("", "", "12900000000", "1234"));
        assertEquals("请输入手机验证码", bindToast("", "", PHONE, ""));
        assertEquals(activity.getString(R.string.content_can_not_be_empty), bindToast("player", "", PHONE, "1234"));
        assertEquals(activity.getString(R.string.unameinvalid), bindToast("abc", "secret1", PHONE, "1234"));
        assertEquals(activity.getString(R.string.invalidpw), bindToast("abcd", "12345", PHONE, "1234"));
        assertEquals(activity.getString(R.string.invalidpw), bindToast("abcd", "1234567890123", PHONE, "1234"));
        // None of the rejected inputs closes the dialog.
        assertTrue(bind.isShowing());
    }

    @Test
    public void serverAnswersAndWhatIsSent() throws Exception {
        MockWebServer mock = new MockWebServer();
        // Points only the bind endpoint at a mock that answers with whatever is queued.
        UgameUtil.getInstance().BINDPHONE = mock.url("/phone/bind").toString();
        String[][] cases = {
                {"168", "手机格式不正确"},
                {"170", "您输入的验证码不正确"},
                {"171", "验证码失效"},
                {"175", activity.getString(R.string.has_bind_phone)},
                {"104", activity.getString(R.string.exsituname)},
        };
        for (String[] c : cases) {
            // Each answer is queued just before its tap, so the n-th request gets the n-th code.
            mock.enqueue(new MockResponse().setBody("{\"Status\":\"0\",\"Code\":\"" + c[0] + "\"}"));
            assertEquals(c[0], c[1], bindToast("", "", PHONE, "1234"));
        }
        // Requests come out in order, so this is the first device-bind form. Wrapping it in & lets
        // each field be matched whole, e.g. &Password=& means an empty password.
        String deviceForm = "&" + mock.takeRequest().getBody().readUtf8() + "&";
        assertTrue(deviceForm, deviceForm.contains("&Uuid=a1b2c3d4&"));
        assertTrue(deviceForm, deviceForm.contains("&Password=&"));

        // Takes the remaining four error-case requests, so the next takeRequest returns the
        // account bind.
        for (int i = 1; i < cases.length; i++) {
            mock.takeRequest();
        }
        mock.enqueue(new MockResponse().setBody("{\"Status\":\"1\",\"Code\":\"100\"}"));
        assertEquals(activity.getString(R.string.bindsucess), bindToast("abcd", "secret1", PHONE, "1234"));
        // Decodes the form because the Base64 password may contain characters such as +, / or =
        // that form encoding escapes.
        String accountForm = URLDecoder.decode(mock.takeRequest().getBody().readUtf8(), StandardCharsets.UTF_8.name());
        assertTrue(accountForm, accountForm.contains("Username=abcd"));
        // The account bind sends the password encrypted with AESEncode, and it carries no device
        // id.
        assertTrue(accountForm, accountForm.contains("Password=" + new AESEncode().encrypt("secret1")));
        assertFalse(accountForm, accountForm.contains("Uuid"));
        mock.shutdown();
    }

    @Test
    public void backClosesTheDialog() {
        Screen.tap(bind, "btn_back");
        assertFalse(bind.isShowing());
    }
}
