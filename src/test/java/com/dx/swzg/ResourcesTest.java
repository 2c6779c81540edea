/*
 * Robolectric tests of the resource helpers. The web view's client must serve files listed as
 * in-app from the APK's assets and leave all other files to the network. Asset JSON must map onto
 * a class, and memory figures must be readable.
 */
package com.dx.swzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dx.resources.utils.AssetsUtils;
import com.dx.resources.utils.CordovaUtils;
import com.dx.resources.utils.SystemMemory;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private static final String PAGE = "http://127.0.0.1:8650";

    /**
     * Holds only the two fields the test checks; roleLevel is an int, so the level is read as the
     * number 10.
     */
    static class Role {
        String roleName;
        int roleLevel;
    }

    @Test
    public void webViewGetsInAppFilesFromAssets() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loads the in-app list before any request is intercepted; only a.js is expected to be on
        // it.
        CordovaUtils.getInstance().getAssetsResJson2Map(activity, "testInApp.json");
        WebView webView = activity.findViewById(100);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        WebResourceResponse inApp = client.shouldInterceptRequest(webView, PAGE + "/js/a.js");
        assertEquals("var inApp = true;\n", new String(inApp.getData().readAllBytes(), StandardCharsets.UTF_8));
        for (String notInApp : new String[] {"/js/b.js", "/js/c.js", "/js/d.js"}) {
            // Null tells the WebView to load the file itself instead of using a response from the
            // client.
            assertNull(notInApp, client.shouldInterceptRequest(webView, PAGE + notInApp));
        }
    }

    @Test
    public void assetsAndMemoryAreRead() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Role role = AssetsUtils.getJsonObject("role.json", activity, Role.class);
        assertEquals("勇士", role.roleName);
        assertEquals(10, role.roleLevel);
        // Reading role.json again after closeAssets must still work.
        AssetsUtils.getInstance(activity).closeAssets();
        assertEquals("勇士", AssetsUtils.getJsonObject("role.json", activity, Role.class).roleName);
        // A total that starts with 0 would mean the memory size was not read.
        assertFalse(SystemMemory.getTotalMemory(activity).startsWith("0"));
    }
}
