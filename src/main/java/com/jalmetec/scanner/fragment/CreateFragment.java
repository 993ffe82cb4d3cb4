/*
 * Shows a menu of five create options (website, text, contact, app and Wi‑Fi) and swaps the shared
 * content container to the matching creation screen when one is tapped. Building the view asks for
 * external storage write and read access on API 23 and above, loads a banner, and, if the network
 * check passes, loads an interstitial that shows itself the moment it loads. Each tap builds a
 * fresh interstitial into the same field and starts its load before committing the replace. Ad
 * loading finishes on its own schedule, so the ad appears whenever it is ready. The replace goes
 * on the back stack, so Back returns here and rebuilds this view, which repeats the permission
 * checks and ad loads.
 */
package com.jalmetec.scanner.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jalmetec.scanner.R;
import com.jalmetec.scanner.http.NetworkAvailablity;

/**
 * One listener, this fragment, serves all five option views and tells them apart by view id in
 * onClick.
 */
public class CreateFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tvWebsite, tvText, tvContact, tvApp, tvWifi;
    private AdView adView;
    private Typeface typeface;
    /**
     * Holds the interstitial most recently built, either in onCreateView or by a tap. Each
     * listener calls show on whatever this field holds when its own ad finishes loading, not on a
     * captured reference.
     */
    private InterstitialAd mInterstitialAd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_create, container, false);
        // checkSelfPermission on a Context and runtime grants exist only from API 23; below that
        // the manifest grant is all there is.
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                // Request code 0 is shared with the read request below. This class overrides no
                // permission result callback, so the screen carries on whatever the user answers.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        ,0);
            }
        }
        // Read access is checked and asked for separately, so a fresh install with neither grant
        // gets two requests in a row.
        if(Build.VERSION.SDK_INT>=23){
            if(getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                        ,0);
            }
        }

        tvWebsite = view.findViewById(R.id.tv_fragment_create_website);
        tvText = view.findViewById(R.id.tv_fragment_create_text);
        tvContact = view.findViewById(R.id.tv_fragment_create_contact);
        tvApp = view.findViewById(R.id.tv_fragment_create_app);
        tvWifi = view.findViewById(R.id.tv_fragment_create_wifi);

        adView = view.findViewById(R.id.adView_create_fragment);
        // The SDK is initialised with the app id before any load. This runs again every time the
        // view is rebuilt, for example on returning from a creation screen.
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        // The network check gates both the banner and the interstitial. When it fails, only a
        // toast is shown and mInterstitialAd stays unset here.
        if (NetworkAvailablity.chkStatus(getActivity())) {
            // One request object is built and used for both the banner and the interstitial load.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Shows the ad as soon as it has loaded, with no user action needed.
                    mInterstitialAd.show();
                }
            };
            mInterstitialAd.setAdListener(adListener);
            mInterstitialAd.loadAd(adRequest);
        }
        else
            Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();

        // The asset name, space included, must match a file in the app's assets folder. The same
        // typeface is then applied to all five option views.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Utopia Regular.ttf");
        tvWebsite.setTypeface(typeface);
        tvText.setTypeface(typeface);
        tvContact.setTypeface(typeface);
        tvApp.setTypeface(typeface);
        tvWifi.setTypeface(typeface);

        tvWebsite.setOnClickListener(this);
        tvText.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvApp.setOnClickListener(this);
        tvWifi.setOnClickListener(this);


        return view;

    }

    @Override
    public void onClick(View v) {
        // Every case runs the same steps: build and load a self-showing interstitial, then replace
        // the content container with a new creation screen. An id not listed here does nothing.
        switch (v.getId()){
            case R.id.tv_fragment_create_website:
                // Unlike onCreateView, no network check is made before this load.
                AdRequest adRequest2 = new AdRequest.Builder().build();
                mInterstitialAd = new InterstitialAd(getActivity());
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                AdListener adListener2 = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                };
                mInterstitialAd.setAdListener(adListener2);
                mInterstitialAd.loadAd(adRequest2);
                CreateWebsiteFragment createWebsiteFragment = new CreateWebsiteFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replace removes whatever fragment sits in R.id.content, normally this menu, and
                // tags the new one "check". All five cases use that same tag.
                fragmentTransaction.replace(R.id.content, createWebsiteFragment,"check");
                // The back-stack entry is named after the FragmentManager's class, which is the
                // same for all five cases, so entries cannot be told apart by name.
                fragmentTransaction.addToBackStack(fragmentManager.getClass().getName());
                // commit only schedules the transaction; the fragment manager runs it later on the
                // main thread.
                fragmentTransaction.commit();
                break;

            // Same steps as the website case, opening the text screen.
            case R.id.tv_fragment_create_text:
                AdRequest adRequest3 = new AdRequest.Builder().build();
                mInterstitialAd = new InterstitialAd(getActivity());
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                AdListener adListener3 = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                };
                mInterstitialAd.setAdListener(adListener3);
                mInterstitialAd.loadAd(adRequest3);
                CreateTextFragment createTextFragment = new CreateTextFragment();
                FragmentManager fragmentManager1 = getFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                fragmentTransaction1.replace(R.id.content, createTextFragment,"check");
                fragmentTransaction1.addToBackStack(fragmentManager1.getClass().getName());
                fragmentTransaction1.commit();
                break;

            // Same steps as the website case, opening the contact screen.
            case R.id.tv_fragment_create_contact:
                AdRequest adRequest4 = new AdRequest.Builder().build();
                mInterstitialAd = new InterstitialAd(getActivity());
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                AdListener adListener4 = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                };
                mInterstitialAd.setAdListener(adListener4);
                mInterstitialAd.loadAd(adRequest4);
                CreateContactFragment createContactFragment = new CreateContactFragment();
                FragmentManager fragmentManager2 = getFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                fragmentTransaction2.replace(R.id.content, createContactFragment,"check");
                fragmentTransaction2.addToBackStack(fragmentManager2.getClass().getName());
                fragmentTransaction2.commit();
                break;

            // Same steps as the website case, opening the app screen.
            case R.id.tv_fragment_create_app:
                AdRequest adRequest5 = new AdRequest.Builder().build();
                mInterstitialAd = new InterstitialAd(getActivity());
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                AdListener adListener5 = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                };
                mInterstitialAd.setAdListener(adListener5);
                mInterstitialAd.loadAd(adRequest5);
                CreateAppFragment createAppFragment = new CreateAppFragment();
                FragmentManager fragmentManager3 = getFragmentManager();
                FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
                fragmentTransaction3.replace(R.id.content, createAppFragment,"check");
                fragmentTransaction3.addToBackStack(fragmentManager3.getClass().getName());
                fragmentTransaction3.commit();
                break;

            // Same steps as the website case, opening the Wi‑Fi screen.
            case R.id.tv_fragment_create_wifi:
                AdRequest adRequest6 = new AdRequest.Builder().build();
                mInterstitialAd = new InterstitialAd(getActivity());
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                AdListener adListener6 = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                };
                mInterstitialAd.setAdListener(adListener6);
                mInterstitialAd.loadAd(adRequest6);
                CreateWifiFragment createWifiFragment = new CreateWifiFragment();
                FragmentManager fragmentManager4 = getFragmentManager();
                FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
                fragmentTransaction4.replace(R.id.content, createWifiFragment,"check");
                fragmentTransaction4.addToBackStack(fragmentManager4.getClass().getName());
                fragmentTransaction4.commit();
                break;
        }
    }
}
