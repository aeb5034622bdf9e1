/*
 * Builds a rates screen from three chained GET requests and lets the user pick a new rate or a
 * bono. onCreateView binds the views, builds four adapters whose selection callbacks store the
 * chosen code and a flag, and then calls fetchingPhoneNos. That response fills the current rate,
 * starts getAllProducts only on success, and then starts fetchingMobileConsumption whether or not
 * it succeeded. onClick toggles the bono panels, and opens a confirmation dialog only after its
 * flag has been set. Each dialog reports its outcome back here, and the fragment then starts
 * MobileActivity.
 */
package com.belmeno.lcrcom.fragments.rates;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.adapter.AllRatesAdapter;
import com.belmeno.lcrcom.adapter.BonusDataAdapter;
import com.belmeno.lcrcom.adapter.BonusSmsAdapter;
import com.belmeno.lcrcom.adapter.BonusVozAdapater;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.MemoryUnitConverter;
import com.belmeno.lcrcom.custom.PrintErrorCustom;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.models.AllRatesModel;
import com.belmeno.lcrcom.models.BonousVozModel;
import com.belmeno.lcrcom.user.UserUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the line's current rate and monthly total, the rates that can be contracted, and the call,
 * data and SMS bonos. From here the user can change rate or activate one bono per type through
 * confirmation dialogs. The data comes from three GET requests: the product and consumption
 * requests wait for the phone-number one to finish.
 */
