/*
 * Builds Wi-Fi network text for the shared create screen. It escapes the name and password, and
 * chooses a WPA or an open network depending on whether a password was typed.
 */
package com.jalmetec.scanner.fragment;

import android.view.View;
import android.widget.EditText;

import com.jalmetec.scanner.R;

/**
 * Screen that turns a network name and password into a Wi-Fi QR code.
 */
public class CreateWifiFragment extends CreateQRFragment {

    /** The characters that the format escapes with a backslash. */
    private static final String SPECIALS = "\\;,:\"";
    private EditText etName, etPassword;

    public CreateWifiFragment() {
        super(R.layout.fragment_create_wifi, "Wifi");
    }

    @Override
    protected void findInputs(View view) {
        etName = view.findViewById(R.id.et_wifi_name);
        etPassword = view.findViewById(R.id.et_wifi_password);
        etName.setTypeface(typeface);
        etPassword.setTypeface(typeface);
    }

    @Override
    protected String codeText() {
        String name = etName.getText().toString().trim();
        // The password is not trimmed, so its leading or trailing spaces are kept; only the name
        // is trimmed.
        String password = etPassword.getText().toString();
        if (name.equals("")) {
            etName.setError("Enter network name");
            return null;
        }
        // An empty password gives an open network with no P field. The name "Home;Net" becomes
        // "WIFI:T:nopass;S:Home\;Net;;".
        if (password.equals(""))
            return "WIFI:T:nopass;S:" + escape(name, SPECIALS) + ";;";
        // For the password pa"ss:1, the quote and the colon are escaped as well, giving
        // P:pa\"ss\:1.
        return "WIFI:T:WPA;S:" + escape(name, SPECIALS) + ";P:" + escape(password, SPECIALS) + ";;";
    }
}
