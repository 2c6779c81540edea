/*
 * Checks the activity right after it is created, started and resumed. The view with id 100 must
 * exist, the window must be portrait and fullscreen, and the dialog of the fragment tagged "df"
 * must be showing. The topmost showing dialog must contain a view named btn_get_code.
 */
package com.dx.swzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSplashThenSmsLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(100));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // FLAG_FULLSCREEN is tested as a single bit of the window's flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        DialogFragment splash = (DialogFragment) activity.getFragmentManager().findFragmentByTag("df");
        assertTrue(splash.getDialog().isShowing());
        // The "df" dialog and the topmost dialog are checked separately, so both must be showing.
        assertTrue(Screen.top().isShowing());
        assertNotNull(Screen.view(Screen.top(), "btn_get_code"));
    }
}
