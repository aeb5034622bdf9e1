/*
 * Fetches a phone line's roaming state, a roaming date and four call-feature flags from the server
 * and shows them, and routes taps to an FAQ screen, an external web page or a rates activity.
 * onCreateView binds the views, reads the company code and credentials source from shared
 * preferences, then starts fetchRoamingSettings. That method hides the content behind a spinner
 * and queues a non-cached GET. RoamingSettingsResListener or the anonymous error listener then
 * ends the loading state, and the content is shown only when the response's common block reports
 * no error. The preferences and views must be bound before the fetch, because the request URL and
 * both listeners read them.
 */
package com.belmeno.lcrcom.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.RatesViewPagerActivity;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.PrintErrorCustom;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.fragments.FAQFragment.FAQFragment;
import com.belmeno.lcrcom.user.UserUtil;
import com.belmeno.lcrcom.utils.SwitchButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingSettingsFragment extends Fragment implements View.OnClickListener
{
    /**
     * Used as the log tag for every CustomLog call in this fragment and its listeners.
     */
    private String TAG = RoamingSettingsFragment.class.getSimpleName();

    private ProgressBar roamingProgressBar;
    private LinearLayout roamingLayout;
    private SharedPreferences sharedPrefs;
    /**
     * Company code read once in onCreateView and compared against 1 when the rates button is
     * tapped.
     */
    private String codeEmpresa;

    //views
    private TextView stateRoaming, raomingDateFrom, consumoConditionRoaming;
    /**
     * Filled only from the server response; no listener is attached to them here.
     */
    private SwitchButton avisoSwitch, identificationSwitch, retencionSwitch, esperaSwitch;
    private ImageView nextScreenRoaming;
    private Button roamButtonRates;

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public RoamingSettingsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.roaming_settings_fragment, container, false);

        roamingProgressBar = view.findViewById(R.id.roamingProgressBar);
        roamingLayout = view.findViewById(R.id.roamingLayout);
        // Tints the spinner light grey by multiplying its drawable's colours.
        roamingProgressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY,
                PorterDuff.Mode.MULTIPLY);

        //initViews
        stateRoaming = view.findViewById(R.id.stateRoaming);
        raomingDateFrom = view.findViewById(R.id.raomingDateFrom);
        avisoSwitch = view.findViewById(R.id.avisoSwitch);
        identificationSwitch = view.findViewById(R.id.identificationSwitch);
        retencionSwitch = view.findViewById(R.id.retencionSwitch);
        esperaSwitch = view.findViewById(R.id.esperaSwitch);
        consumoConditionRoaming = view.findViewById(R.id.consumoConditionRoaming);
        nextScreenRoaming = view.findViewById(R.id.nextScreenRoaming);
        roamButtonRates = view.findViewById(R.id.roamButtonRates);

        nextScreenRoaming.setOnClickListener(this);
        consumoConditionRoaming.setOnClickListener(this);
        roamButtonRates.setOnClickListener(this);

        // Must run before fetchRoamingSettings, which reads the token, user, code and phone number
        // from these preferences to build the URL.
        sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        // If no code is stored, the "-1" default parses to -1, so the rates button only shows the
        // limited-access toast.
        codeEmpresa = sharedPrefs.getString(UserUtil.USER_CODE_EMPRESA,"-1");

        // Starts the fetch on every view creation, so returning to this fragment reloads the data.
        fetchRoamingSettings();

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // One click listener serves three views, told apart by comparing references with the bound
        // fields.
        if(v==nextScreenRoaming) {
            FAQFragment faqFragment = new FAQFragment();
            String tag = FAQFragment.class.getSimpleName();

            // Replaces whatever is in the activity's container frame and puts the transaction on
            // the back stack, so Back returns here.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.containerFrame, faqFragment)
                    .addToBackStack(tag)
                    .commit();
        }
        else if(v==consumoConditionRoaming) {
            // Hands the page to whichever app handles ACTION_VIEW for web links, usually a
            // browser.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.mobile-operator.example/caracteristicas-producto"));
            startActivity(intent);

        }
        else if(v==roamButtonRates) {

            // Only company code 1 may open the current-rates screen; for example, a stored "3" or
            // the default "-1" gives the toast.
            if(Integer.parseInt(codeEmpresa) == 1) {

                Intent intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                intent.putExtra("childExtras", "currentTarifa");
                startActivity(intent);

            }else {
                CustomLog.makeShortToast(getActivity(), "Tienes acceso limitado");
            }
        }
    }

    /**
     * Puts the screen into its loading state and queues one GET request; the result arrives later
     * on the listeners below.
     */
    private void fetchRoamingSettings() {

        roamingProgressBar.setVisibility(View.VISIBLE);
        roamingLayout.setVisibility(View.GONE);

        // The app shares one request queue.
        RequestQueue mQueue = URLHelp.getRequestQueue(getActivity());

        //get roaming settings url
        String roamingUrl = URLHelp.getRoamingSettings(
                sharedPrefs.getString(UserUtil.USER_TOKEN,"userToken"),
                sharedPrefs.getString(UserUtil.USER_USUARIO,"userUsuario"),
                sharedPrefs.getString(UserUtil.USER_CODE_HEOS,"userCodeHeos"),
                sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER,"userPhoneNo")

        );

        CustomLog.d(TAG,"download roaming settings");

        Response.Listener<JSONObject> responseListener = new RoamingSettingsResListener();

        // The progress bar and content are hidden on any network or parse failure, but the toast
        // is guarded because the fragment may already be detached when the callback runs.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                CustomLog.e(TAG,"VolleyError "+error.getMessage());

                roamingProgressBar.setVisibility(View.GONE);
                roamingLayout.setVisibility(View.GONE);

                // getActivity() is null after detaching, and the toast needs a context.
                if(getActivity()!=null && isAdded())
                {
                    CustomLog.makeLongToast(getActivity(),"Algo salió mal");
                }

            }
        };

        // Request a JSON object response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, roamingUrl,
                null,responseListener, errorListener);

        // Add the request to the RequestQueue.
        jsonObjectRequest.setShouldCache(false);
        // Caching is turned off just above, so each call goes to the server rather than replaying
        // an earlier answer.
        mQueue.add(jsonObjectRequest);
    }


    /**
     * Inner class so it can reach the fragment's views and its isAdded() state directly.
     */
    private class RoamingSettingsResListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            try{

                // Every response carries a "respuesta_comun" block whose boolean "error" decides
                // between showing data and showing an error message.
                JSONObject error_object = response.getJSONObject("respuesta_comun");
                boolean error = error_object.getBoolean("error");

                if (!error) {
                    // The content is made visible before the fields are read, so a missing key
                    // after this point leaves the layout shown with only the values set so far.
                    roamingProgressBar.setVisibility(View.GONE);
                    roamingLayout.setVisibility(View.VISIBLE);

                    Boolean avisoLlamadas = response.getBoolean("aviso_de_llamadas");
                    Boolean identificacion = response.getBoolean("identificacion_numero");
                    Boolean retencion = response.getBoolean("retencion_de_llamada");
                    Boolean esperallamada = response.getBoolean("llamada_en_espera");
                    Boolean roamingActive = response.getBoolean("roaming");

                    // Maps the boolean roaming flag to one of two fixed labels.
                    if (roamingActive) {
                        stateRoaming.setText("Activo");
                    } else {
                        stateRoaming.setText("Desactivo");
                    }

                    // The server's date is parsed with one pattern and redisplayed with the other.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/mm/yyyy", Locale.getDefault());
                    SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-mm-dd",Locale.getDefault());
                    String convertedDate = "";
                    try {
                        // If parsing fails, convertedDate stays empty and the date label below is
                        // cleared.
                        Date convertDate = sdfServer.parse(response.getString("roaming_fecha_hasta"));
                        convertedDate = sdf.format(convertDate);
                    } catch (ParseException e) {
                        PrintException.printException(e);
                    }
                    raomingDateFrom.setText(convertedDate);

                    //set the switches
                    avisoSwitch.setChecked(avisoLlamadas);
                    // setChecked takes a primitive boolean, so each Boolean read above is unboxed
                    // here.
                    identificationSwitch.setChecked(identificacion);
                    retencionSwitch.setChecked(retencion);
                    esperaSwitch.setChecked(esperallamada);

                } else {

                    // On a server-reported error, nothing is shown but the message.
                    roamingProgressBar.setVisibility(View.GONE);
                    roamingLayout.setVisibility(View.GONE);


                    // The error code is handed to PrintErrorCustom, which chooses the message to
                    // display.
                    String error_code = error_object.getString("error_code");
                    CustomLog.e(TAG, "error code ... " + error_code+" inside RoamingSettingsResListener");

                    // pass error code and show its message

                    if(getActivity()!=null && isAdded())
                    {
                        PrintErrorCustom.printErrorDescription(error_code,getActivity());
                    }

                }


            }
            catch (JSONException e)
            {
                // A JSON problem is only logged; the views keep whatever state they had when the
                // exception was thrown.
                PrintException.printException(e, TAG);
            }
        }
    }
}
