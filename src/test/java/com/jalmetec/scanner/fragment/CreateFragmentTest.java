/*
 * Robolectric tests of the create menu and its five screens, reached through MainActivity's create
 * tab. createAndSave runs one screen end to end. It checks the error on an empty first field, then
 * types the inputs and decodes the shown image with ZXing to compare its text. Finally it saves
 * into a folder that already holds Image-0 to Image-999, to prove no name is reused. A new
 * MainActivity is built for each test.
 */
package com.jalmetec.scanner.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jalmetec.scanner.MainActivity;
import com.jalmetec.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateFragmentTest {

    /**
     * JUnit creates the class anew for every test, so each test starts from a new activity on the
     * scanner screen.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Idling the main looper lets posted fragment transactions complete before the content area is
     * read.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Opening a screen takes two steps, the create tab and then the menu entry. Each is followed
     * by idling so that the next view exists.
     */
    private void openEntry(int entry) {
        activity.findViewById(R.id.tab_create).performClick();
        shown();
        activity.findViewById(entry).performClick();
        shown();
    }

    /**
     * Reads the ARGB pixels of the shown bitmap into a luminance source and decodes them. A
     * missing or unreadable code makes decode throw, which fails the test.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Opens a create screen from the menu; with its first field empty, create sets the error and
     * makes no code; with the inputs typed, the code decodes to expected and download saves it
     * as a new Image-N.jpg in the folder, beside the images saved before.
     */
    private void createAndSave(int entry, int create, int qr, int download, String folder, String error,
                               int[] fields, String[] inputs, String expected) throws Exception {
        openEntry(entry);
        ImageView code = activity.findViewById(qr);
        activity.findViewById(create).performClick();
        // The error is expected on the first field; the contact and Wi-Fi screens leave their
        // later fields optional.
        assertEquals(error, ((EditText) activity.findViewById(fields[0])).getError().toString());
        // No image means the create click made no code.
        assertNull(code.getDrawable());

        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(inputs[i]);
        }
        activity.findViewById(create).performClick();
        // Decoding ties the shown image to the exact text. For the contact inputs, the semicolon
        // in "Doe;John" must appear escaped as "Doe\;John".
        assertEquals(expected, decode(code));

        // Every name the random number gives is taken already: none of those may be replaced.
        File dir = new File(Environment.getExternalStorageDirectory(), "Code Scanner/" + folder);
        dir.mkdirs();
        // These 1000 empty files cover every number the random start can pick, so the save must
        // count up past all of them.
        for (int i = 0; i < 1000; i++) {
            assertTrue(new File(dir, "Image-" + i + ".jpg").createNewFile());
        }
        activity.findViewById(download).performClick();
        // Only the saved image has content, since the prepared files are empty, so a length filter
        // finds it. With 1001 entries in total, none of the 1000 was replaced.
        File[] saved = dir.listFiles(file -> file.length() > 0);
        assertEquals(1, saved.length);
        assertEquals(1001, dir.list().length);
        assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
        assertTrue(saved[0].length() > 0);
        assertEquals("Saved in gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensEachScreenAndBackReturns() {
        activity.findViewById(R.id.tab_create).performClick();
        shown();
        // Opening the create tab is expected to request read access to external storage.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int[] entries = {R.id.tv_fragment_create_website, R.id.tv_fragment_create_text,
                R.id.tv_fragment_create_contact, R.id.tv_fragment_create_app, R.id.tv_fragment_create_wifi};
        Class<?>[] screens = {CreateWebsiteFragment.class, CreateTextFragment.class,
                CreateContactFragment.class, CreateAppFragment.class, CreateWifiFragment.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i], shown().getClass());
            // Back from each screen must return to the menu screen rather than leave it.
            activity.onBackPressed();
            assertEquals(CreateFragment.class, shown().getClass());
        }
    }

    @Test
    public void websiteCode() throws Exception {
        // The website and text screens use their own view ids. Contact, app and Wi-Fi share the
        // ids of the common base layout.
        createAndSave(R.id.tv_fragment_create_website, R.id.iv_create_website_url_qr, R.id.iv_qr_website,
                R.id.iv_website_download, "Website", "Enter Url", new int[]{R.id.et_website_url},
                new String[]{"https://example.com/page"}, "https://example.com/page");
    }

    @Test
    public void textCode() throws Exception {
        createAndSave(R.id.tv_fragment_create_text, R.id.iv_create_text_qr, R.id.iv_qr_text,
                R.id.iv_text_download, "Text", "Enter text", new int[]{R.id.et_create_text},
                new String[]{"Some text"}, "Some text");
    }

    @Test
    public void contactCode() throws Exception {
        createAndSave(R.id.tv_fragment_create_contact, R.id.iv_create_qr, R.id.iv_qr, R.id.iv_download,
                "Contact", "Enter name", new int[]{R.id.et_contact_name, R.id.et_contact_phone, R.id.et_contact_email},
                new String[]{"Doe;John", "+1 555 0100", "john@example.com"},
                "MECARD:N:Doe\\;John;TEL:+1 555 0100;EMAIL:john@example.com;;");
    }

    @Test
    public void appCode() throws Exception {
        createAndSave(R.id.tv_fragment_create_app, R.id.iv_create_qr, R.id.iv_qr, R.id.iv_download,
                "App", "Enter package name", new int[]{R.id.et_app_package}, new String[]{"org.example.app"},
                "https://play.google.com/store/apps/details?id=org.example.app");
    }

    @Test
    public void wifiCode() throws Exception {
        // The password shows the extra escaping of the Wi-Fi format: its quote and its colon each
        // gain a backslash.
        createAndSave(R.id.tv_fragment_create_wifi, R.id.iv_create_qr, R.id.iv_qr, R.id.iv_download,
                "Wifi", "Enter network name", new int[]{R.id.et_wifi_name, R.id.et_wifi_password},
                new String[]{"Home;Net", "pa\"ss:1"}, "WIFI:T:WPA;S:Home\\;Net;P:pa\\\"ss\\:1;;");

        ((EditText) activity.findViewById(R.id.et_wifi_password)).setText("");
        // With the password cleared, the same name now gives an open network with no password
        // field.
        activity.findViewById(R.id.iv_create_qr).performClick();
        assertEquals("WIFI:T:nopass;S:Home\\;Net;;", decode(activity.findViewById(R.id.iv_qr)));
    }
}
