/*
 * Shows a voice-mail and call-blocking settings screen. onCreateView binds the views, reads the
 * company code from shared preferences and starts fetchVoiceMailSettings, which hides the settings
 * layout behind a spinner while a Volley GET runs. On success, VoiceMailSettingsResListener sets
 * each switch from the JSON and reveals the layout; on a server-reported or network error, only
 * the spinner is hidden, so the settings stay out of view. onClick toggles the two collapsible
 * sections, whose open state lives in visibleBuzon and visibleBloqueos, and opens three other
 * destinations. This class attaches no listeners to the switches, so they only display the fetched
 * state.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMailBoxFragment extends Fragment implements View.OnClickListener {

    private ImageView buzonImage;
    private ImageView bloqueosImage;
    private LinearLayout buzonLinearLayout;
    private LinearLayout bloqueosLinearLayout;
    private RelativeLayout buzonRelativeLayout;
    private RelativeLayout bloqueosRelativeLayout;
    /**
     * Expanded state of each section; it must match the section's visibility, so it is changed
     * only in onClick and reset when the view is recreated.
     */
    private Boolean visibleBuzon = false;
    private Boolean visibleBloqueos = false;
    private ProgressBar voiceProgressBar;
    private LinearLayout voiceSettingsLayout;
    /**
     * Bound in onCreateView and set only by the response listener, which needs them bound before
     * the request is queued.
     */
    private SwitchButton bajoSwitch, altoSwitch, llameSwitch, siEstoySwitch, apagadoSwitch, siNoContestoSwitch, activeBuzonSwitch;
    private SwitchButton blockIncomingCallsSwitch, blockOutGoingCallsSwitch, blockDataSwitch, blockSmsSwitch, blockSimSwitch;
    private SharedPreferences sharedPrefs;
    private TextView consumoConditionVoice;
    private ImageView nextScreenBuzon;
    private Button buttonRateBuzon;
    /**
     * Stored as a string; when the key is absent it is "-1", which onClick treats as limited
     * access.
     */
    private String codeEmpresa;
    private String TAG = VoiceMailBoxFragment.class.getSimpleName();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public VoiceMailBoxFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.voice_mail_box_settings, container, false);

        buzonImage = view.findViewById(R.id.buzonImage);
        bloqueosImage = view.findViewById(R.id.bloqueosImage);

        buzonLinearLayout = view.findViewById(R.id.buzonLinearLayout);
        bloqueosLinearLayout = view.findViewById(R.id.bloqueosLinearLayout);

        buzonRelativeLayout = view.findViewById(R.id.buzonRelativeLayout);
        bloqueosRelativeLayout = view.findViewById(R.id.bloqueosRelativeLayout);
        // A new view starts with both sections collapsed, also when back returns to this screen.
        visibleBuzon = false;
        visibleBloqueos = false;

        voiceProgressBar = view.findViewById(R.id.voiceProgressBar);
        voiceSettingsLayout = view.findViewById(R.id.voiceSettingsLayout);

        // Tints the spinner's indeterminate drawable light gray by multiplying its colors.
        voiceProgressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

        bajoSwitch = view.findViewById(R.id.bajoSwitch);
        altoSwitch = view.findViewById(R.id.altoSwitch);
        blockIncomingCallsSwitch = view.findViewById(R.id.blockIncomingCallsSwitch);
        blockOutGoingCallsSwitch = view.findViewById(R.id.blockOutGoingCallsSwitch);
        blockDataSwitch = view.findViewById(R.id.blockDataSwitch);
        blockSmsSwitch = view.findViewById(R.id.blockSmsSwitch);
        blockSimSwitch = view.findViewById(R.id.blockSimSwitch);
        llameSwitch = view.findViewById(R.id.llameSwitch);
        siEstoySwitch = view.findViewById(R.id.siEstoySwitch);
        apagadoSwitch = view.findViewById(R.id.apagadoSwitch);
        siNoContestoSwitch = view.findViewById(R.id.siNoContestoSwitch);
        activeBuzonSwitch = view.findViewById(R.id.activeBuzonSwitch);
        consumoConditionVoice = view.findViewById(R.id.consumoConditionVoice);

        nextScreenBuzon = view.findViewById(R.id.nextScreenBuzon);
        buttonRateBuzon = view.findViewById(R.id.buttonRateBuzon);

        // Must run before fetchVoiceMailSettings, which reads the user's credentials from these
        // preferences.
        sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        codeEmpresa = sharedPrefs.getString(UserUtil.USER_CODE_EMPRESA, "-1");

        buzonRelativeLayout.setOnClickListener(this);
        bloqueosRelativeLayout.setOnClickListener(this);

        nextScreenBuzon.setOnClickListener(this);
        consumoConditionVoice.setOnClickListener(this);
        buttonRateBuzon.setOnClickListener(this);

        // Called last so that every view the callbacks touch, and sharedPrefs, is already bound.
        fetchVoiceMailSettings();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; each branch matches one of the five views registered
        // with this listener.
        if (v == buzonRelativeLayout) {
            // Collapsed becomes expanded with an up arrow; expanded becomes GONE with a down
            // arrow, so the hidden section takes no space.
            if (!visibleBuzon) {
                buzonImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_settings_arrow_up));
                buzonLinearLayout.setVisibility(View.VISIBLE);
                visibleBuzon = true;
            } else {
                buzonImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_settings_arrow));
                buzonLinearLayout.setVisibility(View.GONE);
                visibleBuzon = false;
            }
        } else if (v == bloqueosRelativeLayout) {
            if (!visibleBloqueos) {
                bloqueosImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_settings_arrow_up));
                bloqueosLinearLayout.setVisibility(View.VISIBLE);
                visibleBloqueos = true;
            } else {
                bloqueosImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_settings_arrow));
                bloqueosLinearLayout.setVisibility(View.GONE);
                visibleBloqueos = false;
            }
        } else if (v == nextScreenBuzon) {
            FAQFragment faqFragment = new FAQFragment();
            String backStateName = FAQFragment.class.getSimpleName();
            // The back stack entry lets back return here, which rebuilds this view, so the
            // sections collapse again and the settings are fetched again.
            getFragmentManager().beginTransaction().replace(R.id.containerFrame, faqFragment).addToBackStack(backStateName).commit();
        } else if (v == consumoConditionVoice) {
            // Hands the product page to whichever app handles ACTION_VIEW for that URL.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.operator.example/caracteristicas-producto"));
            startActivity(intent);
        } else if (v == buttonRateBuzon) {
            // Only company code 1 opens the rates screen; for example, "1" starts
            // RatesViewPagerActivity, while "2" or the default "-1" shows the limited-access
            // toast.
            if (Integer.parseInt(codeEmpresa) == 1) {
                Intent intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                intent.putExtra("childExtras", "currentTarifa");
                startActivity(intent);
            } else {
                CustomLog.makeShortToast(getActivity(), "Tienes acceso limitado");
            }
        }
    }

    /**
     * Hides the settings and shows the spinner, builds the request URL from four values stored at
     * login, and queues an uncached GET whose result reaches VoiceMailSettingsResListener or the
     * error listener below.
     */
    private void fetchVoiceMailSettings() {
        voiceSettingsLayout.setVisibility(View.GONE);
        voiceProgressBar.setVisibility(View.VISIBLE);

        // The app shares one request queue.
        RequestQueue queue = URLHelp.getRequestQueue(getActivity());
        String tokenUsuario = sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken");
        String usuario = sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario");
        String codeHeos = sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos");
        String phoneNo = sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "userPhoneNo");

        String voiceSettingsURL = URLHelp.getRoamingSettings(tokenUsuario, usuario, codeHeos, phoneNo);
        // The URL carries the user token, so it is not logged
        CustomLog.d(TAG, "download voice mail settings");

        VoiceMailSettingsResListener voiceSettingsResListener = new VoiceMailSettingsResListener();
        // GET with no request body; both callbacks are delivered on the main thread, so they may
        // update views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, voiceSettingsURL, null, voiceSettingsResListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomLog.e(TAG, "VolleyError " + error.getMessage());
                // The settings layout is left hidden here, so after a network error the screen
                // shows neither data nor spinner.
                voiceProgressBar.setVisibility(View.GONE);
                // The request can finish after the user has left this screen, so the toast is
                // shown only while the fragment is still attached.
                if (getActivity() != null && isAdded()) {
                    CustomLog.makeLongToast(getActivity(), "Algo salió mal");
                }
            }
        });
        // Skips Volley's cache so that every opening of the screen gets current values from the
        // server.
        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);
    }

    /**
     * Fills the screen from a response whose "respuesta_comun" object reports success or an error
     * code in its "error" field.
     */
    private class VoiceMailSettingsResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // If "respuesta_comun" is missing, a JSONException jumps to the catch, and the
                // layout stays hidden with the spinner still showing.
                JSONObject respuesta_comun = response.getJSONObject("respuesta_comun");
                if (!respuesta_comun.getBoolean("error")) {
                    // The layout is revealed before the fields are read, so a missing field leaves
                    // it visible with the earlier switches set and the rest unchanged.
                    voiceSettingsLayout.setVisibility(View.VISIBLE);
                    voiceProgressBar.setVisibility(View.GONE);

                    String alto_coste = response.getString("llamadas_premium_alto_coste");
                    String bajo_coste = response.getString("llamadas_premium_bajo_coste");
                    // The premium fields arrive as strings, and only an exact "t" turns a switch
                    // on; for example, "t" checks altoSwitch, while "f" or "true" clears it.
                    if (alto_coste.equals("t")) {
                        altoSwitch.setChecked(true);
                    } else {
                        altoSwitch.setChecked(false);
                    }
                    if (bajo_coste.equals("t")) {
                        bajoSwitch.setChecked(true);
                    } else {
                        bajoSwitch.setChecked(false);
                    }
                    // These fields are read as booleans; org.json also accepts the strings "true"
                    // and "false", in any case, and throws on anything else.
                    blockIncomingCallsSwitch.setChecked(response.getBoolean("bloqueo_de_llamadas_entrantes"));
                    blockOutGoingCallsSwitch.setChecked(response.getBoolean("bloqueo_de_llamadas_salientes"));

                    blockDataSwitch.setChecked(response.getBoolean("bloqueo_datos"));
                    blockSmsSwitch.setChecked(response.getBoolean("envio_sms"));

                    blockSimSwitch.setChecked(response.getBoolean("bloqueo_sim"));
                    llameSwitch.setChecked(response.getBoolean("desvio_incondicional"));
                    siEstoySwitch.setChecked(response.getBoolean("desvio_si_ocupado"));
                    apagadoSwitch.setChecked(response.getBoolean("desvio_si_no_accesible"));
                    siNoContestoSwitch.setChecked(response.getBoolean("desvio_si_no_contesta"));

                    activeBuzonSwitch.setChecked(response.getBoolean("buzon_voz"));
                } else {
                    // Server-reported failure: both views are hidden, and the error code is logged
                    // and then shown as a description only if the fragment is still attached.
                    voiceSettingsLayout.setVisibility(View.GONE);
                    voiceProgressBar.setVisibility(View.GONE);
                    CustomLog.e(TAG, "error code ... " + respuesta_comun.getString("error_code") + " inside VoiceMailSettingsResListener");
                    if (getActivity() != null && isAdded()) {
                        PrintErrorCustom.printErrorDescription(respuesta_comun.getString("error_code"), getActivity());
                    }
                }
            } catch (JSONException exception) {
                // Parsing errors are only logged; the views keep whatever visibility they had when
                // the exception was thrown.
                PrintException.printException(exception, TAG);
            }
        }
    }
}
