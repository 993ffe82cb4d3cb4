/*
 * Switches one content area among the scanner, create and settings screens. onCreate wires the
 * three tab views to onClick, which builds a new screen for each tap and passes it to show, where
 * a fragment transaction swaps it into R.id.content.
 */
package com.jalmetec.scanner;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalmetec.scanner.fragment.CreateFragment;
import com.jalmetec.scanner.fragment.ScannerFragment;
import com.jalmetec.scanner.fragment.SettingFragment;

/**
 * Hosts the three screens in R.id.content: the scanner first, then whichever tab is tapped.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.tab_scan).setOnClickListener(this);
        findViewById(R.id.tab_create).setOnClickListener(this);
        findViewById(R.id.tab_settings).setOnClickListener(this);
        // On recreation the fragment manager restores the screen that was showing, and adding the
        // scanner again would replace it.
        if (savedInstanceState == null) {
            show(new ScannerFragment());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_scan:
                show(new ScannerFragment());
                break;
            case R.id.tab_create:
                show(new CreateFragment());
                break;
            case R.id.tab_settings:
                show(new SettingFragment());
                break;
        }
    }

    private void show(Fragment fragment) {
        // Replace is used without addToBackStack, so tab switches are not kept for Back. The
        // commit runs later on the main thread, not before this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