public class AllRatesFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag passed to CustomLog and PrintException so that every log line from this screen can be
     * told apart.
     */
    private String TAG = AllRatesFragment.class.getSimpleName();
    /**
     * Four lists: the contractable rates, then the call, data and SMS bonos, each backed by its
     * own adapter.
     */
    private RecyclerView allRatesRecView, rateBonusVozRecView, rateBonusDataRecView, rateBonusSmsRecView;
    private SharedPreferences sharedPrefs;
    private ProgressBar allRateProgress;
    /**
     * The *LayoutAll rows show the current rate's types, the *LayoutChanged rows show the rate
     * picked from the list, and the activate*Layout panels appear once a bono of that type has
     * been picked.
     */
    private LinearLayout allRatesLayout, callLayoutAll, dataLayoutAll, smsLayoutAll, callLayoutChanged,
            dataLayoutChanged, smsLayoutChanged, bonoDeVozLayout,
            bonoDeDatosLayout, bonoDeSMSLayout, activateCallLayout, activateDataLayout, activateSmsLayout;
    private TextView contractDate, totalChargeRate, ratesCall, ratesData, ratesSms, denominacionRates,
            changedCallRate, changedDataRate, changedSmsRate, changedCharges, changedName, conditionAllRate,
            applyCallRate, applyCallCharge, applyDataRate, applyDataCharge, applySmsRate, applySmsCharge,
            noBonusCall, noBonusData, noBonusSms;
    private AllRatesAdapter adapter;
    private BonusVozAdapater bonusAdapater;
    private BonusDataAdapter bonusDataAdapater;
    private BonusSmsAdapter bonusSmsAdapater;

    /**
     * Shared with AllRatesAdapter, which reads it directly. The change-rate callback indexes it by
     * the adapter's position, so both must keep the same order.
     */
    private ArrayList<AllRatesModel> list = new ArrayList<>();
    /**
     * Set by PhoneNosFetchResListener. codePerfil and codeEmpresa go into the products URL, and
     * factCodProvincia decides how the consumption total is computed and is handed to every
     * adapter.
     */
    private String codeEmpresa, codePerfil, factCodProvincia;
    /**
     * The bonoDe*Clicked flags record whether each bono panel is open. rateSelected turns true
     * only in the rate adapter callback, and the change-rate button checks it.
     */
    private Boolean bonoDeVozClicked = false, bonoDeDataClicked = false, bonoDeSmsClicked = false, rateSelected = false;
    /**
     * All three bono types share BonousVozModel. Each list is owned here and read by its adapter.
     */
    private ArrayList<BonousVozModel> bonusCallList = new ArrayList<>();
    private ArrayList<BonousVozModel> bonusDataList = new ArrayList<>();
    private ArrayList<BonousVozModel> bonusSmsList = new ArrayList<>();

    private View allCallLayout, bonusCallLayout, bonusDataLayout,
            bonusSmsLayout;
    /**
     * Codes passed to the confirmation dialogs. They stay empty until the matching adapter
     * callback runs, and the *Checked flags keep an empty code from being sent.
     */
    private String codeTarifa = "", codeBonusCall = "", codeBonusData = "",
            codeBonusSms = "";
    /**
     * Each *BonusChecked flag gates its activate button. tipoFlag records whether the consumption
     * response held a "T" line, and it decides whether "0 €/mes" is shown.
     */
    private Boolean callBonusChecked = false, dataBonusChecked = false, smsBonusChecked = false, tipoFlag = false;
    private Button changeRateButton, activateCallBonusButton, activateDataBonusButton, activateSmsBonusButton;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AllRatesFragment() {
    }

    /**
     * The order matters: the lists are cleared and the adapters built before fetchingPhoneNos
     * runs, because the response listeners append to those lists and notify those adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_rates_fragment, container, false);

        allRateProgress = view.findViewById(R.id.allRateProgress);
        allRatesLayout = view.findViewById(R.id.allRatesLayout);

        // Tints the spinner's indeterminate drawable light grey by multiplying its colours.
        allRateProgress.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

        allRatesRecView = view.findViewById(R.id.allRatesRecView);
        callLayoutAll = view.findViewById(R.id.callLayoutAll);
        dataLayoutAll = view.findViewById(R.id.dataLayoutAll);
        smsLayoutAll = view.findViewById(R.id.smsLayoutAll);
        callLayoutChanged = view.findViewById(R.id.callLayoutChanged);
        dataLayoutChanged = view.findViewById(R.id.dataLayoutChanged);
        smsLayoutChanged = view.findViewById(R.id.smsLayoutChanged);
        rateBonusVozRecView = view.findViewById(R.id.rateBonusVozRecView);
        rateBonusDataRecView = view.findViewById(R.id.rateBonusDataRecView);
        rateBonusSmsRecView = view.findViewById(R.id.rateBonusSmsRecView);
        bonoDeVozLayout = view.findViewById(R.id.bonoDeVozLayout);
        bonoDeDatosLayout = view.findViewById(R.id.bonoDeDatosLayout);
        bonoDeSMSLayout = view.findViewById(R.id.bonoDeSMSLayout);
        contractDate = view.findViewById(R.id.contractDate);
        totalChargeRate = view.findViewById(R.id.totalChargeRate);
        ratesCall = view.findViewById(R.id.ratesCall);
        ratesData = view.findViewById(R.id.ratesData);
        ratesSms = view.findViewById(R.id.ratesSms);
        denominacionRates = view.findViewById(R.id.denominacionRates);
        changedCallRate = view.findViewById(R.id.changedCallRate);
        changedDataRate = view.findViewById(R.id.changedDataRate);
        changedSmsRate = view.findViewById(R.id.changedSmsRate);
        changedCharges = view.findViewById(R.id.changedCharges);
        changedName = view.findViewById(R.id.changedName);
        changeRateButton = view.findViewById(R.id.changeAllRate);
        bonusCallLayout = view.findViewById(R.id.bonusCallLayout);
        bonusDataLayout = view.findViewById(R.id.bonusDataLayout);
        bonusSmsLayout = view.findViewById(R.id.bonusSmsLayout);
        applyCallRate = view.findViewById(R.id.applyCallRate);
        applyCallCharge = view.findViewById(R.id.applyCallCharge);
        applyDataRate = view.findViewById(R.id.applyDataRate);
        applyDataCharge = view.findViewById(R.id.applyDataCharge);
        applySmsRate = view.findViewById(R.id.applySmsRate);
        applySmsCharge = view.findViewById(R.id.applySmsCharge);

        activateCallBonusButton = view.findViewById(R.id.activateCallBonusButton);
        activateCallLayout = view.findViewById(R.id.activateCallLayout);
        activateDataBonusButton = view.findViewById(R.id.activateDataBonusButton);
        activateDataLayout = view.findViewById(R.id.activateDataLayout);
        activateSmsBonusButton = view.findViewById(R.id.activateSmsBonusButton);
        activateSmsLayout = view.findViewById(R.id.activateSmsLayout);

        noBonusCall = view.findViewById(R.id.noBonusCall);
        noBonusData = view.findViewById(R.id.noBonusData);
        noBonusSms = view.findViewById(R.id.noBonusSms);

        allCallLayout = view.findViewById(R.id.allCallLayout);

        conditionAllRate = view.findViewById(R.id.conditionAllRate);

        // Every request below reads the phone number, token, user and code from this preferences
        // file.
        sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);

        allRatesRecView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rateBonusVozRecView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rateBonusDataRecView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rateBonusSmsRecView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Keeps the four RecyclerViews out of nested scrolling, so they do not scroll apart from a
        // scrolling parent.
        allRatesRecView.setNestedScrollingEnabled(false);
        rateBonusVozRecView.setNestedScrollingEnabled(false);
        rateBonusDataRecView.setNestedScrollingEnabled(false);
        rateBonusSmsRecView.setNestedScrollingEnabled(false);

        // The lists outlive the view; a view created again fetches the products again.
        list.clear();
        bonusCallList.clear();
        bonusDataList.clear();
        bonusSmsList.clear();

        // The listener runs when the adapter reports a chosen rate row. It fills the "changed"
        // panel with that rate's name and charge and with one row per unit type, and stores
        // codeTarifa for the change dialog.
        adapter = new AllRatesAdapter(getActivity(), R.layout.row_all_rates_fragment, list, new AllRatesAdapter.ChangeRateListener() {

            @Override
            public void changeCurrentRate(String rateType, String codeTarifa, String rateCharges, JSONArray jArray, int position) {

                // The three type rows are hidden first, so a type missing from the newly chosen
                // rate does not keep showing the value of the previous choice.
                allCallLayout.setVisibility(View.VISIBLE);
                callLayoutChanged.setVisibility(View.GONE);
                dataLayoutChanged.setVisibility(View.GONE);
                smsLayoutChanged.setVisibility(View.GONE);

                changedName.setText(rateType);
                changedCharges.setText(rateCharges);

                // Qualified with the outer class because the parameter of the same name hides the
                // field.
                AllRatesFragment.this.codeTarifa = codeTarifa;

                // position must be a valid index into list, or list.get throws before anything is
                // shown.
                JSONArray jrateArray = list.get(position).getRateArray();
                try {
                    // An empty detail array leaves all three rows hidden, but the rate still
                    // counts as selected below.
                    if (jrateArray.length() > 0) {

                        for (int i = 0; i < jrateArray.length(); i++) {

                            JSONObject jObject = jrateArray.getJSONObject(i);
                            String tipos = jObject.getString("tipos");
                            String unidades = jObject.getString("unidades");
                            // SMS units are shown as sent, and may be words.
                            Double unitNum = tipos.equalsIgnoreCase("SMS") ? null : Double.parseDouble(unidades);

                            if (tipos.equalsIgnoreCase("Segundos")) {

                                // Uses the same unlimited limit and rounding as the current rate
                                // in PhoneNosFetchResListener. For example, 600 s gives "10 MIN".
                                if (unitNum >= 180000) {
                                    changedCallRate.setText("ILIMITADOS");
                                } else {
                                    Long minutes = Math.round(unitNum / 60);
                                    changedCallRate.setText(Long.toString(minutes).concat(" MIN"));
                                }

                                callLayoutChanged.setVisibility(View.VISIBLE);
                            } else if (tipos.equalsIgnoreCase("Bytes")) {

                                // A value under 1024 stays in bytes, so 512 shows "512 Bytes".
                                // Otherwise convertToKB is applied once for " KB", and again for "
                                // MB" and " GB" only while the result is still at least 1024, so
                                // the label records how many steps ran.
                                String unitType = " Bytes";
                                MemoryUnitConverter unitConverter = new MemoryUnitConverter(unitNum, MemoryUnitConverter.BYTES);
                                if (unitNum >= 1024.0) {
                                    unitNum = unitConverter.convertToKB();
                                    unitType = " KB";
                                    if (unitNum >= 1024.0) {
                                        unitConverter.setUnitInput(unitNum);
                                        unitNum = unitConverter.convertToKB();
                                        unitType = " MB";
                                    }
                                    if (unitNum >= 1024.0) {
                                        unitConverter.setUnitInput(unitNum);
                                        unitNum = unitConverter.convertToKB();
                                        unitType = " GB";
                                    }

                                }
                                // Math.round rounds half up, so 512.5 becomes 513 before the unit
                                // label is added.
                                Long data = Math.round(unitNum);
                                changedDataRate.setText(Long.toString(data).concat(unitType));
                                dataLayoutChanged.setVisibility(View.VISIBLE);
                            } else if (tipos.equalsIgnoreCase("SMS")) {
                                changedSmsRate.setText(unidades.concat(" SMS"));
                                smsLayoutChanged.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error stops the loop part way through. Rows already filled stay
                    // visible, and execution carries on to set rateSelected.
                    PrintException.printException(e, TAG);
                }
                // Enables the change-rate path in onClick. The flag is never cleared, so a later
                // pick just replaces codeTarifa.
                rateSelected = true;
            }
        });


        allRatesRecView.setAdapter(adapter);

        // Picking a call bono shows its activate panel, copies its description and charge, and
        // stores its code. A later pick overwrites the code, so only the last call bono chosen is
        // sent.
        bonusAdapater = new BonusVozAdapater(getActivity(), R.layout.row_bonus_calls, bonusCallList, new BonusVozAdapater.ChangeBonusCallRateListener() {

            @Override
            public void changeBonusCallRate(String callBonusCode, String bonusrateType, String bonusrateCharges) {
                activateCallLayout.setVisibility(View.VISIBLE);
                applyCallRate.setText(bonusrateType);
                applyCallCharge.setText(bonusrateCharges);
                codeBonusCall = callBonusCode;
                callBonusChecked = true;
            }
        });

        rateBonusVozRecView.setAdapter(bonusAdapater);

        // Works the same way as the call bono listener, for data bonos and their activate panel.
        bonusDataAdapater = new BonusDataAdapter(getActivity(), R.layout.row_bonus_calls, bonusDataList, new BonusDataAdapter.ChangeBonusDataRateListener() {

            @Override
            public void changeBonusDataRate(String dataBonusCode, String bonusDataType, String bonusDataCharges) {
                activateDataLayout.setVisibility(View.VISIBLE);
                applyDataRate.setText(bonusDataType);
                applyDataCharge.setText(bonusDataCharges);
                codeBonusData = dataBonusCode;
                dataBonusChecked = true;
            }
        });

        rateBonusDataRecView.setAdapter(bonusDataAdapater);

        // Works the same way as the call bono listener, for SMS bonos and their activate panel.
        bonusSmsAdapater = new BonusSmsAdapter(getActivity(), R.layout.row_bonus_calls, bonusSmsList, new BonusSmsAdapter.ChangeBonusSmsRateListener() {

            @Override
            public void changeBonusSmsRate(String smsBonusCode, String bonusSmsType, String bonusSmsCharges) {
                activateSmsLayout.setVisibility(View.VISIBLE);
                applySmsRate.setText(bonusSmsType);
                applySmsCharge.setText(bonusSmsCharges);
                codeBonusSms = smsBonusCode;
                smsBonusChecked = true;
            }
        });

        rateBonusSmsRecView.setAdapter(bonusSmsAdapater);

        // All eight clickable views share onClick, which tells them apart by object identity.
        bonoDeVozLayout.setOnClickListener(this);
        bonoDeDatosLayout.setOnClickListener(this);
        bonoDeSMSLayout.setOnClickListener(this);
        changeRateButton.setOnClickListener(this);
        activateCallBonusButton.setOnClickListener(this);
        activateDataBonusButton.setOnClickListener(this);
        activateSmsBonusButton.setOnClickListener(this);
        conditionAllRate.setOnClickListener(this);

        // The consumption response reads factCodProvincia, which only the phone-number response
        // sets, so that response starts the consumption request.
        fetchingPhoneNos();

        return view;
    }

    @Override
    public void onClick(View view) {

        // The first click shows the call bono list, or the noBonusCall label if the list is empty
        // at that moment; the second click hides both. If the header is opened before products
        // load, the label shows until the panel is closed and opened again.
        if (view == bonoDeVozLayout) {
            if (bonoDeVozClicked == false) {

                if (bonusCallList.size() > 0) {
                    bonusCallLayout.setVisibility(View.VISIBLE);
                    noBonusCall.setVisibility(View.GONE);
                } else {
                    bonusCallLayout.setVisibility(View.GONE);
                    noBonusCall.setVisibility(View.VISIBLE);
                }
                bonoDeVozClicked = true;
            } else {
                bonusCallLayout.setVisibility(View.GONE);
                noBonusCall.setVisibility(View.GONE);
                bonoDeVozClicked = false;
            }
        } else if (view == bonoDeDatosLayout) {
            // Same toggle as the call header, for the data bono list and noBonusData.
            if (bonoDeDataClicked == false) {

                if (bonusDataList.size() > 0) {
                    bonusDataLayout.setVisibility(View.VISIBLE);
                    noBonusData.setVisibility(View.GONE);
                } else {
                    bonusDataLayout.setVisibility(View.GONE);
                    noBonusData.setVisibility(View.VISIBLE);
                }

                bonoDeDataClicked = true;
            } else {
                bonusDataLayout.setVisibility(View.GONE);
                noBonusData.setVisibility(View.GONE);
                bonoDeDataClicked = false;
            }
        } else if (view == bonoDeSMSLayout) {
            // Same toggle as the call header, for the SMS bono list and noBonusSms.
            if (bonoDeSmsClicked == false) {

                if (bonusSmsList.size() > 0) {
                    bonusSmsLayout.setVisibility(View.VISIBLE);
                    noBonusSms.setVisibility(View.GONE);
                } else {
                    bonusSmsLayout.setVisibility(View.GONE);
                    noBonusSms.setVisibility(View.VISIBLE);
                }

                bonoDeSmsClicked = true;
            } else {
                bonusSmsLayout.setVisibility(View.GONE);
                noBonusSms.setVisibility(View.GONE);
                bonoDeSmsClicked = false;
            }
        } else if (view == changeRateButton) {

            // Until a rate row has been picked, the button only shows a toast asking for one.
            if (rateSelected) {
                CustomLog.d(TAG, "codeTarifa " + codeTarifa);

                getAlertTChangeRate();

            } else {
                CustomLog.makeShortToast(getActivity(), "Por favor seleccione una tasa");
            }
        } else if (view == activateCallBonusButton) {

            // Each activate button opens the dialog with the last code picked for its type, or
            // shows a toast if nothing of that type has been picked yet.
            if (callBonusChecked) {
                getAlertToActivateBonus(codeBonusCall, activateCallBonusButton);
            } else {
                CustomLog.makeShortToast(getActivity(), "Seleccione una tasa de bonificación de llamada");
            }

        } else if (view == activateDataBonusButton) {

            if (dataBonusChecked) {
                getAlertToActivateBonus(codeBonusData, activateDataBonusButton);
            } else {
                CustomLog.makeShortToast(getActivity(), "Seleccione una tasa de bonificación de datos");
            }

        } else if (view == activateSmsBonusButton) {
            if (smsBonusChecked) {
                getAlertToActivateBonus(codeBonusSms, activateSmsBonusButton);
            } else {
                CustomLog.makeShortToast(getActivity(), "Seleccione una tasa de bonificación de sms");
            }
        } else if (view == conditionAllRate) {
            // Opens the conditions document in whatever app handles ACTION_VIEW for that address.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carrier.example/_/files/Condiciones_generales_contratacion.pdf"));
            startActivity(browserIntent);
        }

    }

    /**
     * Opens the bono confirmation dialog for the given code. Whatever the outcome, MobileActivity
     * is started with fragmentExtras set to "successRate" or "errorRate". An error also passes its
     * error code as fragmentError.
     */
    private void getAlertToActivateBonus(String bonousCode, Button button) {
        // The dialog gets the bono code, the shared spinner and the pressed button. Its listener
        // gets the outcome and an error code.
        final BonusRateConfirmDialog dialog = new BonusRateConfirmDialog(getActivity(), bonousCode, allRateProgress, button, new BonusRateConfirmDialog.GetSuccessOrErrorListener() {
            @Override
            public void successOrFailure(Boolean success, String errorCode) {
                // The answer can come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }
                // A failure puts "errorRate" and the error code into the intent, and a success
                // puts "successRate". MobileActivity is started either way.
                Intent intent = new Intent(getActivity(), MobileActivity.class);
                if (!success) {
                    intent.putExtra("fragmentExtras", "errorRate");
                    intent.putExtra("fragmentError", errorCode);
                } else if (success) {
                    intent.putExtra("fragmentExtras", "successRate");
                }
                startActivity(intent);
            }
        });
        // Clears the default window background so only the dialog's own content is drawn.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Opens the rate-change dialog for the stored codeTarifa, with the same MobileActivity outcome
     * handling as getAlertToActivateBonus.
     */
    private void getAlertTChangeRate() {

        final ChangeRateConfirmDialog dialog = new ChangeRateConfirmDialog(getActivity(), codeTarifa, allRateProgress, changeRateButton, new ChangeRateConfirmDialog.GetSuccessOrErrorListener() {
            @Override
            public void successOrFailure(Boolean success, String errorCode) {
                // The answer can come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MobileActivity.class);
                if (!success) {
                    intent.putExtra("fragmentExtras", "errorRate");
                    intent.putExtra("fragmentError", errorCode);
                } else if (success) {
                    intent.putExtra("fragmentExtras", "successRate");
                }
                startActivity(intent);
            }
        });
        // Unlike the bono dialog, show() is inside the null check here, so this dialog appears
        // only when it has a window.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Shows the spinner and hides the main layout and the three current-rate rows. The response
     * shows again only the rows whose types it contains.
     */
    private void fetchingPhoneNos() {
        allRateProgress.setVisibility(View.VISIBLE);
        allRatesLayout.setVisibility(View.GONE);
        callLayoutAll.setVisibility(View.GONE);
        dataLayoutAll.setVisibility(View.GONE);
        smsLayoutAll.setVisibility(View.GONE);
        RequestQueue volleyQueue = URLHelp.getRequestQueue(getActivity());

        Response.Listener<JSONObject> responseListener = new PhoneNosFetchResListener();

        // Missing preference keys fall back to their literal default strings, and those strings go
        // into the URL as they are.
        String url = URLHelp.getUserInformation(sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "userPhoneNo"),
                sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken"),
                sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario"),
                sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"));

        CustomLog.d(TAG, "all phone number url " + url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                null, responseListener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure the spinner and the layout are hidden. The toast needs an
                // attached activity, and neither follow-up request is started.
                CustomLog.e(TAG, "error getMessage " + volleyError.getMessage());
                allRateProgress.setVisibility(View.GONE);
                allRatesLayout.setVisibility(View.GONE);
                if (getActivity() != null && isAdded()) {
                    CustomLog.makeLongToast(getActivity(), "Algo salió mal");
                }
            }
        });

        // Turns off Volley's cache for this request, so every visit asks the server again.
        jsonObjReq.setShouldCache(false);
        volleyQueue.add(jsonObjReq);
    }

    /**
     * Handles the phone-number response on the thread that Volley delivers it to. It fills the
     * current rate and then starts the next two requests.
     */
    private class PhoneNosFetchResListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject jObject) {

            // The layout is shown as soon as any parsed response arrives, even an error one. The
            // spinner stays visible because the consumption request follows.
            allRatesLayout.setVisibility(View.VISIBLE);

            try {
                final JSONObject respuestaObj = jObject.getJSONObject("respuesta_comun");
                final boolean error = respuestaObj.getBoolean("error");

                if (!error) {
                    JSONArray arrayClientes = jObject.getJSONArray("clientes");

                    // Only the first client is read. An empty clientes array throws JSONException,
                    // which skips the products request, but the consumption request below still
                    // runs.
                    JSONObject clientes = arrayClientes.getJSONObject(0);
                    // A fecha_contratacion_tarifa that cannot be parsed is logged, and
                    // contractDate keeps its layout text.
                    SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-mm-dd", Locale.getDefault());
                    SimpleDateFormat targetFormat = new SimpleDateFormat("dd/mm/yyyy", Locale.getDefault());

                    Date date = null;
                    try {
                        date = originalFormat.parse(clientes.getString("fecha_contratacion_tarifa"));
                    } catch (ParseException e) {
                        PrintException.printException(e, TAG);
                    }
                    if (date != null) {
                        contractDate.setText(targetFormat.format(date));
                    }
                    codeEmpresa = clientes.getString("cod_empresa");
                    codePerfil = clientes.getString("cod_perfil");
                    // Stored before the requests that read it start, since both follow-up requests
                    // begin later in this method.
                    factCodProvincia = clientes.getString("fact_cod_provincia");

                    CustomLog.d(TAG, "factCodProvincia " + factCodProvincia);

                    denominacionRates.setText(clientes.getString("denominacion_tarifa"));

                    JSONArray currentRateArray = clientes.getJSONArray("detalle_tarifa");
                    // Each detail entry makes its type row visible. Types absent from
                    // detalle_tarifa keep the rows hidden by fetchingPhoneNos.
                    for (int i = 0; i < currentRateArray.length(); i++) {
                        JSONObject rateDetail = currentRateArray.getJSONObject(i);
                        String tipos = rateDetail.getString("tipos");
                        String unidades = rateDetail.getString("unidades");
                        // SMS units are shown as sent, and may be words.
                        Double unitNum = tipos.equalsIgnoreCase("SMS") ? null : Double.parseDouble(unidades);
                        if (tipos.equalsIgnoreCase("Segundos")) {
                            // A value of 180000 seconds or more is shown as unlimited. Below that,
                            // seconds are rounded half up to whole minutes: 90 s shows "2 MIN" and
                            // 179999 s shows "3000 MIN".
                            if (unitNum >= 180000) {
                                ratesCall.setText("ILIMITADOS");
                            } else {
                                Long minutes = Math.round(unitNum / 60);
                                ratesCall.setText(Long.toString(minutes).concat(" MIN"));
                            }
                            callLayoutAll.setVisibility(View.VISIBLE);
                        } else if (tipos.equalsIgnoreCase("Bytes")) {

                            // Same byte scaling as in the change-rate callback: values under 1024
                            // stay in bytes, and each further convertToKB step moves the label to
                            // KB, MB and then GB.
                            String unitType = " Bytes";
                            MemoryUnitConverter unitConverter = new MemoryUnitConverter(unitNum, MemoryUnitConverter.BYTES);
                            if (unitNum >= 1024.0) {
                                unitNum = unitConverter.convertToKB();
                                unitType = " KB";
                                if (unitNum >= 1024.0) {
                                    unitConverter.setUnitInput(unitNum);
                                    unitNum = unitConverter.convertToKB();
                                    unitType = " MB";
                                }
                                if (unitNum >= 1024.0) {
                                    unitConverter.setUnitInput(unitNum);
                                    unitNum = unitConverter.convertToKB();
                                    unitType = " GB";
                                }

                            }
                            Long data = Math.round(unitNum);
                            ratesData.setText(Long.toString(data).concat(unitType));
                            dataLayoutAll.setVisibility(View.VISIBLE);
                        } else if (tipos.equalsIgnoreCase("SMS")) {
                            // The SMS text is unidades followed by " SMS", so "100" shows "100
                            // SMS".
                            ratesSms.setText(unidades.concat(" SMS"));
                            smsLayoutAll.setVisibility(View.VISIBLE);
                        }

                    }

                    // The product request needs codePerfil and codeEmpresa from this response,
                    // which is why it starts only here, after both are set, and while the
                    // fragment is still added.
                    if (isAdded()) {
                        getAllProducts();
                    }
                } else {
                    // On a server error the products are not requested, the error code is shown
                    // through PrintErrorCustom if the fragment is attached, and execution still
                    // reaches the consumption request below.
                    String errorCode = respuestaObj.getString("error_code");
                    CustomLog.e(TAG, "error code ... " + errorCode + " inside PhoneNosFetchResListener");
                    if (getActivity() != null && isAdded()) {
                        PrintErrorCustom.printErrorDescription(errorCode, getActivity());
                    }
                }

            } catch (JSONException e) {
                // A malformed response is only logged, and the consumption request below still
                // runs.
                PrintException.printException(e, TAG);
            }

            // If no phone number is stored, the default "userPhoneNo" is sent as is.
            if (isAdded()) {
                fetchingMobileConsumption(sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "userPhoneNo"));
            }
        }

    }

    /**
     * The spinner is shown again here, and every path in MobileConsumptionResListener and the
     * error listener hides it.
     */
    private void fetchingMobileConsumption(String phoneNo) {
        allRateProgress.setVisibility(View.VISIBLE);

        RequestQueue volleyQueue = URLHelp.getRequestQueue(getActivity());

        Response.Listener<JSONObject> responseListener = new MobileConsumptionResListener();

        String url = URLHelp.getMobileConsumption(phoneNo, sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken"), sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario"), sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"));

        CustomLog.d(TAG, "Mobile Consumption Data: all rates download url " + url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                null, responseListener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                CustomLog.e(TAG, "error getMessage " + volleyError.getMessage());

                // Every error hides the spinner. Only a timeout gets a toast; any other failure is
                // only logged.
                allRateProgress.setVisibility(View.GONE);

                if (volleyError instanceof TimeoutError) {
                    if (getActivity() != null && isAdded()) {
                        CustomLog.makeShortToast(getActivity(), "Oops! Se acabó el tiempo");
                    }
                }
            }
        });

        // Allows 30 s per attempt with Volley's default retry count and backoff multiplier. The
        // other two requests keep Volley's default policy.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setShouldCache(false);
        volleyQueue.add(jsonObjReq);
    }


    /**
     * Reads consumos_bonos and writes the monthly total for the line into totalChargeRate.
     */
    private class MobileConsumptionResListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject jObject) {

            try {
                final JSONObject respuestaObj = jObject.getJSONObject("respuesta_comun");
                final boolean error = respuestaObj.getBoolean("error");

                if (!error) {

                    JSONArray jArray = jObject.getJSONArray("consumos_bonos");

                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject tipoLineaObject = jArray.getJSONObject(i);
                        // Only entries that have tipo_unidades and whose tipo is "T" count. If
                        // several match, the last one written wins.
                        if (tipoLineaObject.has("tipo_unidades")) {

                            String tipo = tipoLineaObject.getString("tipo");
                            if (tipo.equals("T")) {
                                String importe_cuota = tipoLineaObject.getString("importe_cuota");
                                // Set even when factCodProvincia is empty. In that case
                                // totalChargeRate keeps whatever text it already had instead of "0
                                // €/mes".
                                tipoFlag = true;

                                // The total is written only when factCodProvincia is set, which
                                // PhoneNosFetchResListener does before it starts this request.
                                if (!TextUtils.isEmpty(factCodProvincia)) {

                                    // For codes 15, 28, 35 and 46, importe_cuota is shown as it
                                    // is. For any other code it is multiplied by 1.21 first, so
                                    // "10" becomes 12.100000000000001 and shows "12.1 €/mes".
                                    if (factCodProvincia.equals("15") || factCodProvincia.equals("28") || factCodProvincia.equals("35") || factCodProvincia.equals("46")) {
                                        // "##.##" with RoundingMode.DOWN cuts to two decimals and
                                        // drops trailing zeros, so 9.999 shows "9.99" and 25.0
                                        // shows "25". The decimal separator follows the default
                                        // locale.
                                        DecimalFormat precision = new DecimalFormat("##.##");
                                        precision.setRoundingMode(RoundingMode.DOWN);
                                        String total = precision.format(Double.parseDouble(importe_cuota));
                                        totalChargeRate.setText(total.concat(" €/mes"));

                                        CustomLog.d(TAG, "old chargesRate " + total + " " + factCodProvincia);

                                    } else {
                                        double precio = (Double.parseDouble(importe_cuota) * 1.21);
                                        DecimalFormat precision = new DecimalFormat("##.##");
                                        precision.setRoundingMode(RoundingMode.DOWN);
                                        String total = precision.format(precio);
                                        totalChargeRate.setText(total.concat(" €/mes"));

                                        CustomLog.d(TAG, " old chargesRate " + total + " " + factCodProvincia);
                                    }

                                }

                            }
                        }
                    }

                    // Without any "T" line the total reads "0 €/mes".
                    if (!tipoFlag) {
                        totalChargeRate.setText("0" + " €/mes");
                    }
                    allRateProgress.setVisibility(View.GONE);
                } else {
                    // On a server error, the code is shown through PrintErrorCustom only while the
                    // fragment is attached.
                    String errorCode = respuestaObj.getString("error_code");
                    CustomLog.e(TAG, "error code ... " + errorCode + " inside MobileConsumptionResListener ");

                    if (getActivity() != null && isAdded()) {
                        PrintErrorCustom.printErrorDescription(errorCode, getActivity());
                    }

                    allRateProgress.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // A parse failure is logged, and the spinner is still hidden so it does not keep
                // spinning.
                PrintException.printException(e, TAG);
                allRateProgress.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Needs codePerfil and codeEmpresa, so it runs only from PhoneNosFetchResListener after both
     * are set.
     */
    private void getAllProducts() {
        RequestQueue volleyQueue = URLHelp.getRequestQueue(getContext());

        Response.Listener<JSONObject> responseListener = new GetAllProductsResListener();

        String url = URLHelp.getPortFolioTarifas(sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken"), sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario"), sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"), codePerfil, codeEmpresa);

        CustomLog.d(TAG, "all products url = " + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                null, responseListener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CustomLog.e(TAG, "error getMessage " + volleyError.getMessage());
                // On failure the layout that the phone response showed is hidden again, along with
                // the spinner.
                allRatesLayout.setVisibility(View.GONE);
                allRateProgress.setVisibility(View.GONE);
            }
        });

        jsonObjReq.setShouldCache(false);
        volleyQueue.add(jsonObjReq);

    }

    /**
     * Fills the rate list and the three bono lists from the portfolio response, then hands
     * factCodProvincia to every adapter.
     */
    private class GetAllProductsResListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject jObject) {

            try {
                final JSONObject respuestaObj = jObject.getJSONObject("respuesta_comun");
                final boolean error = respuestaObj.getBoolean("error");

                if (!error) {
                    JSONArray portFolioTarifas = jObject.getJSONArray("portfolio_tarifas");

                    JSONArray tarifasContratables = portFolioTarifas.getJSONObject(0).getJSONArray("tarifas_contratables");
                    for (int i = 0; i < tarifasContratables.length(); i++) {
                        JSONObject tarifaObject = tarifasContratables.getJSONObject(i);
                        // Each field is read with getString or getJSONArray. A missing one throws,
                        // stopping the loop; rows already appended stay in list, but the notify
                        // calls below are skipped.
                        AllRatesModel model = new AllRatesModel(tarifaObject.getString("denom_tarifa"), tarifaObject.getString("importe_cuota"), tarifaObject.getString("cod_tarifa"), tarifaObject.getJSONArray("detalle_tarifa"), false);
                        // Only the first portfolio_tarifas entry is read.
                        list.add(model);
                    }

                    adapter.notifyDataSetChanged();
                    // All four adapters receive the factCodProvincia value from the phone
                    // response.
                    adapter.setFactCodProvincia(factCodProvincia);
                    bonusAdapater.setFactCodProvincia(factCodProvincia);
                    bonusDataAdapater.setFactCodProvincia(factCodProvincia);
                    bonusSmsAdapater.setFactCodProvincia(factCodProvincia);

                    // portfolio_bonos is optional. Without it the bono lists stay empty, and their
                    // headers show the no-bonus labels.
                    if (jObject.has("portfolio_bonos")) {
                        JSONArray tarifasBonos = jObject.getJSONArray("portfolio_bonos");

                        // As with the rates, only the first portfolio_bonos entry is read.
                        JSONArray tarifasBonosArray = tarifasBonos.getJSONObject(0).getJSONArray("tarifas_contratables");
                        for (int i = 0; i < tarifasBonosArray.length(); i++) {
                            JSONObject bonoObject = tarifasBonosArray.getJSONObject(i);
                            String cod_tarifa = bonoObject.getString("cod_tarifa");
                            String importe_cuota = bonoObject.getString("importe_cuota");
                            // One bono can list several details. Each detail adds an entry to the
                            // list for its type, and all of them share the bono's cod_tarifa and
                            // charge, so a bono with both seconds and bytes appears in the call
                            // list and the data list.
                            JSONArray bonosArray = bonoObject.getJSONArray("detalle_bono");

                            for (int j = 0; j < bonosArray.length(); j++) {
                                JSONObject bonoDetail = bonosArray.getJSONObject(j);
                                String tipos = bonoDetail.getString("tipos");
                                String unidades = bonoDetail.getString("unidades");
                                // SMS units are shown as sent, and may be words.
                                Double unitNum = tipos.equalsIgnoreCase("SMS") ? null : Double.parseDouble(unidades);
                                // Same unlimited limit as the rates, but with the label " Min".
                                // For example, 3600 s gives "60 Min".
                                if (tipos.equalsIgnoreCase("Segundos")) {
                                    String bonusCallDesc;
                                    if (unitNum >= 180000) {
                                        bonusCallDesc = "ILIMITADOS";
                                    } else {
                                        Long minutes = Math.round(unitNum / 60);
                                        bonusCallDesc = Long.toString(minutes).concat(" Min");
                                    }
                                    // The charge is stored with " €/bono" appended, so "5" is
                                    // shown as "5 €/bono".
                                    BonousVozModel bonusVozModel = new BonousVozModel(cod_tarifa, bonusCallDesc, importe_cuota.concat(" €/bono"));
                                    bonusCallList.add(bonusVozModel);
                                } else if (tipos.equalsIgnoreCase("Bytes")) {

                                    // Same byte scaling as the rate rows, with the result stored
                                    // as the description of a data bono.
                                    String unitType = " Bytes";
                                    MemoryUnitConverter unitConverter = new MemoryUnitConverter(unitNum, MemoryUnitConverter.BYTES);
                                    if (unitNum >= 1024.0) {
                                        unitNum = unitConverter.convertToKB();
                                        unitType = " KB";
                                        if (unitNum >= 1024.0) {
                                            unitConverter.setUnitInput(unitNum);
                                            unitNum = unitConverter.convertToKB();
                                            unitType = " MB";
                                        }
                                        if (unitNum >= 1024.0) {
                                            unitConverter.setUnitInput(unitNum);
                                            unitNum = unitConverter.convertToKB();
                                            unitType = " GB";
                                        }

                                    }
                                    Long data = Math.round(unitNum);

                                    String bonusDataDesc = Long.toString(data).concat(unitType);

                                    BonousVozModel bonusVozModel = new BonousVozModel(cod_tarifa, bonusDataDesc, importe_cuota.concat(" €/bono"));
                                    bonusDataList.add(bonusVozModel);
                                } else if (tipos.equalsIgnoreCase("SMS")) {
                                    // An SMS bono is described by its raw units, for example "50
                                    // SMS".
                                    BonousVozModel bonusVozModel = new BonousVozModel(cod_tarifa, unidades.concat(" SMS"), importe_cuota.concat(" €/bono"));
                                    bonusSmsList.add(bonusVozModel);
                                }
                            }
                        }

                        // The bono adapters are notified only when portfolio_bonos was present and
                        // every entry parsed.
                        bonusAdapater.notifyDataSetChanged();
                        bonusDataAdapater.notifyDataSetChanged();
                        bonusSmsAdapater.notifyDataSetChanged();

                    }

                } else {
                    // On a server error the lists stay as they were, and the code is shown only
                    // while the fragment is attached.
                    String errorCode = respuestaObj.getString("error_code");
                    CustomLog.e(TAG, "error code ... " + errorCode + " inside GetAllProductsResListener");
                    if (getActivity() != null && isAdded()) {
                        PrintErrorCustom.printErrorDescription(errorCode, getActivity());
                    }
                }

            } catch (JSONException e) {
                PrintException.printException(e, TAG);
            }

        }

    }

}
