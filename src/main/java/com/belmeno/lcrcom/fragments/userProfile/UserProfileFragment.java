/*
 * Shows the signed-in user's profile screen. It reads the token, user and code values from shared
 * preferences, starts two GET requests through Volley, and fills the views from their JSON
 * replies. Each reply holds a "respuesta_comun" object whose boolean "error" decides between
 * filling the views and showing a described error code. Taps toggle the domicile and fiscal
 * address panels, unlock the contact fields, and save edits with a third GET whose URL carries the
 * typed text. A successful save reloads the profile and locks the fields again; other taps open a
 * web page, the settings fragment, or the rates activity.
 */
package com.belmeno.lcrcom.fragments.userProfile;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.activities.RatesViewPagerActivity;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.PrintErrorCustom;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.fragments.settings.SettingsFragment;
import com.belmeno.lcrcom.user.UserUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag passed to every CustomLog call and to PrintException in this class.
     */
    private String TAG = UserProfileFragment.class.getSimpleName();

    private SharedPreferences sharedPrefs;
    /**
     * Written by the done-button branch of onClick just before editUserProfile reads it, so that
     * order must be kept or the request goes out with a null or stale URL.
     */
    private String editDownloadUrl;
    /**
     * Read once in onCreateView with "-1" as the default when nothing is stored, and parsed only
     * when the rates button is tapped.
     */
    private String codeEmpresa;

    /**
     * Each address has a summary row and an inner expanded layout; onClick keeps exactly one of
     * the pair visible.
     */
    private LinearLayout userDomicilioLayout;
    private LinearLayout userDomiFiscalLayout;
    private LinearLayout innerDomicilioLayout;
    private LinearLayout innerDomiFiscalLayout;
    private ImageView userNextScreen;

    /**
     * Spinner and content are swapped by the request methods and their listeners, so exactly one
     * is meant to show once a reply has been handled.
     */
    private ProgressBar userProfileProgressBar;
    private LinearLayout userProfileLayout;

    private EditText firstNameUser;
    private EditText surNameUser;
    private EditText identificationUser;
    private ImageView userProfileImage;

    private EditText movilNoUser;
    private EditText fijoTelUser;
    private EditText emailUser;
    private ImageView editFirstImage;
    private Button doneFirstButton;
    private Button buttonUserRates;

    private ImageView domicilioInnerImage;
    private ImageView domiFiscalInnerImage;
    private TextView userConsumoCondition;

    private TextView domStreet;
    private TextView domCity;
    private TextView domPostalCode;
    private TextView domProvinciaCode;

    private TextView fiscalStreet;
    private TextView fiscalCity;
    private TextView fiscalPostalCode;
    private TextView fiscalProvinciaCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.user_profile_fragment, container, false);

        ((MobileActivity) getActivity()).changeInToolbarNew("Perfil De Usuario");

        userProfileProgressBar = rootView.findViewById(R.id.userProfileProgressBar);
        userProfileLayout = rootView.findViewById(R.id.userProfileLayout);
        // MULTIPLY with light gray tints the indeterminate spinner drawable without replacing it.
        userProfileProgressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

        firstNameUser = rootView.findViewById(R.id.firstNameUser);
        surNameUser = rootView.findViewById(R.id.SurNameUser);
        identificationUser = rootView.findViewById(R.id.identificationUser);
        userProfileImage = rootView.findViewById(R.id.userProfileImage);

        movilNoUser = rootView.findViewById(R.id.movilNoUser);
        fijoTelUser = rootView.findViewById(R.id.fijoTelUser);
        emailUser = rootView.findViewById(R.id.emailUser);
        // Kept as a local because it is set once here and never updated by the listeners.
        TextView userCode = rootView.findViewById(R.id.userCode);

        domStreet = rootView.findViewById(R.id.domStreet);
        domCity = rootView.findViewById(R.id.domCity);
        domPostalCode = rootView.findViewById(R.id.domPostalCode);
        domProvinciaCode = rootView.findViewById(R.id.domProvinciaCode);

        fiscalStreet = rootView.findViewById(R.id.fiscalStreet);
        fiscalCity = rootView.findViewById(R.id.fiscalCity);
        fiscalPostalCode = rootView.findViewById(R.id.fiscalPostalCode);
        fiscalProvinciaCode = rootView.findViewById(R.id.fiscalProvinciaCode);

        userConsumoCondition = rootView.findViewById(R.id.userConsumoCondition);
        userDomicilioLayout = rootView.findViewById(R.id.userDomicilioLayout);
        innerDomicilioLayout = rootView.findViewById(R.id.innerDomicilioLayout);
        domicilioInnerImage = rootView.findViewById(R.id.domicilioInnerImage);
        userDomiFiscalLayout = rootView.findViewById(R.id.userDomiFiscalLayout);
        innerDomiFiscalLayout = rootView.findViewById(R.id.innerDomiFiscalLayout);
        domiFiscalInnerImage = rootView.findViewById(R.id.domiFiscalInnerImage);
        userNextScreen = rootView.findViewById(R.id.userNextScreen);

        editFirstImage = rootView.findViewById(R.id.editFirstImage);
        doneFirstButton = rootView.findViewById(R.id.doneFirstButton);
        buttonUserRates = rootView.findViewById(R.id.buttonUserRates);

        // Kept as a field because onClick and all three request builders read the token, user and
        // code values from it later.
        sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        codeEmpresa = sharedPrefs.getString(UserUtil.USER_CODE_EMPRESA,"-1");

        String userCodeUsuario = sharedPrefs.getString(UserUtil.USER_USUARIO,"userUsuario");
        // A stored user "ab12" would show as "ab12  (Codigo de cliente)", with the two spaces
        // kept; with no stored value the default "userUsuario" is shown.
        String userCodeText = userCodeUsuario.concat("  (Codigo de cliente)");
        userCode.setText(userCodeText);

        // These two requests run in parallel on the shared queue and may finish in either order.
        // Whichever response arrives sets the spinner and content visibility, so the last one to
        // arrive decides what is shown.
        userDetails();
        userAddressDetalis();

        // A single listener serves all these views; onClick tells them apart by reference.
        userDomicilioLayout.setOnClickListener(this);
        domicilioInnerImage.setOnClickListener(this);
        userDomiFiscalLayout.setOnClickListener(this);
        domiFiscalInnerImage.setOnClickListener(this);
        editFirstImage.setOnClickListener(this);
        doneFirstButton.setOnClickListener(this);
        userNextScreen.setOnClickListener(this);
        buttonUserRates.setOnClickListener(this);
        userConsumoCondition.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Comparison is by identity against the views stored in onCreateView; a click from any
        // other view falls through every branch and does nothing.
        if (v == userDomicilioLayout) {
            userDomicilioLayout.setVisibility(View.GONE);
            innerDomicilioLayout.setVisibility(View.VISIBLE);
        } else if (v == domicilioInnerImage){
            innerDomicilioLayout.setVisibility(View.GONE);
            userDomicilioLayout.setVisibility(View.VISIBLE);
        }else if (v == userDomiFiscalLayout){
            userDomiFiscalLayout.setVisibility(View.GONE);
            innerDomiFiscalLayout.setVisibility(View.VISIBLE);
        }else if (v == domiFiscalInnerImage){
            innerDomiFiscalLayout.setVisibility(View.GONE);
            userDomiFiscalLayout.setVisibility(View.VISIBLE);
        }else if (v == editFirstImage){
            // Enters edit mode: the five contact fields become focusable and get the edit
            // background, and only a successful save in EditUserProfileResListener reverses this.
            doneFirstButton.setVisibility(View.VISIBLE);
            firstNameUser.setFocusable(true);
            firstNameUser.setFocusableInTouchMode(true);
            surNameUser.setFocusable(true);
            surNameUser.setFocusableInTouchMode(true);
            movilNoUser.setFocusable(true);
            movilNoUser.setFocusableInTouchMode(true);
            fijoTelUser.setFocusable(true);
            fijoTelUser.setFocusableInTouchMode(true);
            emailUser.setFocusable(true);
            emailUser.setFocusableInTouchMode(true);

            firstNameUser.setBackgroundResource(R.drawable.setting_edit_text_background);
            surNameUser.setBackgroundResource(R.drawable.setting_edit_text_background);
            movilNoUser.setBackgroundResource(R.drawable.setting_edit_text_background);
            fijoTelUser.setBackgroundResource(R.drawable.setting_edit_text_background);
            emailUser.setBackgroundResource(R.drawable.setting_edit_text_background);
            emailUser.setFocusableInTouchMode(true);
        }else if (v == doneFirstButton){
            // The URL is built from the text in the fields at the moment of the tap, together with
            // the token, user and code read from preferences with their string defaults.
            editDownloadUrl = URLHelp
                    .editUserProfile(sharedPrefs.getString(UserUtil.USER_TOKEN,"userToken"),
                            sharedPrefs.getString(UserUtil.USER_CODE_HEOS,"userCodeHeos"),
                            sharedPrefs.getString(UserUtil.USER_USUARIO,"userUsuario"),
                            firstNameUser.getText().toString(),
                            surNameUser.getText().toString(),
                            movilNoUser.getText().toString(),
                            fijoTelUser.getText().toString(),
                            emailUser.getText().toString());
            // The fields stay editable while the request is in flight, so text typed after this
            // tap is not part of the request.
            editUserProfile();
        }else if (v == userConsumoCondition){
            // ACTION_VIEW with an https Uri lets the system pick an app to open the page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.telco-provider.example/caracteristicas-producto"));
            startActivity(intent);
        }else if (v == userNextScreen){
            // The settings fragment receives "typeExtras" set to "buzon" as its argument bundle
            // before it is swapped in.
            Fragment fragment = new SettingsFragment();
            String backStateName = SettingsFragment.class.getSimpleName();
            Bundle bundle = new Bundle();
            bundle.putString("typeExtras", "buzon");
            fragment.setArguments(bundle);
            replaceFragment(fragment,backStateName);
        }else if (v == buttonUserRates){
            // Only company code 1 has access to the rates screen
            if (Integer.parseInt(codeEmpresa) == 1){
                // The rates activity is opened with "childExtras" set to "currentTarifa".
                Intent intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                intent.putExtra("childExtras","currentTarifa");
                startActivity(intent);
            }else {
                // With nothing stored, the default "-1" parses to -1 and lands here.
                CustomLog.makeShortToast(getActivity(),"Tienes acceso limitado");
            }

        }
    }

    /**
     * Replaces whatever sits in containerFrame and records the transaction on the back stack under
     * the given name, so Back returns to this profile.
     */
    private void replaceFragment(Fragment fragment, String backStateName) {
        try {
            getFragmentManager().beginTransaction().replace(R.id.containerFrame, fragment).addToBackStack(backStateName).commit();
        } catch (Exception e) {
            // Any exception from the transaction, such as a commit after the state was saved, is
            // printed instead of ending the app.
            PrintException.printException(e);
        }
    }


    private void userDetails() {
        // Spinner shown and content hidden while loading; this runs both at creation and again
        // after a successful save.
        userProfileProgressBar.setVisibility(View.VISIBLE);
        userProfileLayout.setVisibility(View.GONE);
        RequestQueue requestQueue = URLHelp.getRequestQueue(getContext());
        UserDetailsResListener resListener = new UserDetailsResListener();
        String userDownloadUrl = URLHelp
                .getUserProfile(sharedPrefs.getString(UserUtil.USER_TOKEN,"userToken"),
                        sharedPrefs.getString(UserUtil.USER_USUARIO,"userUsuario"),
                        sharedPrefs.getString(UserUtil.USER_CODE_HEOS,"userCodeHeos"));
        CustomLog.d(TAG, "download url user profile requested");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                userDownloadUrl, null, resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure both spinner and content are hidden, leaving the
                // screen blank apart from the toast.
                CustomLog.e(TAG, "error getMessage " + error.getMessage());
                userProfileProgressBar.setVisibility(View.GONE);
                userProfileLayout.setVisibility(View.GONE);
                // The callback can arrive after the fragment is detached, when getActivity returns
                // null, so the toast is shown only while it is still added.
                if (getActivity() != null && isAdded()){
                    CustomLog.makeLongToast(getActivity(),"Algo salió mal");
                }
            }
        });
        // Caching is off so every load goes to the network and a reload after an edit cannot be
        // answered from a cached copy.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private void userAddressDetalis() {
        // No visibility change here; the spinner shown by userDetails stays up until one of the
        // replies hides it.
        RequestQueue requestQueue = URLHelp.getRequestQueue(getContext());
        UserAddressResListener resListener = new UserAddressResListener();
        // Unlike the profile request, this one also passes the stored phone number.
        String userDownloadUrl = URLHelp
                .getUserInformation(sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER,"userPhoneNo"),
                        sharedPrefs.getString(UserUtil.USER_TOKEN,"userToken"),
                        sharedPrefs.getString(UserUtil.USER_USUARIO,"userUsuario"),
                        sharedPrefs.getString(UserUtil.USER_CODE_HEOS,"userCodeHeos"));
        CustomLog.d(TAG, "download url address requested");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                userDownloadUrl, null, resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same visibility outcome as the profile error, but no toast is shown for this
                // request.
                CustomLog.e(TAG, "error getMessage " + error.getMessage());
                userProfileProgressBar.setVisibility(View.GONE);
                userProfileLayout.setVisibility(View.GONE);
            }
        });
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private void editUserProfile() {
        RequestQueue requestQueue = URLHelp.getRequestQueue(getContext());
        EditUserProfileResListener resListener = new EditUserProfileResListener();
        CustomLog.d(TAG, "download url requested");
        // A GET with no body; the edited values travel only inside the URL built in onClick.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                editDownloadUrl, null, resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged, so edit mode and the done button stay visible and the
                // user can tap done again.
                CustomLog.e(TAG, "error getMessage " + error.getMessage());
            }
        });
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private class UserDetailsResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // A missing "respuesta_comun" or "error" key throws JSONException, which is caught
                // below and only printed, leaving the views as they were.
                JSONObject respuestaComun = response.getJSONObject("respuesta_comun");
                boolean error = respuestaComun.getBoolean("error");
                if (!error) {
                        // Visibility is switched before the fields are read, so a missing key
                        // below leaves the content visible but only partly filled.
                        userProfileProgressBar.setVisibility(View.GONE);
                        userProfileLayout.setVisibility(View.VISIBLE);
                        String identification = response.getString("identificacion");
                        CustomLog.d(TAG, "identification" + identification);
                        String movilPhone = response.getString("telefono_movil");
                        String fijoPhone = response.getString("telefono_fijo");
                        String email = response.getString("email");
                        String tratamiento = response.getString("tratamiento");

                        identificationUser.setText(identification);
                        movilNoUser.setText(movilPhone);
                        fijoTelUser.setText(fijoPhone);
                        emailUser.setText(email);

                        // "tratamiento" is compared as a string. Only the exact value "3" selects
                        // user_profile_icon, and any other value falls back to movil_login_logo.
                        // The response can arrive after the fragment has been detached, so the
                        // icon is looked up only while an activity is still attached.
                        if (getActivity() != null && isAdded()){
                            if (tratamiento.equals("3")){
                                userProfileImage.setImageDrawable(ContextCompat
                                        .getDrawable(getActivity(),R.drawable.user_profile_icon));
                            }else {
                                userProfileImage.setImageDrawable(ContextCompat
                                        .getDrawable(getActivity(),R.drawable.movil_login_logo));
                            }
                        }

                } else {
                    // The server error code is passed to PrintErrorCustom, which turns it into a
                    // message for the attached activity.
                    String errorCode = respuestaComun.getString("error_code");
                    CustomLog.e(TAG, "error code ... " + errorCode + " inside UserDetailsResListener");
                    if (getActivity() != null && isAdded()){
                        PrintErrorCustom.printErrorDescription(errorCode, getActivity());
                    }

                    userProfileProgressBar.setVisibility(View.GONE);
                    userProfileLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                PrintException.printException(e, TAG);
            }
        }
    }

    private class UserAddressResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Content is made visible before the error flag is checked; the error branch below
                // hides it again.
                userProfileProgressBar.setVisibility(View.GONE);
                userProfileLayout.setVisibility(View.VISIBLE);

                JSONObject respuestaComun = response.getJSONObject("respuesta_comun");
                boolean error = respuestaComun.getBoolean("error");
                if (!error) {
                        JSONArray clientesArray = response.getJSONArray("clientes");
                        // Only the first client entry is used; an empty array throws
                        // JSONException, which is caught, leaving the content visible with the
                        // address fields blank.
                        JSONObject clientesObj = clientesArray.getJSONObject(0);
                        firstNameUser.setText(clientesObj.getString("nombre"));
                        surNameUser.setText(clientesObj.getString("apellidos"));
                        domStreet.setText(clientesObj.getString("dom_domicilio_1"));
                        domCity.setText(clientesObj.getString("dom_domicilio_2"));
                        domPostalCode.setText(clientesObj.getString("dom_codigo_postal"));
                        String domProvinciaText = clientesObj.getString("dom_cod_provincia");

                        // A new map is filled for each reply and then used for both province
                        // lookups.
                        HashMap<String, String> provinces = new HashMap<>();
                        getProvinces(provinces);

                        // The code is looked up as a string: "33" shows "MADRID", while a code
                        // with no entry, such as "54", clears the text.
                        if (provinces.containsKey(domProvinciaText)){
                            domProvinciaCode.setText(provinces.get(domProvinciaText));
                        }else {
                            domProvinciaCode.setText("");
                        }

                        fiscalStreet.setText(clientesObj.getString("fact_domicilio_1"));
                        fiscalCity.setText(clientesObj.getString("fact_domicilio_2"));
                        fiscalPostalCode.setText(clientesObj.getString("fact_codigo_postal"));
                        String fiscalProvinciaText = clientesObj.getString("fact_cod_provincia");

                        // Calling put again writes the same name under each key, so the map the
                        // fiscal lookup sees is the same as before.
                        getProvinces(provinces);

                        if (provinces.containsKey(fiscalProvinciaText)){
                            fiscalProvinciaCode.setText(provinces.get(fiscalProvinciaText));
                        }else {
                            fiscalProvinciaCode.setText("");
                        }

                } else {
                    userProfileProgressBar.setVisibility(View.GONE);
                    userProfileLayout.setVisibility(View.GONE);
                    String errorCode = respuestaComun.getString("error_code");
                    CustomLog.e(TAG, "error code ... " + errorCode + " inside UserAddressResListener");
                    if (getActivity() != null && isAdded()){
                        PrintErrorCustom.printErrorDescription(errorCode, getActivity());
                    }
                }
            } catch (JSONException e) {
                PrintException.printException(e, TAG);
            }
        }
    }

    private class EditUserProfileResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONObject respuestaComun = response.getJSONObject("respuesta_comun");
                boolean error = respuestaComun.getBoolean("error");
                if (!error) {
                    // The reload shows the spinner and refreshes identification, phones, email and
                    // icon, but names come only from the address request, so they keep the typed
                    // text.
                    userDetails();
                    CustomLog.makeShortToast(getContext(),"Los cambios se realizan con éxito");
                    doneFirstButton.setVisibility(View.GONE);
                    // Leaving edit mode mirrors the edit branch of onClick field by field, and the
                    // done button is hidden again.
                    firstNameUser.setFocusable(false);
                    firstNameUser.setFocusableInTouchMode(false);
                    surNameUser.setFocusable(false);
                    surNameUser.setFocusableInTouchMode(false);
                    movilNoUser.setFocusable(false);
                    movilNoUser.setFocusableInTouchMode(false);
                    fijoTelUser.setFocusable(false);
                    fijoTelUser.setFocusableInTouchMode(false);
                    emailUser.setFocusable(false);
                    emailUser.setFocusableInTouchMode(false);

                    // Resource id 0 removes the edit background and restores the read-only look.
                    firstNameUser.setBackgroundResource(0);
                    surNameUser.setBackgroundResource(0);
                    movilNoUser.setBackgroundResource(0);
                    fijoTelUser.setBackgroundResource(0);
                    emailUser.setBackgroundResource(0);
                } else {
                    // The fields stay editable on a server-side error so the user can correct the
                    // values and submit again.
                    String errorCode = respuestaComun.getString("error_code");
                    CustomLog.e(TAG, "error code ... " + errorCode + " inside EditUserProfileResListener");
                    if (getActivity() != null && isAdded()){
                        PrintErrorCustom.printErrorDescription(errorCode, getActivity());
                    }
                }
            } catch (JSONException e) {
                PrintException.printException(e, TAG);
            }
        }
    }

    // Fills the map with province codes and their names
    public void getProvinces(HashMap<String, String> provinces){
        // Keys are the decimal strings "1" to "53" with no leading zero, so a reply holding "08"
        // would find no entry and clear the province text.
        provinces.put("1","ALAVA");
        provinces.put("2","ALBACETE");
        provinces.put("3","ALICANTE");
        provinces.put("4","ALMERIA");
        provinces.put("5","ASTURIAS");
        provinces.put("6","AVILA");
        provinces.put("7","BADAJOZ");
        provinces.put("8","BALEARES");
        provinces.put("9","BARCELONA");
        provinces.put("10","BURGOS");
        provinces.put("11","CACERES");
        provinces.put("12","CADIZ");
        provinces.put("13","CANTABRIA");
        provinces.put("14","CASTELLON");
        provinces.put("15","CEUTA");
        provinces.put("16","CIUDAD REAL");
        provinces.put("17","CORDOBA");
        provinces.put("18","CUENCA");
        provinces.put("19","GIRONA");
        provinces.put("20","GRANADA");
        provinces.put("21","GUADALAJARA");
        provinces.put("22","GUIPUZCOA");
        provinces.put("23","HUELVA");
        provinces.put("24","HUESCA");
        provinces.put("25","JAEN");
        provinces.put("26","LA CORUÑA");
        provinces.put("27","LA RIOJA");
        provinces.put("28","LAS PALMAS");
        provinces.put("29","LOGROÑO");
        provinces.put("30","LEON");
        provinces.put("31","LLEIDA");
        provinces.put("32","LUGO");
        provinces.put("33","MADRID");
        provinces.put("34","MALAGA");
        provinces.put("35","MELILLA");
        provinces.put("36","MURCIA");
        provinces.put("37","NAVARRA");
        provinces.put("38","ORENSE");
        provinces.put("39","PALENCIA");
        provinces.put("40","PONTEVEDRA");
        provinces.put("41","SALAMANCA");
        provinces.put("42","SEGOVIA");
        provinces.put("43","SEVILLA");
        provinces.put("44","SORIA");
        provinces.put("45","TARRAGONA");
        provinces.put("46","TENERIFE");
        provinces.put("47","TERUEL");
        provinces.put("48","TOLEDO");
        provinces.put("49","VALENCIA");
        provinces.put("50","VALLADOLID");
        provinces.put("51","VIZCAYA");
        provinces.put("52","ZAMORA");
        provinces.put("53","ZARAGOZA");
    }

}
