/*
 * Robolectric tests of the tab host. They cover the start screen, tab switching, and the ad
 * requests or no-connection warning made by the screens shown. Ad behaviour is read from the "Ads"
 * log tag and from toasts.
 */
package com.jalmetec.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.jalmetec.scanner.fragment.CreateFragment;
import com.jalmetec.scanner.fragment.ScannerFragment;
import com.jalmetec.scanner.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fragment commits are posted to the main looper, so it is idled before asking which fragment
     * fills the content area.
     */
    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void startsOnTheScannerAndTheTabsSwitchScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof ScannerFragment);
        // Starting on the scanner is expected to have requested exactly the camera permission.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.findViewById(R.id.tab_create).performClick();
        assertTrue(shown(activity) instanceof CreateFragment);
        activity.findViewById(R.id.tab_settings).performClick();
        assertTrue(shown(activity) instanceof SettingFragment);
        activity.findViewById(R.id.tab_scan).performClick();
        assertTrue(shown(activity) instanceof ScannerFragment);
    }

    @Test
    public void requestsAdsWhenConnected() {
        // setup runs the whole create, start and resume sequence, so the start screen has already
        // made its requests.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals("banner requested")));
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("interstitial requested")));
    }

    @Test
    public void warnsWithoutAConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkAvailablity.chkStatus return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Check Internet Connection !", ShadowToast.getTextOfLatestToast());
        // No banner or interstitial request is logged while offline.
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());

        activity.findViewById(R.id.tab_settings).performClick();
        shown(activity);
        // Cleared after moving to settings, so the next toast checked must come from opening the
        // create tab and not from the start screen.
        ShadowToast.reset();
        activity.findViewById(R.id.tab_create).performClick();
        shown(activity);
        assertEquals("Check Internet Connection !", ShadowToast.getTextOfLatestToast());
    }
}
