/*
 * Runs the app by hand: it starts the local SDK server on its fixed port, brings MainActivity up
 * under Robolectric and prints the screen. It then reads one command per line, applies it to the
 * topmost dialog or to the activity, pauses, and prints the screen again. The server is stopped in
 * the finally block, whether input ends, "quit" is read or reading fails.
 */
package com.dx.swzg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * Starts the program: the SDK server stand-in, then MainActivity under Robolectric. It prints
 * what the screen shows, then takes commands from the terminal (or the file named by
 * -Dapp.input): "type ID TEXT", "tap ID", "back", "wait SECONDS", "quit".
 * IDs are the app's view ids, or android's (button1, button2 on the exit dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws IOException {
        SdkServer server = new SdkServer(SdkServer.PORT);
        server.start();
        // setup() takes the activity through create, start and resume, so its views and dialogs
        // exist before the first show.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity);
        // Input defaults to /dev/tty so that commands come from the terminal even when the
        // runner's stdin is not one; failing to open the file lands in the catch below.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(System.getProperty("app.input", "/dev/tty")), StandardCharsets.UTF_8))) {
            System.out.println("commands: type ID TEXT | tap ID | back | wait SECONDS | quit");
            String line;
            // The loop ends at end of input or at a line that trims to "quit", e.g. "  quit ".
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                // The limit of 3 keeps spaces inside the typed text: "type edit_phone 138 0000"
                // gives ["type", "edit_phone", "138 0000"].
                String[] words = line.trim().split("\\s+", 3);
                // The target is taken before the command runs, so type and tap act on whichever
                // dialog is on top now.
                Dialog top = Screen.top();
                switch (words[0]) {
                    // With no text given, "type ID" clears the field.
                    case "type": Screen.type(top, words[1], words.length > 2 ? words[2] : ""); break;
                    case "tap": Screen.tap(top, words[1]); break;
                    case "back": activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); break;
                    // This advances the main looper's clock and runs any delayed task that falls
                    // due within it; for example, "wait 3" runs what was posted up to 3 seconds
                    // ahead.
                    case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1]))); break;
                    // continue skips the pause and the redraw for commands it does not know.
                    default: System.out.println("unknown command: " + line); continue;
                }
                try {
                    Thread.sleep(500); // lets the server's answer arrive
                } catch (InterruptedException e) {
                    // An interrupt ends the loop, and finally still stops the server.
                    break;
                }
                show(activity);
            }
        } catch (IOException e) {
            System.out.println("no terminal to read commands from: " + e.getMessage());
        } finally {
            server.stop();
        }
    }

    /**
     * It idles the main looper first, so posted UI work is applied before the state is read.
     */
    private static void show(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment splash = (DialogFragment) activity.getFragmentManager().findFragmentByTag("df");
        System.out.println("===== screen =====");
        System.out.println("WebView url: " + Screen.loadedUrl(activity));
        // The fragment or its dialog may be gone, so both are null-checked before isShowing.
        System.out.println("splash (pop): " + (splash != null && splash.getDialog() != null && splash.getDialog().isShowing() ? "showing" : "hidden"));
        Dialog top = Screen.top();
        // Screen.top can return a dismissed dialog or null, so it is printed only while it shows.
        if (top != null && top.isShowing()) {
            System.out.print("dialog on top:\n" + Screen.describe(top.getWindow().getDecorView()));
        }
        System.out.println("last toast: " + Screen.toast());
        System.out.println("==================");
    }
}
