/*
 * Shows a scan result taken from the starting intent's "content" and "picture" extras, then
 * applies two settings read from the "MyPrefs" store. A setting counts as on when any string is
 * stored under its key, whatever the value. The copy setting puts the content on the clipboard,
 * and the open-web setting starts a view intent, but only for http or https content.
 */
package com.jalmetec.scanner;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a scanned code's content and the camera frame it was read from. The settings "Copy to
 * clipboard" and "Open web automatically" take effect here.
 */
public class ResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        String content = getIntent().getStringExtra("content");
        // The picture is expected as encoded image bytes that BitmapFactory can decode.
        byte[] picture = getIntent().getByteArrayExtra("picture");
        ((TextView) findViewById(R.id.tv_result_content)).setText(content);
        ((ImageView) findViewById(R.id.iv_result_picture))
                .setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));

        SharedPreferences sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        if (sharedpreferences.getString("SwitchCopyToClipBoard", null) != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("content", content));
        }
        // Both prefixes are matched case-sensitively. Plain text or a mail address is shown but
        // never opened, even with the setting on.
        if (sharedpreferences.getString("SwitchAutoOpenWeb", null) != null
                && (content.startsWith("http://") || content.startsWith("https://"))) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content)));
        }
    }
}
