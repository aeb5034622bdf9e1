/*
 * A title-less yes/no dialog that activates a bonus rate. It drives views owned by the calling
 * screen: on yes it disables the caller's button, shows the caller's progress bar and queues a GET
 * request. URLHelp.activateBonusRate builds that request's URL from stored credentials and the
 * bonus code. The dialog then dismisses itself without waiting for the reply. The response handler
 * reads the error flag under respuesta_comun and reports through GetSuccessOrErrorListener: true
 * with an empty code, or false with the server's error_code. The button is made clickable again on
 * every completion path.
 */
package com.belmeno.lcrcom.fragments.rates;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.user.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusRateConfirmDialog extends Dialog{

    private String TAG = BonusRateConfirmDialog.class.getSimpleName();
    private Context context;
    private String bonusCode;
    private ProgressBar progressBar;
    private GetSuccessOrErrorListener listener;
    private Button activateRateButton;

    /**
     * The progress bar and button belong to the calling screen. They must outlive this dialog,
     * because the request callbacks update them after the dialog has been dismissed.
     */
    public BonusRateConfirmDialog(Context context, String bonusCode, ProgressBar progressBar, Button activateRateButton, GetSuccessOrErrorListener listener) {
        super(context);
        this.context = context;
        this.bonusCode = bonusCode;
        this.progressBar = progressBar;
        this.listener = listener;
        this.activateRateButton = activateRateButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bonus_rate_confirm_dialog);

        Button yesButton = findViewById(R.id.yesBonusButton);
        Button noButton = findViewById(R.id.noBonusButton);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateBonusRate();
                // Dismissing right after queueing works because the callbacks touch only the
                // caller's progress bar, button and listener, never this dialog's own views.
                BonusRateConfirmDialog.this.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BonusRateConfirmDialog.this.dismiss();
            }
        });
    }

    private void activateBonusRate(){
        // Turning off clicks on the caller's button stops a second activation while one is in
        // flight. The success, JSON-failure and network-error paths each turn it back on.
        activateRateButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);

        // Activations share the app's one Volley queue. Responses arrive on the main thread, so the
        // callbacks may change views directly.
        RequestQueue requestQueue = URLHelp.getRequestQueue(getContext());
        ActivateBonusRateResListener responseListener = new ActivateBonusRateResListener();

        // Any preference key that is missing becomes an empty string, which is passed to
        // URLHelp.activateBonusRate together with bonusCode.
        String url = URLHelp.activateBonusRate(sharedPreferences.getString(UserUtil.USER_TOKEN, ""), bonusCode, sharedPreferences.getString(UserUtil.USER_USUARIO, ""), sharedPreferences.getString(UserUtil.USER_CODE_HEOS, ""), sharedPreferences.getString(UserUtil.USER_PHONE_NUMBER, ""));
        CustomLog.d(TAG, "activateBonusRate request sent");
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the caller's listener is not notified; the user only
                // sees the spinner vanish and the button become clickable again.
                CustomLog.e(TAG, "error getMessage " + error.getMessage());
                progressBar.setVisibility(View.GONE);

                activateRateButton.setClickable(true);
            }
        });

        // With caching off, each confirmed activation goes to the network instead of being
        // answered from a stored response for the same URL.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private class ActivateBonusRateResListener implements Response.Listener<JSONObject>{

        @Override
        public void onResponse(JSONObject response) {
            progressBar.setVisibility(View.GONE);
            try {
                // getJSONObject and getBoolean throw JSONException when respuesta_comun or its
                // error field is missing or of the wrong type. In that case the listener is
                // skipped and only the button is restored. A false flag reports success.
                JSONObject root = response.getJSONObject("respuesta_comun");
                if(!root.getBoolean("error")){
                    listener.successOrFailure(true, "");
                }else{
                    CustomLog.e(TAG, "error code ... "+root.getString("error_code"));

                    listener.successOrFailure(false,root.getString("error_code"));
                }

                activateRateButton.setClickable(true);
            } catch (JSONException e) {
                PrintException.printException(e, TAG);
                activateRateButton.setClickable(true);
            }
        }
    }
    /**
     * Callers get success true with an empty code, or false with the error_code string from the
     * server response.
     */
    public interface GetSuccessOrErrorListener{
        void successOrFailure(Boolean success, String errorCode);
    }
}
