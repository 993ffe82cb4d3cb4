/*
 * Runs a continuous barcode scanner and hands each new result to ResultActivity. onCreateView
 * reads the switch keys from the "MyPrefs" preferences, applies them to the scanner's camera
 * settings, and starts continuous decoding into callback. For each decoded text that differs from
 * the last one, callback plays the enabled feedback, saves the text as a history row and renders
 * the frame with its result points into the preview. It then sends the text and a PNG of that
 * frame to ResultActivity. onResume and onPause start and stop the scanner view, and ads are
 * requested only when a network is reported.
 */
package com.jalmetec.scanner.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.jalmetec.scanner.R;
import com.jalmetec.scanner.ResultActivity;
import com.jalmetec.scanner.database.DatabaseHandler;
import com.jalmetec.scanner.http.NetworkAvailablity;
import com.jalmetec.scanner.model.HistoryFragmentModel;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ScannerFragment extends Fragment {

    private String format;
    /**
     * Each switch field holds its stored preference string or null: null means off and any other
     * value means on, and only that test is ever made. The empty initial values are replaced in
     * onCreateView when the read succeeds.
     */
    private String playSound = "";
    private String vibrate = "";
    private String cameraSwitch = "";
    private String invertScan = "";
    private String autoFocus = "";
    /**
     * Text of the last accepted scan, starting as null, so the first decoded text is always
     * accepted.
     */
    private String content;
    private BeepManager beepManager;
    private DatabaseHandler dbHandler;
    private HistoryFragmentModel model;
    private SharedPreferences sharedpreferences;
    private DecoratedBarcodeView qrcodeView;
    private CaptureManager capture;
    private View view;
    private AdView adView;
    private ImageView imageView;
    private Switch switchFlash;
    private InterstitialAd mInterstitialAd;

    public ScannerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_scanner, container, false);

        // From API 23 the camera permission is granted at runtime; the request only starts here,
        // and setup goes on without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            }
        }

        try {

            // A missing key reads as null, which means the switch is off; SettingFragment writes
            // these keys.
            sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            playSound = sharedpreferences.getString("SwitchPlaySound", null);
            vibrate = sharedpreferences.getString("SwitchVibrate", null);
            cameraSwitch = sharedpreferences.getString("SwitchCamera", null);
            invertScan = sharedpreferences.getString("SwitchInvertScan", null);
            autoFocus = sharedpreferences.getString("SwitchAutoFocus", null);

        } catch (RuntimeException e) {

        }

        switchFlash = view.findViewById(R.id.switch_flash_on_off);
        imageView = view.findViewById(R.id.barcodePreview);
        qrcodeView = view.findViewById(R.id.qrcode_scanner);
        adView = view.findViewById(R.id.adView);
        // The camera settings are handed on here, before onResume opens the camera.
        CameraSettings cameraSettings = qrcodeView.getCameraSettings();
        // Any stored value picks the front camera; otherwise the library's default camera stays.
        if (cameraSwitch != null) {
            cameraSettings.setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        cameraSettings.setScanInverted(invertScan != null);
        cameraSettings.setAutoFocusEnabled(autoFocus != null);
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");

        // One AdRequest serves both the banner and the interstitial; with no network only a toast
        // is shown.
        if (NetworkAvailablity.chkStatus(getActivity())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // The interstitial is shown as soon as it finishes loading, over the scanner, with no
            // user action.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });
            mInterstitialAd.loadAd(adRequest);
        } else {
            Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();
        }
        dbHandler = new DatabaseHandler(getActivity());
        beepManager = new BeepManager(getActivity());
        // An empty status text clears the scanner view's default prompt.
        qrcodeView.setStatusText("");
        // decodeContinuous keeps delivering results to callback after each decode instead of
        // stopping after the first.
        qrcodeView.decodeContinuous(callback);
        switchFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The switch has already toggled when the click arrives, so the torch follows its
                // new checked state.
                if (switchFlash.isChecked()) {
                    qrcodeView.setTorchOn();
                } else {
                    qrcodeView.setTorchOff();
                }

            }
        });
        return view;
    }

    /**
     * Receives every decode from the scanner view; only results that pass the duplicate check save
     * history and open a result screen.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            // A code held in front of the camera decodes over and over; equal text returns here,
            // so it opens once. Scanning A, B, then A again still opens three times, since only
            // the previous text is kept.
            if (result.getText() == null || result.getText().equals(content))

            {
                return;
            } else {
                content = result.getText();

                // Sound and vibration are each switched on or off in BeepManager as set, and the
                // one call below plays what is on: one beep, one vibration, both or nothing.
                if (playSound != null) {
                    beepManager.setBeepEnabled(true);
                } else {
                    beepManager.setBeepEnabled(false);
                }

                if (vibrate != null) {
                    beepManager.setVibrateEnabled(true);
                } else {
                    beepManager.setVibrateEnabled(false);
                }

                beepManager.playBeepSoundAndVibrate();

                // Each accepted scan adds one history row holding just its text.
                model = new HistoryFragmentModel();
                model.setContent(content);
                dbHandler.addHistory(model);

                // The captured frame is drawn with its result points in yellow, then read back
                // from the ImageView as a bitmap for sending.
                imageView.setImageBitmap(result.getBitmapWithResultPoints(Color.YELLOW));
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect; the bytes travel to
                // ResultActivity as the "picture" extra.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Intent intent = new Intent(getActivity(), ResultActivity.class);
                intent.putExtra("content", content);
                intent.putExtra("picture", byteArray);
                startActivity(intent);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The camera opens here, so the settings set in onCreateView apply to this session.
        qrcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the view releases the camera while the fragment is not in the foreground.
        qrcodeView.pause();
    }

}
