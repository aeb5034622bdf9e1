/*
 * Confirmation screen for a successful password-reset request: it shows the email address and the
 * message passed in its arguments. The user can go back, close the host activity, or open the
 * general conditions PDF in a browser. Arguments must be set before the view is created, because
 * getArguments() is used without a null check; ForgotPasswordFragment fills them using the two key
 * constants.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmeno.lcrcom.R;

public class EmailSentFragment extends Fragment{

    /**
     * Argument keys are public so the sender and this fragment use the same names.
     */
    public static final String INTENT_EMAIL_ID = "intentEmailId";
    public static final String INTENT_SUCCESS_MESSAGE = "intentSuccessMessage";

    public EmailSentFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.email_sent_fragment_layout,container,false);

        final TextView emailTextView = rootView.findViewById(R.id.emailSentTextView);
        final TextView successTextView = rootView.findViewById(R.id.successMessageEmail);

        final Button cancelButton = rootView.findViewById(R.id.cancelButtonEmailSent);
        final Button submitButton = rootView.findViewById(R.id.submitButtonEmailSent);
        final TextView conditionEmailSent = rootView.findViewById(R.id.conditionEmailSent);

        // One listener for all three views, matched by reference against the local finals captured
        // from the inflated layout.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == cancelButton){
                    // Hands back handling to the activity; ForgotPasswordFragment adds this screen
                    // to the back stack, so going back can return to the form.
                    getActivity().onBackPressed();
                } else if(v == submitButton){
                    // Closes the whole host activity, not just this fragment.
                    getActivity().finish();
                }else if(v == conditionEmailSent){

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://www.mobile-operator.example/_/files/Condiciones_generales_contratacion.pdf"));
                    startActivity(browserIntent);
                }
            }
        };

        cancelButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        conditionEmailSent.setOnClickListener(clickListener);

        // TextUtils.isEmpty is true for both null and "", so a missing key leaves the layout's
        // default text in place.
        String emailID = getArguments().getString(INTENT_EMAIL_ID);
        if(!TextUtils.isEmpty(emailID))
            emailTextView.setText(emailID);

        String successMsg = getArguments().getString(INTENT_SUCCESS_MESSAGE);
        if(!TextUtils.isEmpty(successMsg))
            successTextView.setText(successMsg);
        return rootView;
    }
}
