/*
 * Error screen for a password-reset request the server answers with KO. It shows the server's
 * message from its arguments and offers four actions: back, close the activity, open the
 * conditions PDF, or tap a contact area that opens the phone dialer. Arguments must be set before
 * the view is created, since getArguments() is used without a null check.
 */
package com.belmeno.lcrcom.fragments.forgotPassword;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmeno.lcrcom.R;

/**
 * Shows error when error occurs on Back end with some text
 */
public class ErrorEmailSentFragment extends Fragment {

    /**
     * Argument key filled by ForgotPasswordFragment with the server's mensaje field.
     */
    public static final String INTENT_ERROR_MESSAGE = "intentErrorMessage";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.error_email_sent_fragment, container, false);

        final Button cancelButton = rootView.findViewById(R.id.cancelButtonErrorEmail);
        final Button submitButton = rootView.findViewById(R.id.submitButtonErrorEmail);
        final TextView conditionText = rootView.findViewById(R.id.conditionErrorEmail);
        final LinearLayout contactLayout = rootView.findViewById(R.id.contactErrorLayout);
        final TextView errorMessageTextView = rootView.findViewById(R.id.errorMessageEmail);

        // A null or empty message keeps the layout's default error text.
        String errorMsg = getArguments().getString(INTENT_ERROR_MESSAGE);
        if (!TextUtils.isEmpty(errorMsg))
            errorMessageTextView.setText(errorMsg);

        // Matches the clicked view by reference against the four captured views; the whole contact
        // LinearLayout acts as one tap target.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v == cancelButton) {
                    getActivity().onBackPressed();
                } else if (v == submitButton) {
                    // Closes the entire host activity, leaving the reset flow.
                    getActivity().finish();
                } else if (v == conditionText) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://www.mobile-operator.example/_/files/Condiciones_generales_contratacion.pdf"));
                    startActivity(browserIntent);
                } else if (v == contactLayout) {
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call, so no call permission is involved.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse("tel:910000000"));
                    startActivity(phoneIntent);
                }
            }
        };
        cancelButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        conditionText.setOnClickListener(clickListener);
        contactLayout.setOnClickListener(clickListener);
        return rootView;
    }

}
