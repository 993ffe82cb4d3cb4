/*
 * Drives MainActivity in Robolectric to its settings screen and checks two things: that each
 * toggle is kept in the "MyPrefs" preferences and shown again, and that the share and feedback
 * entries start chooser intents. Both tests use openSettings to reach the screen and read views
 * straight from the activity.
 */
package com.jalmetec.scanner.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;

import com.jalmetec.scanner.MainActivity;
import com.jalmetec.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Parallel to KEYS: index i pairs a switch with its preference key, so both arrays must keep
     * the same order and length.
     */
    private static final int[] SWITCHES = {R.id.switch_open_web, R.id.switch_play_sound, R.id.switch_vibrate,
            R.id.switch_camera_option, R.id.switch_copy_clipboard, R.id.switch_invert_scan, R.id.switch_auto_focus};
    private static final String[] KEYS = {"SwitchAutoOpenWeb", "SwitchPlaySound", "SwitchVibrate", "SwitchCamera",
            "SwitchCopyToClipBoard", "SwitchInvertScan", "SwitchAutoFocus"};

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Clicking the scan tab first makes each call a return to settings, which later passes rely on
     * to redisplay the switches; idling the main looper runs posted work before views are looked
     * up.
     */
    private void openSettings() {
        activity.findViewById(R.id.tab_scan).performClick();
        activity.findViewById(R.id.tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesAreKeptAndShownAgain() {
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The first pass expects each switch off and its key present after the click; the second
        // expects it on and its key gone after the click.
        for (boolean on : new boolean[]{true, false}) {
            openSettings();
            for (int i = 0; i < SWITCHES.length; i++) {
                Switch setting = activity.findViewById(SWITCHES[i]);
                assertEquals(!on, setting.isChecked());
                setting.performClick();
                assertEquals(on, prefs.contains(KEYS[i]));
            }
        }
        // Shown again after both passes, every switch must read off.
        openSettings();
        for (int id : SWITCHES) {
            assertFalse(((Switch) activity.findViewById(id)).isChecked());
        }
    }

    @Test
    public void shareAndFeedbackOpenChoosers() {
        openSettings();
        activity.findViewById(R.id.tv_setting_share).performClick();
        // This takes the next started intent, so the second call below gets the feedback intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real target in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.jalmetec.scanner",
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.tv_setting_feedback).performClick();
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"feedback@scanner.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback Related Code Scanner", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the title's presence is checked, not its text.
        assertTrue(chooser.hasExtra(Intent.EXTRA_TITLE));
    }
}
