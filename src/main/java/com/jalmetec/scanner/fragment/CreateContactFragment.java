package com.jalmetec.scanner.fragment;

import android.view.View;
import android.widget.EditText;

import com.jalmetec.scanner.R;

/**
 * Screen that turns a name, phone number and email address into a MECARD contact QR code.
 */
public class CreateContactFragment extends CreateQRFragment {

    /** The characters that the format escapes with a backslash. */
    private static final String SPECIALS = "\\;,:";
    private EditText etName, etPhone, etEmail;

    public CreateContactFragment() {
        super(R.layout.fragment_create_contact, "Contact");
    }

    @Override
    protected void findInputs(View view) {
        etName = view.findViewById(R.id.et_contact_name);
        etPhone = view.findViewById(R.id.et_contact_phone);
        etEmail = view.findViewById(R.id.et_contact_email);
        etName.setTypeface(typeface);
        etPhone.setTypeface(typeface);
        etEmail.setTypeface(typeface);
    }

    @Override
    protected String codeText() {
        // Only the name is required, so the error is set on the name field alone.
        String name = etName.getText().toString().trim();
        if (name.equals("")) {
            etName.setError("Enter name");
            return null;
        }
        // An empty phone or email still appears as an empty field. For example, the name Doe;John
        // becomes N:Doe\;John, so its ';' does not end the field early.
        return "MECARD:N:" + escape(name, SPECIALS)
                + ";TEL:" + escape(etPhone.getText().toString().trim(), SPECIALS)
                + ";EMAIL:" + escape(etEmail.getText().toString().trim(), SPECIALS) + ";;";
    }
}
