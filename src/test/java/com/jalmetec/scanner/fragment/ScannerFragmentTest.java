/*
 * Robolectric tests of the scanner screen, running its camera pipeline against Robolectric's
 * shadow camera. Each test registers one back camera, grants the camera permission and counts
 * media-player data sources as beeps. startScanner builds MainActivity, gives its preview a
 * surface and waits for the preview to run. scan then pushes generated NV21 frames holding a QR
 * code until a result screen is started. The tests cover the result intent and stored history, a
 * repeated scan, the sound and vibration settings, the torch switch, and camera settings taken
 * from stored preferences.
 */
package com.jalmetec.scanner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.TextureView;
import android.widget.Switch;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalmetec.scanner.MainActivity;
import com.jalmetec.scanner.R;
import com.jalmetec.scanner.ResultActivity;
import com.jalmetec.scanner.database.DatabaseHandler;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest {

    /**
     * Side in pixels of the QR code drawn into each frame.
     */
    private static final int SIZE = 72;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry for each data source given to a media player, used as the count of beeps played.
     */
    private final List<DataSource> beeps = new ArrayList<>();
    private MainActivity activity;
    private DecoratedBarcodeView scanner;
    private CameraManager cameraManager;

    /**
     * Runs before each test. The shadow camera needs a registered camera info, or there is no
     * camera for the scanner to open.
     */
    @Before
    public void registerCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Each media source prepared is recorded and given a 200 ms duration, so playback can run
        // under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            beeps.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    private void setPrefs(String... keys) {
        for (String key : keys) {
            app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString(key, key).commit();
        }
    }

    /**
     * Polls up to 500 times, 20 ms apart, which is about ten seconds. The main looper is idled
     * each time so posted callbacks run. The final assert fails the test if the condition never
     * held.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the app on its scanner screen and waits until the camera's preview runs. */
    private Camera startScanner() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        scanner = activity.findViewById(R.id.qrcode_scanner);
        BarcodeView barcodeView = scanner.getBarcodeView();
        // The barcode view's first child is used as its TextureView. Giving it a surface and
        // firing the listener by hand lets the view open the camera, since no real surface appears
        // under Robolectric.
        TextureView texture = (TextureView) barcodeView.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 480);
        // The camera manager is a private field of CameraInstance, so reflection is used to reach
        // the camera and the torch state.
        Field field = CameraInstance.class.getDeclaredField("cameraManager");
        field.setAccessible(true);
        cameraManager = (CameraManager) field.get(barcodeView.getCameraInstance());
        // The camera opens off the main thread, so the test waits until the preview is active.
        waitFor(barcodeView::isPreviewActive);
        return cameraManager.getCamera();
    }

    /** An NV21 preview frame whose luminance plane holds a QR code of text in its middle. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // NV21 holds a full-size luminance plane followed by half as many chroma bytes. A
        // 640-by-480 preview would need 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma. The luminance part is overwritten below, so only the chroma bytes
        // keep this value.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // These offsets centre the code. In a 640-by-480 preview, the code's top-left
                // corner lands at x 284, y 204.
                int cx = x - (size.width - SIZE) / 2, cy = y - (size.height - SIZE) / 2;
                boolean black = cx >= 0 && cy >= 0 && cx < SIZE && cy < SIZE && code.get(cx, cy);
                // Black modules get luminance 0; everything else gets 255, including the area
                // around the code.
                frame[y * size.width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    /** Feeds the frame until the scanner has started an activity, at most the given number of times. */
    private Intent scan(Camera camera, String text, int frames) throws Exception {
        byte[] frame = frame(camera, text);
        for (int i = 0; i < frames; i++) {
            // Each frame goes in through the preview callback. Five idles of 20 ms give the
            // decoder time to post its result.
            shadowOf(camera).invokePreviewCallback(frame);
            for (int j = 0; j < 5; j++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The first started activity is returned, so the result screen is caught on the frame
            // that decodes. Null means nothing was started within the given frames.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    private List<String> history() {
        List<String> rows = new ArrayList<>();
        // Reads the history table directly through a new DatabaseHandler, which opens the same
        // database file the scanner writes to.
        try (Cursor cursor = new DatabaseHandler(app).getReadableDatabase().rawQuery("SELECT content FROM history", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    @Test
    public void scanStoresTheCodeAndOpensTheResultOnce() throws Exception {
        Camera camera = startScanner();
        Intent result = scan(camera, "https://example.com/scan", 50);
        assertNotNull(result);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("https://example.com/scan", result.getStringExtra("content"));
        byte[] picture = result.getByteArrayExtra("picture");
        assertNotNull(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        // One decode is expected to make exactly one history row.
        assertEquals(List.of("https://example.com/scan"), history());

        // Scanning the same code again within 10 frames is expected to start nothing and add no
        // row.
        assertEquals(null, scan(camera, "https://example.com/scan", 10));
        assertEquals(List.of("https://example.com/scan"), history());
    }

    @Test
    public void soundAndVibrationFollowTheirSettings() throws Exception {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // The three cases cover vibration only, sound only, and both. Each case clears the
        // preferences and starts a new scanner.
        String[][] cases = {{"SwitchVibrate"}, {"SwitchPlaySound"}, {"SwitchPlaySound", "SwitchVibrate"}};
        for (String[] keys : cases) {
            app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().commit();
            setPrefs(keys);
            beeps.clear();
            ShadowVibrator.reset();
            Camera camera = startScanner();
            // Arrays.toString(keys) gives each case its own code text, such as "[SwitchVibrate]".
            assertNotNull(scan(camera, Arrays.toString(keys), 50));
            boolean sound = Arrays.asList(keys).contains("SwitchPlaySound");
            boolean vibrate = Arrays.asList(keys).contains("SwitchVibrate");
            // Exactly one beep is expected with the sound setting and none without it. Vibration
            // is expected to last 200 ms when its setting is on.
            assertEquals(sound ? 1 : 0, beeps.size());
            assertEquals(vibrate ? 200 : 0, shadowOf(vibrator).getMilliseconds());
        }
    }

    @Test
    public void torchSwitchTurnsTheFlashOnAndOff() throws Exception {
        Camera camera = startScanner();
        Switch torch = activity.findViewById(R.id.switch_flash_on_off);
        torch.performClick();
        // The torch is switched on the camera's own thread, so the test waits for the reported
        // state before reading the flash mode.
        waitFor(() -> cameraManager.isTorchOn());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        torch.performClick();
        waitFor(() -> !cameraManager.isTorchOn());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void cameraSettingsReachTheScanner() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraSettings settings = ((DecoratedBarcodeView) activity.findViewById(R.id.qrcode_scanner)).getCameraSettings();
        // Without stored settings, the requested camera is -1 and inversion and autofocus are off.
        assertEquals(-1, settings.getRequestedCameraId());
        assertFalse(settings.isScanInverted());
        assertFalse(settings.isAutoFocusEnabled());

        // The settings are read when the screen is built, so a new activity is needed after
        // storing them.
        setPrefs("SwitchCamera", "SwitchInvertScan", "SwitchAutoFocus");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = ((DecoratedBarcodeView) activity.findViewById(R.id.qrcode_scanner)).getCameraSettings();
        // With SwitchCamera stored, the front-facing camera is requested.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, settings.getRequestedCameraId());
        assertTrue(settings.isScanInverted());
        assertTrue(settings.isAutoFocusEnabled());
    }
}
