/*
 * A title-less confirmation dialog for switching the user's rate to rateCode. On yes it locks the
 * caller's button, shows the caller's progress bar and sends a GET request built by
 * URLHelp.getRateChanged from stored preferences, then closes immediately. When the JSON reply
 * arrives, it hides the progress bar and checks the error flag in respuesta_comun. It then tells
 * GetSuccessOrErrorListener either success or the server's error_code. A network error or an
 * unreadable reply only restores the button and hides the progress bar.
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

public class ChangeRateConfirmDialog extends Dialog {

    private String TAG = ChangeRateConfirmDialog.class.getSimpleName();
    private Context context;
    private String rateCode;
    private ProgressBar progressBar;
    private GetSuccessOrErrorListener listener;
    private Button changeRateButton;

    /**
     * The progress bar and button are views on the calling screen. The dialog changes them around
     * the request and keeps no reference to its own layout after dismissal.
     */
    public ChangeRateConfirmDialog(Context context,String rateCode,  ProgressBar progressBar, Button changeRateButton, GetSuccessOrErrorListener listener) {
        super(context);
        this.context = context;
        this.rateCode = rateCode;
        this.progressBar = progressBar;
        this.listener = listener;
        this.changeRateButton = changeRateButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_rate_confirm_dialog);

        Button yesButton = findViewById(R.id.yesChangeRateButton);
        Button noButton = findViewById(R.id.noChangeRateButton);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeRate();
                // The dialog closes as soon as the request is queued; the result reaches the
                // caller only through the listener passed in.
                ChangeRateConfirmDialog.this.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeRateConfirmDialog.this.dismiss();
            }
        });
    }

    private void changeRate(){
        // The button stays unclickable until a response or error comes back, which prevents
        // duplicate rate-change requests from repeated taps.
        changeRateButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);

        RequestQueue requestQueue = URLHelp.getRequestQueue(getContext());
        ChangeRateResListener responseListener = new ChangeRateResListener();

        // Any preference key that is missing is filled with its literal default name, such as
        // "userToken", rather than an empty string, before being sent with rateCode.
        String url = URLHelp.getRateChanged(sharedPreferences.getString(UserUtil.USER_TOKEN, "userToken"), rateCode, sharedPreferences.getString(UserUtil.USER_USUARIO, "userUsuario"), sharedPreferences.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"), sharedPreferences.getString(UserUtil.USER_PHONE_NUMBER, "userPhoneNo"));
        CustomLog.d(TAG, "changeRate request sent");
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No listener callback happens here, so the caller learns nothing about a failed
                // network request beyond the restored button.
                CustomLog.e(TAG, "error getMessage " + error.getMessage());

                changeRateButton.setClickable(true);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Caching is disabled so that a repeated change to the same rate always reaches the server
        // instead of replaying an earlier reply.
        request.setShouldCache(false);
        requestQueue.add(request);
    }



    private class ChangeRateResListener implements Response.Listener<JSONObject>{

        @Override
        public void onResponse(JSONObject response) {
            progressBar.setVisibility(View.GONE);
            try {

                // A missing respuesta_comun object or error field throws JSONException. The catch
                // then restores the button without calling the listener, and the progress bar was
                // already hidden above.
                JSONObject root = response.getJSONObject("respuesta_comun");
                if(!root.getBoolean("error")){//NO HAY ERROR SE PUEDE CAMBIAR LA TARIFA
                    listener.successOrFailure(true,"");
                }else{//HUBO ERROR
                    CustomLog.e(TAG, "error code ... "+root.getString("error_code")+" inside ChangeRateResListener");


                    listener.successOrFailure(false,root.getString("error_code"));
                }
                changeRateButton.setClickable(true);
            } catch (JSONException e) {
                PrintException.printException(e, TAG);
                changeRateButton.setClickable(true);
            }
        }
    }
    /**
     * success is true with an empty code, or false with the error_code returned by the server.
     */
    public interface GetSuccessOrErrorListener{
        void successOrFailure(Boolean success, String errorCode);
    }
}
