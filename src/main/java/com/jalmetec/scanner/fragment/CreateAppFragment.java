/*
 * Builds the store details link for a typed package name. The shared create screen encodes that
 * link and saves the image under the "App" folder.
 */
package com.jalmetec.scanner.fragment;

import android.view.View;
import android.widget.EditText;

import com.jalmetec.scanner.R;

/**
 * Screen that turns an app's package name into a QR code of its store link.
 */
public class CreateAppFragment extends CreateQRFragment {

    private EditText etPackage;

    public CreateAppFragment() {
        super(R.layout.fragment_create_app, "App");
    }

    @Override
    protected void findInputs(View view) {
        etPackage = view.findViewById(R.id.et_app_package);
        etPackage.setTypeface(typeface);
    }

    @Override
    protected String codeText() {
        // Surrounding spaces are trimmed, so " org.example.app " gives a link ending in
        // "?id=org.example.app". An empty name sets the field error and returns null, so no code
        // is made.
        String packageName = etPackage.getText().toString().trim();
        if (packageName.equals("")) {
            etPackage.setError("Enter package name");
            return null;
        }
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
