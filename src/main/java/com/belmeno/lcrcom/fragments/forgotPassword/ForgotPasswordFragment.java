/*
 * Password-recovery form: the user picks an identification type in a spinner and types an
 * identification code. Submit checks both, then changePassword sends a GET request through the
 * shared Volley queue. ForgetPasswordResListener puts EmailSentFragment into forgetPasswordFrame
 * on OK, or ErrorEmailSentFragment on KO. The spinner listener saves the selected label in
 * typeTextSpinner, which both the check and the one-letter type mapping read, so a selection must
 * have been reported before submit. The progress bar shows while a request is pending and is
 * hidden on a response or an error.
 */
package com.belmeno.lcrcom.fragments.forgotPassword;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.PrintException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {

    private Button cancelButton;
    private Button submitButton;
    private ProgressBar progressBar;
    /**
     * Entry 0 is a placeholder heading; the submit check rejects it, so it never reaches the
     * request.
     */
    private String[] identificationList = {"TIPO DE IDENTIFICACIÓN","NIF", "CIF", "PASAPORTE", "TARJETA DE RESIDENCIA"};

    private TextView codeIdentificationTextView;
    /**
     * Label text of the spinner's current selection, set only by the selection listener.
     */
    private String typeTextSpinner;
    private String identificationCode;

    private String TAG = ForgotPasswordFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.forgot_password_fragment,container,false);

        cancelButton = rootView.findViewById(R.id.cancelButtonForgetPass);
        submitButton = rootView.findViewById(R.id.submitButtonForgetPass);

        codeIdentificationTextView = rootView.findViewById(R.id.codeIdentificationTextView);

        progressBar = rootView.findViewById(R.id.forgetPassProgress);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

        // Spinner of identification type
        final Spinner spinner = rootView.findViewById(R.id.identificationTypeSpinner);
        ArrayAdapter<String> identifyAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_text_forget_passsword,identificationList);
        identifyAdapter.setDropDownViewResource(R.layout.dropdown_item_spinner);
        spinner.setAdapter(identifyAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null row view is skipped, leaving the previous value of typeTextSpinner
                // unchanged.
                if(view != null){
                  // Reads the label from the shown row rather than from identificationList, so the
                  // comparisons below rely on the row text matching those strings, ignoring case.
                  TextView selectedTextView = (TextView) view;
                    typeTextSpinner = selectedTextView.getText().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(v == cancelButton){
                    getActivity().onBackPressed();
                }else if(v == submitButton){
                    identificationCode = codeIdentificationTextView.getText().toString();
                    // The two conditions are checked again one by one, so both toasts can appear:
                    // placeholder type plus an empty code gives two toasts and no request; the
                    // isAdded check skips toasts once the fragment is detached.
                    if(typeTextSpinner.equalsIgnoreCase("TIPO DE IDENTIFICACIÓN") || TextUtils.isEmpty(identificationCode)){
                        if(typeTextSpinner.equalsIgnoreCase("TIPO DE IDENTIFICACIÓN") && getActivity() != null && isAdded())
                            CustomLog.makeLongToast(getActivity(),"Seleccione el tipo de identificación");
                        if(TextUtils.isEmpty(identificationCode) && getActivity() != null && isAdded())
                            CustomLog.makeLongToast(getActivity(),"Por favor escriba el código de identificación");
                    }else
                        changePassword();
                }
            }
        };
        cancelButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        return rootView;
    }

    private void changePassword(){

        // Shown before the request starts; both the error listener and the response listener hide
        // it.
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = URLHelp.getRequestQueue(getActivity());
        ForgetPasswordResListener resListener = new ForgetPasswordResListener();
        // Maps the label to a one-letter code, for example PASAPORTE to P or TARJETA DE RESIDENCIA
        // to T; any other label maps to an empty string.
        String typeID  = typeTextSpinner.equalsIgnoreCase("NIF") ? "N" :
                typeTextSpinner.equalsIgnoreCase("CIF") ? "C" :
                        typeTextSpinner.equalsIgnoreCase("PASAPORTE") ? "P" :
                                typeTextSpinner.equalsIgnoreCase("TARJETA DE RESIDENCIA") ? "T" : "";

        // The type code and the typed identification code are both handed to
        // URLHelp.forgetPassword to build the request URL.
        String changePasswordUrl = URLHelp.forgetPassword(typeID,identificationCode);
        CustomLog.d(TAG,"forget password url "+changePasswordUrl);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, changePasswordUrl, null, resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only log, toast a generic message and hide the spinner;
                // the form stays on screen for another try.
                CustomLog.e(TAG,"VolleyError "+error.getMessage());
                CustomLog.makeLongToast(getActivity(),"Algo salió mal");
                progressBar.setVisibility(View.GONE);
            }
        });
        // Turns off Volley's response cache for this request, so each submit goes to the server.
        objectRequest.setShouldCache(false);
        requestQueue.add(objectRequest);
    }


    /**
     * Response listener for forget password
     */
    private class ForgetPasswordResListener implements Response.Listener<JSONObject>{

        @Override
        public void onResponse(JSONObject response) {
            try {
                // A missing respuesta_comun, error, resp, email or mensaje key throws
                // JSONException, which the catch below only logs.
                JSONObject respuestaComun = response.getJSONObject("respuesta_comun");
                String resp;
                Fragment fragment= null;
                String fragmentName = "";
                // Hidden before any further parsing, so the progress bar disappears even if a
                // later lookup throws.
                progressBar.setVisibility(View.GONE);

                // When the error flag is true, nothing else happens: no screen change and no
                // message.
                if(!respuestaComun.getBoolean("error")) {

                     resp = response.getString("resp");
                    // Compared ignoring case, so "ok" and "OK" both lead to the success screen.
                    if(resp.equalsIgnoreCase("OK")) {
                        fragment = new EmailSentFragment();
                        fragmentName = EmailSentFragment.class.getSimpleName();
                        Bundle bundle = new Bundle();
                        bundle.putString(EmailSentFragment.INTENT_EMAIL_ID,response.getString("email"));
                        bundle.putString(EmailSentFragment.INTENT_SUCCESS_MESSAGE, response.getString("mensaje"));
                        fragment.setArguments(bundle);
                    } else if(resp.equalsIgnoreCase("KO")) {
                        fragment = new ErrorEmailSentFragment();
                        fragmentName = ErrorEmailSentFragment.class.getSimpleName();
                        Bundle bundle = new Bundle();
                        bundle.putString(ErrorEmailSentFragment.INTENT_ERROR_MESSAGE, response.getString("mensaje"));
                        fragment.setArguments(bundle);
                    }
                    // replace plus addToBackStack lets going back from the result screen bring the
                    // form back; the back-stack entry is named after the result fragment's class.
                    getFragmentManager().beginTransaction().replace(R.id.forgetPasswordFrame,fragment).addToBackStack(fragmentName).commit();
                }
            } catch (JSONException e) {
                // Parsing failures are only logged under this class's tag; the user sees no
                // message.
                PrintException.printException(e,TAG);
            }
        }
    }
}
