/*
 * Fetches the PIN and PUK codes of the SIM cards on the user's phone line and shows them in a
 * list, with taps leading to an external page, the FAQ screen or the rates activity. onCreateView
 * binds the views and builds the adapter over the list field, then reads preferences. It calls
 * initRecycler, which empties that list and attaches the adapter, before simPinPukSettings queues
 * a non-cached GET. SimPinDetailsResListener appends one model per card to the same list and
 * notifies the adapter, so the adapter and listener share one list object. simPinPukSettings also
 * stores phoneNumber, which the listener later shows in the header text view.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.RatesViewPagerActivity;
import com.belmeno.lcrcom.adapter.SettingsSimPinPukAdapter;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.PrintErrorCustom;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.fragments.FAQFragment.FAQFragment;
import com.belmeno.lcrcom.models.SettingsSimPinPukModel;
import com.belmeno.lcrcom.user.UserUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsInnerFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag for this fragment's error and debug messages.
     */
    private String TAG = SettingsInnerFragment.class.getSimpleName();

    private ProgressBar pinProgressBar;
    private LinearLayout pinSettingLayout;
    private RecyclerView recyclerView;
    private SharedPreferences sharedPrefs;
    private TextView consumoConditionPIN, ismiNoTextView;
    private ImageView nextScreenPin;
    /**
     * Set by simPinPukSettings and read later by the response listener, so it must be assigned
     * before the request is queued.
     */
    private String phoneNumber;
    private Button pinRatesButton;
    /**
     * Company code from preferences; only "1" unlocks the rates screen.
     */
    private String codeEmpresa;

    private SettingsSimPinPukAdapter adapter;
    /**
     * Backing list handed to the adapter by reference; the listener adds to it and initRecycler
     * clears it, so it is never reassigned.
     */
    private ArrayList<SettingsSimPinPukModel> list = new ArrayList<>();


    public SettingsInnerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.settings_extras_fragment, container, false);

        pinProgressBar = view.findViewById(R.id.pinProgressBar);
        pinSettingLayout = view.findViewById(R.id.pinSettingLayout);
        pinProgressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY,
                PorterDuff.Mode.MULTIPLY);

        pinRatesButton = view.findViewById(R.id.pinRatesButton);
        nextScreenPin = view.findViewById(R.id.nextScreenPin);
        recyclerView = view.findViewById(R.id.settingsSimRecView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Stops the RecyclerView from taking part in nested scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter receives the row layout and the shared list; rows appear once the listener
        // fills the list and calls notifyDataSetChanged.
        adapter =
                new SettingsSimPinPukAdapter(getActivity(), R.layout.row_setting_extras_fragment,
                        list);
        ismiNoTextView = view.findViewById(R.id.ismiNo);
        consumoConditionPIN = view.findViewById(R.id.consumoConditionPIN);

        sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        // A missing code falls back to "-1", which fails the rates check in onClick.
        codeEmpresa = sharedPrefs.getString(UserUtil.USER_CODE_EMPRESA,"-1");
        consumoConditionPIN.setOnClickListener(this);
        nextScreenPin.setOnClickListener(this);
        pinRatesButton.setOnClickListener(this);

        // Must run before the fetch, so the list is empty and the adapter attached when results
        // arrive.
        initRecycler();
        simPinPukSettings();

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // One listener handles three views, matched by reference against the bound fields.
        if(v==consumoConditionPIN) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.mobile-operator.example/caracteristicas-producto"));
            startActivity(intent);

        }

        else if(v==nextScreenPin) {
            FAQFragment faqFragment = new FAQFragment();
            String tag = FAQFragment.class.getSimpleName();

            // Replaces the activity's container content and adds the transaction to the back
            // stack, so Back returns to this screen.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.containerFrame, faqFragment)
                    .addToBackStack(tag)
                    .commit();
        }

        else if(v==pinRatesButton) {

            // Only company code 1 opens the current-rates screen; any other parsed value, such as
            // the default -1, shows the limited-access toast.
            if(Integer.parseInt(codeEmpresa) == 1) {
                Intent intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                intent.putExtra("childExtras", "currentTarifa");
                startActivity(intent);

            }else {
                CustomLog.makeShortToast(getActivity(), "Tienes acceso limitado");
            }
        }

    }

    private void initRecycler() {
        // Clearing first means a recreated view does not show rows from an earlier load next to
        // new ones.
        list.clear();
        // Tells RecyclerView that changes to the items do not change the size of the view itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Replaces the layout manager set in onCreateView with a new one built from getContext().
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the spinner, hides the content and queues the request; the listeners below end the
     * loading state.
     */
    private void simPinPukSettings() {
        pinProgressBar.setVisibility(View.VISIBLE);
        pinSettingLayout.setVisibility(View.GONE);

        // The app shares one request queue.
        RequestQueue mQueue = URLHelp.getRequestQueue(getContext());

        Response.Listener<JSONObject> responseListener = new SimPinDetailsResListener();

        //get sim pin puk settings url
        phoneNumber =  sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER,"userPhoneNo");
        String pinPukUrl = URLHelp.getSimPinPukSettings(
                sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken"),
                sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario"),
                sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"),
                phoneNumber

        );
        CustomLog.d(TAG, "download pin puk settings");

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                CustomLog.e(TAG, "VolleyError " + error.getMessage());
                pinProgressBar.setVisibility(View.GONE);
                pinSettingLayout.setVisibility(View.GONE);

                // Visibility is always reset, but the toast needs an attached activity, which may
                // be gone by the time the callback runs.
                if(getActivity()!=null && isAdded())
                {
                    CustomLog.makeLongToast(getActivity(), "Algo salió mal");
                }
            }
        };

        // Request a JSON object response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, pinPukUrl,
                null, responseListener, errorListener);

        // Add the request to the RequestQueue.
        jsonObjectRequest.setShouldCache(false);
        // Caching is off, so each load asks the server again.
        mQueue.add(jsonObjectRequest);
    }

    /**
     *
     * The listener, it handles the SIM PIN/PUK settings response from the server and fills the list
     *
     */

    private class SimPinDetailsResListener implements Response.Listener<JSONObject> {

        /**
         * Runs on the main thread once Volley parses the reply, so it may update views directly.
         */
        @Override
        public void onResponse(JSONObject response) {

            try {

                // The "respuesta_comun" block's "error" flag chooses between filling the list and
                // showing an error message.
                JSONObject error_object = response.getJSONObject("respuesta_comun");
                boolean error = error_object.getBoolean("error");

                if (!error) {
                    // The content is shown before parsing, so a missing key below leaves it
                    // visible with the rows added so far and no adapter refresh.
                    pinProgressBar.setVisibility(View.GONE);
                    pinSettingLayout.setVisibility(View.VISIBLE);

                    String imsi = response.getString("imsi");
                    // The header shows the phone number stored in the field by simPinPukSettings.
                    ismiNoTextView.setText(phoneNumber);
                    JSONArray tarjetas = response.getJSONArray("tarjetas");
                    // Each card object becomes one row; an empty "tarjetas" array leaves the list
                    // empty and shows no rows.
                    for (int i = 0; i < tarjetas.length(); i++) {
                        JSONObject object = tarjetas.getJSONObject(i);
                        String iccid = object.getString("iccid");
                        String pin1 = object.getString("pin1");
                        String pin2 = object.getString("pin2");
                        String puk1 = object.getString("puk1");
                        String puk2 = object.getString("puk2");
                        CustomLog.d("vlaues for data: ", iccid);

                        // The fields are passed in the order ICCID, PIN1, PIN2, PUK1, PUK2.
                        SettingsSimPinPukModel model = new SettingsSimPinPukModel(iccid, pin1, pin2, puk1, puk2);
                        list.add(model);
                    }

                    // Refreshes the whole list once, after all cards have been added, rather than
                    // once per row.
                    adapter.notifyDataSetChanged();

                } else {

                    pinProgressBar.setVisibility(View.GONE);
                    pinSettingLayout.setVisibility(View.GONE);

                    // The code is passed to PrintErrorCustom, which picks the message to show.
                    String error_code = error_object.getString("error_code");
                    CustomLog.e(TAG, "error code ... " + error_code+" inside SimPinDetailsResListener");

                    // pass error code and show its message

                    if(getActivity()!=null && isAdded())
                    {
                        PrintErrorCustom.printErrorDescription(error_code,getActivity());
                    }
                }


            }
            catch (JSONException e)
            {
                // A JSON failure is only logged; the spinner and content keep whatever state they
                // had when it was thrown.
                PrintException.printException(e, TAG);
            }
        }
    }


}
