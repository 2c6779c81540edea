/*
 * Acts on and inspects the running app through Robolectric's shadows. It finds the topmost showing
 * dialog, looks up its views by id name, types into them and taps them, reads toasts and the
 * WebView's last URL, posts forms to the local SDK server, and renders a view tree as text. Server
 * answers come on other threads, so waiting on them goes through idleUntil, which keeps running
 * the main looper until a condition holds or ten seconds pass.
 */
package com.dx.swzg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.engine.SystemWebView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * Drives the app's screens as a player would, for the tests and for RunApp.
 */
public final class Screen {
    /**
     * The class holds static helpers only and is never instantiated.
     */
    private Screen() {
    }

    /** Runs the main looper until done holds (network answers arrive from other threads). */
    public static void idleUntil(BooleanSupplier done) {
        // The deadline is ten seconds of wall-clock time from the call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs the main-thread tasks posted since the last one, such as those from
            // network callbacks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives other threads time to post, instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The dialog shown last of those still showing. */
    public static Dialog top() {
        // The list is in the order the dialogs were shown, so scanning from the end finds the
        // newest one still showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        // When none is showing, this falls back to the latest dialog, which may be dismissed or
        // null.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The name is resolved in the app's package first; getIdentifier returns 0 when it is absent,
     * so the android package is tried next ("button1" finds android.R.id.button1). The result is
     * null if the dialog has no such view.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String id) {
        int appId = dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName());
        return (T) dialog.findViewById(appId != 0 ? appId : dialog.getContext().getResources().getIdentifier(id, "id", "android"));
    }

    /**
     * The view must be a TextView; the text is set directly, with no key events.
     */
    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static void tap(Dialog dialog, String id) {
        // performClick runs the listener at once, and the idle then runs whatever it posted.
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Does the action and returns the toast that it leads to. */
    public static String toastAfter(Runnable action) {
        // Counting toasts, rather than comparing text, still detects a new toast whose text
        // matches the previous one.
        int before = ShadowToast.shownToastCount();
        action.run();
        idleUntil(() -> ShadowToast.shownToastCount() > before);
        return toast();
    }

    /** Posts a form to the SDK server stand-in, as the SDK would. */
    public static String post(String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // The form holds name, value pairs in turn and so needs an even length: ("phone",
        // "13800000000") sends phone=13800000000.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + SdkServer.PORT + path).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    public static String loadedUrl(MainActivity activity) {
        // The view with id 100 is read as the SystemWebView; the result is null if no URL was
        // loaded.
        return shadowOf((SystemWebView) activity.findViewById(100)).getLastLoadedUrl();
    }

    /** What a view tree shows: each view with an id, and its text. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are named, e.g. Button #btn_get_code "…"; each level down is indented
        // two more spaces.
        String name = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
        out.append(indent).append(view.getClass().getSimpleName()).append(name);
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static String idName(View view) {
        try {
            // For an id with no resource entry, such as 100, getResourceEntryName throws, and the
            // number is shown instead: " #100".
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return " #" + view.getId();
        }
    }
}
