/*
 * Shows the app settings, where each switch stands for one key in the "MyPrefs" preferences.
 * Checking a switch stores a fixed string under its key and unchecking removes the key, so a key's
 * presence means the switch is on. onCreateView loads a font from assets for the labels, makes
 * this fragment the click listener and sets each switch from its stored key. It also creates the
 * one Editor that onClick writes through, committing every change at once. The share and feedback
 * rows open system choosers, and an interstitial ad is requested when a network is reported.
 */
package com.jalmetec.scanner.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jalmetec.scanner.R;
import com.jalmetec.scanner.http.NetworkAvailablity;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {


    private TextView tvGetPro;
    private TextView tvNoAd;
    private TextView tvScanControls;
    private Switch switchOpenWebAuto;
    private Switch switchPlaySound;
    private Switch switchVibrate;
    private Switch switchCamera;
    private Switch switchCopyToClipboard;
    private Switch switchInvertScan;
    private Switch switchAutoFocus;
    /**
     * These hold the stored strings read in onCreateView; only whether each is null is used, to
     * set its switch.
     */
    private String openAutoWeb;
    private String playSound = "";
    private String vibrate = "";
    private String cameraSwitch = "";
    private String invertScan = "";
    private String autoFocus = "";
    private String autoCopy;
    private TextView tvShare;
    private TextView tvFeedback;
    private TextView tvAppVersion;
    private TextView tvVersionName;
    private Typeface typeface;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    /**
     * Same preferences name as the literal used in ScannerFragment and in the read below, so both
     * screens see the same keys.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * to, subject and body fill the feedback email built in SendEmail; arrayList is passed there
     * as its attachment list.
     */
    private String[] to = {"feedback@scanner.example"};
    private String subject = "Feedback Related Code Scanner";
    private String body = "";
    private ArrayList<Uri> arrayList;
    private View view;
    private InterstitialAd mInterstitialAd;

    public SettingFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_setting, container, false);

        tvGetPro = view.findViewById(R.id.tv_get_pro);
        tvNoAd = view.findViewById(R.id.tv_no_ads);
        tvScanControls = view.findViewById(R.id.tv_scan_control);
        switchOpenWebAuto = view.findViewById(R.id.switch_open_web);
        switchPlaySound = view.findViewById(R.id.switch_play_sound);
        switchVibrate = view.findViewById(R.id.switch_vibrate);
        switchCamera = view.findViewById(R.id.switch_camera_option);
        switchCopyToClipboard = view.findViewById(R.id.switch_copy_clipboard);
        switchInvertScan = view.findViewById(R.id.switch_invert_scan);
        switchAutoFocus = view.findViewById(R.id.switch_auto_focus);
        tvShare = view.findViewById(R.id.tv_setting_share);
        tvFeedback = view.findViewById(R.id.tv_setting_feedback);
        tvAppVersion = view.findViewById(R.id.tv_setting_app_version);
        tvVersionName = view.findViewById(R.id.tv_version_name);
        // Typeface.createFromAsset throws if the font file is not in assets; this runs before the
        // guarded block.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Utopia Regular.ttf");


        tvGetPro.setTypeface(typeface);
        tvNoAd.setTypeface(typeface);
        tvScanControls.setTypeface(typeface);
        switchOpenWebAuto.setTypeface(typeface);
        switchPlaySound.setTypeface(typeface);
        switchVibrate.setTypeface(typeface);
        switchCamera.setTypeface(typeface);
        switchCopyToClipboard.setTypeface(typeface);
        switchInvertScan.setTypeface(typeface);
        switchAutoFocus.setTypeface(typeface);
        tvShare.setTypeface(typeface);
        tvFeedback.setTypeface(typeface);
        tvAppVersion.setTypeface(typeface);
        tvVersionName.setTypeface(typeface);

        // The seven switches and the share and feedback rows all route to onClick, which tells
        // them apart by view id; other labels get no listener here.
        switchOpenWebAuto.setOnClickListener(this);
        switchPlaySound.setOnClickListener(this);
        switchVibrate.setOnClickListener(this);
        switchCamera.setOnClickListener(this);
        switchCopyToClipboard.setOnClickListener(this);
        switchInvertScan.setOnClickListener(this);
        switchAutoFocus.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);

        // setChecked does not fire OnClickListener, so restoring the states writes nothing back.
        // If a RuntimeException occurs it is logged, and the switches not yet set keep their
        // layout defaults.
        try {

            sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            playSound = sharedpreferences.getString("SwitchPlaySound", null);
            vibrate = sharedpreferences.getString("SwitchVibrate", null);
            cameraSwitch = sharedpreferences.getString("SwitchCamera", null);
            invertScan = sharedpreferences.getString("SwitchInvertScan", null);
            autoFocus = sharedpreferences.getString("SwitchAutoFocus", null);
            openAutoWeb = sharedpreferences.getString("SwitchAutoOpenWeb", null);
            autoCopy = sharedpreferences.getString("SwitchCopyToClipBoard", null);

            if (openAutoWeb != null) {
                switchOpenWebAuto.setChecked(true);
            } else {
                switchOpenWebAuto.setChecked(false);
            }
            if (playSound != null) {
                switchPlaySound.setChecked(true);
            } else {
                switchPlaySound.setChecked(false);
            }
            if (vibrate != null) {
                switchVibrate.setChecked(true);
            } else {
                switchVibrate.setChecked(false);
            }

            if (cameraSwitch != null) {
                switchCamera.setChecked(true);
            } else {
                switchCamera.setChecked(false);
            }
            if (autoCopy != null) {
                switchCopyToClipboard.setChecked(true);
            } else {
                switchCopyToClipboard.setChecked(false);
            }

            if (invertScan != null) {
                switchInvertScan.setChecked(true);
            } else {
                switchInvertScan.setChecked(false);
            }
            if (autoFocus != null) {
                switchAutoFocus.setChecked(true);
            } else {
                switchAutoFocus.setChecked(false);
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }

        // One Editor is kept for the fragment's life and used by every onClick case; it exists
        // before any click because the view is returned only after this point.
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        // Only an interstitial is loaded on this screen; it is shown as soon as it loads, and with
        // no network a toast is shown instead.
        if (NetworkAvailablity.chkStatus(getActivity())) {

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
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

        return view;
    }


    @Override
    public void onClick(View v) {

        // When a Switch's click listener runs, isChecked already gives the new state. For example,
        // turning Play Sound on stores "SwitchPlaySound"; turning it off removes the key, so
        // ScannerFragment then reads null and disables the beep.
        switch (v.getId()) {

            case R.id.switch_open_web: {
                if (switchOpenWebAuto.isChecked()) {
                    // commit writes the change to storage before returning; its boolean result is
                    // not checked.
                    editor.putString("SwitchAutoOpenWeb", "OpenAutoWeb");
                    editor.commit();
                } else {
                    editor.remove("SwitchAutoOpenWeb");
                    editor.commit();
                }
                break;
            }

            case R.id.switch_play_sound: {
                if (switchPlaySound.isChecked()) {
                    editor.putString("SwitchPlaySound", "PlaySound");
                    editor.commit();
                } else {
                    editor.remove("SwitchPlaySound");
                    editor.commit();
                }
                break;
            }

            case R.id.switch_vibrate: {
                if (switchVibrate.isChecked()) {
                    editor.putString("SwitchVibrate", "Vibrate");
                    editor.commit();
                } else {
                    editor.remove("SwitchVibrate");
                    editor.commit();
                }
                break;
            }


            case R.id.switch_camera_option: {
                if (switchCamera.isChecked()) {
                    // The camera, invert and auto-focus keys are stored here. ScannerFragment
                    // hands them on to its scanner's camera settings.
                    editor.putString("SwitchCamera", "Camera");
                    editor.commit();
                } else {
                    editor.remove("SwitchCamera");
                    editor.commit();
                }
                break;

            }

            // Only the presence of this key is stored; nothing on this screen reads it besides
            // restoring the switch.
            case R.id.switch_copy_clipboard: {
                if (switchCopyToClipboard.isChecked()) {
                    editor.putString("SwitchCopyToClipBoard", "CopyToClipBoard");
                    editor.commit();
                } else {
                    editor.remove("SwitchCopyToClipBoard");
                    editor.commit();
                }
                break;
            }

            case R.id.switch_invert_scan: {
                if (switchInvertScan.isChecked()) {
                    editor.putString("SwitchInvertScan", "InvertScan");
                    editor.commit();
                } else {
                    editor.remove("SwitchInvertScan");
                    editor.commit();
                }
                break;
            }

            // Like the camera and invert keys, this one takes effect in ScannerFragment only when
            // it next builds its view.
            case R.id.switch_auto_focus: {
                if (switchAutoFocus.isChecked()) {
                    editor.putString("SwitchAutoFocus", "AutoFocus");
                    editor.commit();
                } else {
                    editor.remove("SwitchAutoFocus");
                    editor.commit();
                }
                break;
            }


            // Shares the app's store page as plain text through a system chooser.
            case R.id.tv_setting_share: {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.jalmetec.scanner");
                startActivity(Intent.createChooser(shareIntent, "Share using"));
                break;
            }

            case R.id.tv_setting_feedback: {
                SendEmail();
                break;
            }
        }
    }

    /**
     * Builds an email intent from the to, subject, body and arrayList fields and lets the user
     * choose the mail app through a chooser; nothing is sent until the user sends it there.
     */
    public void SendEmail() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto: "));
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
        startActivity(Intent.createChooser(emailIntent, "Send Mail..."));
    }
}
