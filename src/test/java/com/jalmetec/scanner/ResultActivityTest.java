/*
 * Robolectric tests that give ResultActivity an intent with a content string and a PNG picture.
 * They check the shown views, the clipboard and any started activity against the stored settings.
 */
package com.jalmetec.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each key is stored with itself as its value, since the activity only checks that some string
     * is present. The keys stay set for later calls within the same test.
     */
    private ResultActivity show(String content, String... keys) {
        for (String key : keys) {
            app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString(key, key).commit();
        }
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A blank 40-by-30 PNG supplies the picture bytes; its width of 40 is checked after
        // decoding.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        Intent intent = new Intent(app, ResultActivity.class)
                .putExtra("content", content).putExtra("picture", picture.toByteArray());
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    @Test
    public void showsContentAndPicture() {
        ResultActivity activity = show("Hello");
        assertEquals("Hello", ((TextView) activity.findViewById(R.id.tv_result_content)).getText().toString());
        Bitmap picture = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_result_picture)).getDrawable()).getBitmap();
        assertEquals(40, picture.getWidth());
        // With no settings stored, nothing is copied and no other screen is opened.
        assertNull(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void copiesToTheClipboardWhenSet() {
        show("Copied text", "SwitchCopyToClipBoard");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void opensOnlyWebLinksWhenSet() {
        // Only this first call stores SwitchAutoOpenWeb. It stays on for the two calls below,
        // which show that only http and https content is opened.
        Intent started = shadowOf(show("https://example.com/a", "SwitchAutoOpenWeb")).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/a"), started.getData());

        assertNull(shadowOf(show("plain text")).getNextStartedActivity());
        assertNull(shadowOf(show("mailto:someone@example.com")).getNextStartedActivity());
    }
}
