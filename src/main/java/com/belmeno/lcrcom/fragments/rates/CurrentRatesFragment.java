/*
 * Shows the signed-in user's current mobile tariff, its call, data and SMS allowances, any extra
 * bonuses and the monthly charge, using two chained Volley GET requests whose URLs are built from
 * values kept in SharedPreferences. onCreateView binds the views, resets the lists and flags held
 * in fields, fills two code-to-image tables and starts the customer request.
 * PhoneNosFetchResListener fills the tariff and bonus sections, stores factCodProvincia and then
 * starts the consumption request, whose listener works out the charge text from that province
 * code. The progress bar shown by the first request is hidden by the consumption listener or by
 * either error listener. Both buttons hand control back to the host activity, and the conditions
 * text opens a web page.
 */
package com.belmeno.lcrcom.fragments.rates;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.activities.RatesViewPagerActivity;
import com.belmeno.lcrcom.adapter.CurrentBonusRatesAdapter;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.MemoryUnitConverter;
import com.belmeno.lcrcom.custom.PrintErrorCustom;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.models.AllRatesImagesModel;
import com.belmeno.lcrcom.models.CurrentBonusRateModel;
import com.belmeno.lcrcom.user.UserUtil;
import com.squareup.picasso.Picasso;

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
 * Screen for the user's current mobile tariff and extra bonuses. It fills two Volley requests into
 * one layout: the customer record (tariff, usage units, bonuses) and, once that is in, the
 * consumption record (monthly charge).
 */
public class CurrentRatesFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag for every CustomLog, Log and PrintException call in this class.
     */
    private static String TAG = CurrentRatesFragment.class.getSimpleName();
    /**
     * Set in onCreateView before fetchingPhoneNos runs. Both URL builders read the phone number,
     * USER_TOKEN, USER_USUARIO and USER_CODE_HEOS from it, and each key falls back to a fixed
     * placeholder string when it is missing.
     */
    private SharedPreferences sharedPrefs;

    //widgets
    private TextView currentCallRate, currentDataRate, currentSmsRate, chargesRate;
    private TextView hiringDate, phoneNumberRate, currentRateCondition;
    private ImageView currentRateImage;
    /**
     * The three allowance rows are hidden in fetchingPhoneNos, and each one is shown only when a
     * detalle_tarifa entry of its type arrives.
     */
    private LinearLayout currentCallLayout, currentDataLayout, currentSmsLayout, mainCurrentLayout;
    /**
     * Shown when the customer request starts and shown again for the consumption request; only the
     * consumption listener and the two error listeners hide it.
     */
    private ProgressBar progressBar;

    //Bonus Rates
    private TextView hiringDateBonus, phoneNumberBonus;
    /**
     * Visible only when the customer record has a "bonos_extra" key; hidden otherwise.
     */
    private LinearLayout bonusRatesLayout;
    /**
     * Built in onCreateView over currentBonusList; it receives factCodProvincia before any bonus
     * rows are added to the list.
     */
    private CurrentBonusRatesAdapter currentBonusAdapter;
    /**
     * Written by the customer response and read by the consumption response. It stays null until a
     * customer response gets that far, which the TextUtils.isEmpty test in the charge code allows
     * for.
     */
    private String factCodProvincia;


    /**
     * Maps cod_tarifa values to image links. It is cleared and refilled on each onCreateView and
     * searched linearly in the customer response.
     */
    private ArrayList<AllRatesImagesModel> rateImages = new ArrayList<>();
    /**
     * Maps cod_bono values to image links for the bonus rows, cleared and refilled the same way as
     * rateImages.
     */
    private ArrayList<AllRatesImagesModel> rateBonusImages = new ArrayList<>();
    /**
     * rateCodeMatch is reset only in the constructor and onCreateView. bonusCodeMatch is reset
     * after every bonus row, so each bonus is looked up on its own.
     */
    private Boolean rateCodeMatch , bonusCodeMatch;
    private Button changeCurrentRate, activateBonusRate;

    /**
     * Rows of the bonus list. The customer response appends to it, and it is cleared whenever the
     * view is created.
     */
    private ArrayList<CurrentBonusRateModel> currentBonusList = new ArrayList<>();
    /**
     * Becomes true once any "T" consumption entry is seen. It stops the "0 €/mes" fallback from
     * overwriting the charge.
     */
    private boolean tipoFlag = false;

    /**
     * The boxed Booleans start at false here, so the negated tests on them never unbox a null.
     */
    public CurrentRatesFragment() {

        rateCodeMatch = bonusCodeMatch = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.current_rates_fragment, container, false);

        ((MobileActivity) getActivity()).changeInToolbarNew("TU TARIFA ACTUAL");

        // Progress bar and main layout are looked up first, because fetchingPhoneNos toggles both
        // before any response arrives.
        progressBar = rootView.findViewById(R.id.currentRateProgress);
        mainCurrentLayout = rootView.findViewById(R.id.mainCurrentLayout);
        // The MULTIPLY filter tints the indeterminate spinner light gray.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

        currentCallRate =  rootView.findViewById(R.id.currentCallRate);
        currentDataRate =  rootView.findViewById(R.id.currentDataRate);
        currentSmsRate =  rootView.findViewById(R.id.currentSmsRate);
        chargesRate = rootView.findViewById(R.id.chargesRate);
        hiringDate =  rootView.findViewById(R.id.hiringDate);
        phoneNumberRate =  rootView.findViewById(R.id.phoneNumberRate);
        currentRateImage = rootView.findViewById(R.id.currentRateImage);
        currentCallLayout =  rootView.findViewById(R.id.currentCallLayout);
        currentDataLayout =  rootView.findViewById(R.id.currentDataLayout);
        currentSmsLayout =  rootView.findViewById(R.id.currentSmsLayout);

        currentRateCondition =  rootView.findViewById(R.id.currentRateCondition);


        hiringDateBonus = rootView.findViewById(R.id.hiringDateBonus);
        phoneNumberBonus = rootView.findViewById(R.id.phoneNumberBonus);
        bonusRatesLayout = rootView.findViewById(R.id.bonusRatesLayout);

        changeCurrentRate = rootView.findViewById(R.id.changeCurrentRate);
        activateBonusRate =  rootView.findViewById(R.id.activateBonusRate);

        RecyclerView currentBonusRecyclerView = rootView.
                findViewById(R.id.currentBonusRecyclerView);

        // Bonus rows are laid out as a vertical list.
        currentBonusRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity()));
        // The lists and flags outlive the view; a view created again fills them again.
        rateImages.clear();
        rateBonusImages.clear();
        currentBonusList.clear();
        rateCodeMatch = false;
        tipoFlag = false;
        // The adapter is built only after the list is cleared, and it is given the same list
        // object that the bonus loop later appends to before notifyDataSetChanged.
        currentBonusAdapter = new CurrentBonusRatesAdapter(getActivity(), R.layout.row_current_bonus_rates, currentBonusList);
        currentBonusRecyclerView.setAdapter(currentBonusAdapter);

        // This fragment handles all three clicks in onClick, telling them apart by view identity.
        changeCurrentRate.setOnClickListener(this);
        activateBonusRate.setOnClickListener(this);

        currentRateCondition.setOnClickListener(this);

        // Must be read before fetchingPhoneNos, which builds its URL from these preferences.
        sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);

        // The RecyclerView starts no nested scrolls of its own.
        currentBonusRecyclerView.setNestedScrollingEnabled(false);

        // Both tables are filled before the request starts, so the response handler always
        // searches complete tables.
        initRatesImages();
        initBonusRatesImages();
        fetchingPhoneNos();

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Both buttons make the same call. The host is cast to RatesViewPagerActivity here and to
        // MobileActivity in onCreateView, so it has to be both or the cast throws
        // ClassCastException.
        if (v == changeCurrentRate) {

            ((RatesViewPagerActivity) getActivity()).setVisibleFragment();

        } else if (v == activateBonusRate) {

            ((RatesViewPagerActivity) getActivity()).setVisibleFragment();

        } else if (v == currentRateCondition) {

            // ACTION_VIEW on an https Uri lets the system pick an app that can show the conditions
            // page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.mobile-operator.example/caracteristicas-producto"));
            startActivity(intent);

        }

    }

    /**
     * Nineteen tariff codes with their image links. Every link after the first starts with a
     * space, and the one for "217" also ends in a newline; the lookup trims both away before the
     * WEB_URL check.
     */
    private void initRatesImages() {
        rateImages.add(new AllRatesImagesModel("70", "https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__70_box_surf.png"));
        rateImages.add(new AllRatesImagesModel("38", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__38_box_free.png"));
        rateImages.add(new AllRatesImagesModel("48", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__48_box_s_plus.png"));
        rateImages.add(new AllRatesImagesModel("49", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__49_box_surf.png"));
        rateImages.add(new AllRatesImagesModel("50", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__50_box_m.png"));
        rateImages.add(new AllRatesImagesModel("61", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__61_box_internacional.png"));
        rateImages.add(new AllRatesImagesModel("111", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__111_box_L_plus.png"));
        rateImages.add(new AllRatesImagesModel("179", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__179_box_m_plus.png"));
        rateImages.add(new AllRatesImagesModel("180", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__180_box_ilimitada.png"));
        rateImages.add(new AllRatesImagesModel("181", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__181_box_illimitada_plus.png"));
        rateImages.add(new AllRatesImagesModel("183", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__183_box_s_plus_internacional.png"));
        rateImages.add(new AllRatesImagesModel("216", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__216_tarifa_pack_ilimitada.png"));
        rateImages.add(new AllRatesImagesModel("217", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__217_tarifa_pack_ilimitada_plus.png\n"));
        rateImages.add(new AllRatesImagesModel("218", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__218_box_ilimitada_7.png"));
        rateImages.add(new AllRatesImagesModel("219", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__219_box_ilimitada_12.png"));
        rateImages.add(new AllRatesImagesModel("220", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__220_box_especial.png"));
        rateImages.add(new AllRatesImagesModel("221", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__221_solo_voz_ilimitada.png"));
        rateImages.add(new AllRatesImagesModel("222", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__222_box_ilimitada_promocion.png"));
        rateImages.add(new AllRatesImagesModel("223", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__223_box_ilimitada_1.png"));
    }

    /**
     * Nine bonus codes with their image links. The lookup trims these links, but unlike tariff
     * links they are not checked against WEB_URL before they reach the row model.
     */
    private void initBonusRatesImages () {
        rateBonusImages.add(new AllRatesImagesModel("4", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/___4_bono_extra_200mb"));
        rateBonusImages.add(new AllRatesImagesModel("5", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/___5_bono_extra_500mb"));
        rateBonusImages.add(new AllRatesImagesModel("6", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/___6_bono_extra_1gb"));
        rateBonusImages.add(new AllRatesImagesModel("7", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/___7_bono_extra_2gb"));
        rateBonusImages.add(new AllRatesImagesModel("8", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/___8_bono_extra_100min"));
        rateBonusImages.add(new AllRatesImagesModel("9", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/___9_bono_extra_250min"));
        rateBonusImages.add(new AllRatesImagesModel("10", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/___10_bono_extra_500min"));
        rateBonusImages.add(new AllRatesImagesModel("11", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/___11_bono_extra_100sms"));
        rateBonusImages.add(new AllRatesImagesModel("12", " https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/___12_bono_extra_250sms"));


    }


    /**
     * Hides the main layout and all three allowance rows, shows the spinner and sends the customer
     * request. The response listener shows the layout again and chains the second request.
     */
    private void fetchingPhoneNos() {

        mainCurrentLayout.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        currentCallLayout.setVisibility(View.GONE);
        currentDataLayout.setVisibility(View.GONE);
        currentSmsLayout.setVisibility(View.GONE);

        RequestQueue queue = URLHelp.getRequestQueue(getActivity());

        PhoneNosFetchResListener phoneNosFetchResListener = new PhoneNosFetchResListener();
        // The phone number, token, usuario and HEOS code all come from preferences. A missing key
        // sends its placeholder string instead.
        String url = URLHelp.getUserInformation(sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "userPhoneNo")
                ,sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken")
                ,sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario")
                ,sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"));

        // the url carries the user token, so it is not logged
        CustomLog.d(TAG, "current phone number url requested");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null, phoneNosFetchResListener, getPhoneNoFetchErrLis());

        // Each request goes to the network, so a recreated view never shows a stored customer
        // record.
        request.setShouldCache(false);//To disable volley caching
        queue.add(request);
    }

    /**
     * Handles the customer record. It fills the date, number, tariff image and allowances, builds
     * the bonus rows, and then chains the consumption request whatever happened above.
     */
    private class PhoneNosFetchResListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            // The layout is shown for any response, including one whose error flag is set. The
            // spinner stays up for the request chained at the end.
            mainCurrentLayout.setVisibility(View.VISIBLE);

            try {

                // A missing "respuesta_comun" throws JSONException and skips to the catch. The
                // consumption request below still starts.
                JSONObject respuestaComun = response.getJSONObject("respuesta_comun");

                Log.d(TAG, "onResponse: DATOS" + response.toString());

                boolean error = respuestaComun.getBoolean("error");

                if (!error) {

                    // Only the first element of "clientes" is used; an empty array throws
                    // JSONException.
                    JSONObject mainObj = response.getJSONArray("clientes").getJSONObject(0);

                    // The contract date is parsed with the first pattern and written back with the
                    // second.
                    SimpleDateFormat oldDataParser =  new SimpleDateFormat("yyyy-mm-dd", Locale.getDefault());
                    SimpleDateFormat newDataParser =  new SimpleDateFormat("dd/mm/yyyy", Locale.getDefault());

                    Date parsedDate = null;

                    try {
                        parsedDate = oldDataParser.parse(mainObj.getString("fecha_contratacion_tarifa"));
                    } catch (ParseException ex){
                        PrintException.printException(ex);
                    }

                    // If parsing failed, hiringDate keeps the text it already had.
                    if (parsedDate != null) {
                        hiringDate.setText(newDataParser.format(parsedDate));
                    }


                    phoneNumberRate.setText(mainObj.getString("msisdn"));
                    // Stored before anything further down can throw, so a later JSON failure in
                    // this method still leaves the code available for the charge.
                    factCodProvincia = mainObj.getString("fact_cod_provincia");
                    currentBonusAdapter.setFactCodProvincia(factCodProvincia);
                    CustomLog.d(TAG, "factCodProvincia " + factCodProvincia);
                    String rateCode = mainObj.getString("cod_tarifa");

                    // Linear search of the tariff table. The first entry whose code equals
                    // cod_tarifa loads its image, sets the flag and ends the loop.
                    for (int i = 0; i < rateImages.size(); i++) {

                        if (!rateCode.equals(rateImages.get(i).getRateCode())) {
                            continue;
                        }

                        // Most links in the table start with a space, which the WEB_URL check refuses.
                        String imageUrl = rateImages.get(i).getImageLink().trim();

                        // The image is loaded only when the trimmed link is a full web URL. The
                        // placeholder shows while it downloads.
                        if(Patterns.WEB_URL.matcher(imageUrl).matches()) {
                            Picasso.get()
                                    .load(imageUrl)
                                    .placeholder(R.drawable.placeholder_rates)
                                    .into(currentRateImage);
                        }

                        // The flag is set even when the link failed the check above. In that case
                        // neither this image nor the generic one is loaded.
                        rateCodeMatch = true;
                        break;
                    }

                    // A cod_tarifa that is not in the table gets the generic image.
                    if (!rateCodeMatch) {
                        Picasso.get()
                                .load("https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__00_generica.png")
                                .placeholder(R.drawable.placeholder_rates)
                                .into(currentRateImage);
                    }


                    // Each entry fills one of the three rows by its "tipos" value, so a later
                    // entry of the same type overwrites the earlier text. Entries of any other
                    // type are parsed but not shown.
                    JSONArray rateDetailsArr = mainObj.getJSONArray("detalle_tarifa");
                    for (int i = 0; i < rateDetailsArr.length(); i++) {
                        JSONObject rateDetailsObj = rateDetailsArr.getJSONObject(i);
                        String type = rateDetailsObj.getString("tipos");
                        String unit = rateDetailsObj.getString("unidades");

                        // SMS units are shown as sent, and may be words.
                        Double unitNum = type.equalsIgnoreCase("SMS") ? null : Double.parseDouble(unit);

                        // Seconds are shown as minutes. For example, 3600 gives 60.0 and "60 MIN",
                        // and 90 gives 1.5, which Math.round makes "2 MIN". A value of 180000
                        // seconds (3000 minutes) or more is shown as "ILIMITADOS".
                        if (type.equalsIgnoreCase("Segundos")) {
                            currentCallLayout.setVisibility(View.VISIBLE);
                            if (unitNum >= 180000) {
                                currentCallRate.setText("ILIMITADOS");

                            } else {

                                Double minAmount = unitNum/60;
                                Long minAmountRounded = Math.round(minAmount);

                                String currCallStringUnit = Long.toString(minAmountRounded);
                                String simpleUnitTxt = currCallStringUnit.concat(" MIN");

                                currentCallRate.setText(simpleUnitTxt);
                            }
                            currentCallLayout.setVisibility(View.VISIBLE);

                        } else if (type.equalsIgnoreCase ("Bytes")) {
                            // Values under 1024 are shown as they are, with " Bytes". From 1024
                            // up, the value goes through the converter: a first result under 1024
                            // is labelled KB; otherwise it is converted again and labelled MB; and
                            // if that result is still at least 1024, it is converted once more and
                            // labelled GB.
                            MemoryUnitConverter unitConverter = new MemoryUnitConverter(unitNum,
                                    MemoryUnitConverter.BYTES);

                            String finalDataUnit = " MB";
                            if (unitNum >= 1024) {
                                unitNum = unitConverter.convertToKB();

                                if (unitNum >= 1024) {
                                    unitConverter.setUnitInput(unitNum);
                                    unitNum = unitConverter.convertToKB();
                                } else {
                                    finalDataUnit = " KB";
                                }

                                if (unitNum >= 1024) {
                                    unitConverter.setUnitInput(unitNum);
                                    unitNum = unitConverter.convertToKB();
                                    finalDataUnit = " GB";
                                }

                            } else {
                                finalDataUnit = " Bytes";
                            }

                            // Math.round on a Double returns a long, so the shown amount is always
                            // a whole number.
                            Long finalDataNum = Math.round(unitNum);

                            String finalData = Long.toString(finalDataNum);
                            String dataStringUnit = finalData.concat(finalDataUnit);

                            currentDataRate.setText(dataStringUnit);
                            currentDataLayout.setVisibility(View.VISIBLE);

                        } else if (type.equalsIgnoreCase ("SMS")) {
                            // The units string is shown as received, with " SMS" appended.
                            String smsStringUnit = unit.concat(" SMS");
                            currentSmsRate.setText(smsStringUnit);
                            currentSmsLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    //initiating bonus rates
                    if (mainObj.has("bonos_extra")) {

                        bonusRatesLayout.setVisibility(View.VISIBLE);

                        // The bonus header repeats the msisdn already shown in the tariff section.
                        phoneNumberBonus.setText(mainObj.getString("msisdn"));

                        JSONArray bonusArray = mainObj.getJSONArray("bonos_extra");
                        for (int j = 0; j < bonusArray.length(); j++) {

                            JSONObject bonusObject = bonusArray.getJSONObject(j);

                            String bonusUnitType = bonusObject.getString("tipo_unidades");
                            String bonusUnidades = bonusObject.getString("unidades");

                            // The bonus amount, in the unit named by tipo_unidades. SMS amounts are
                            // shown as sent, and may be words.
                            Double bonusUnitNums = bonusUnitType.equalsIgnoreCase("SMS") ? null : Double.parseDouble(bonusUnidades);

                            // The price string is used as received, with " €/bono" appended.
                            String bonusPrice = bonusObject.getString("importe_cuota");
                            String bonusPriceTxt = bonusPrice.concat(" €/bono");

                            // This is set once per bonus, so the header ends up showing the last
                            // bonus's fecha_desde.
                            hiringDateBonus.setText(bonusObject.getString("fecha_desde"));

                            String bonusCodeInfo = bonusObject.getString("cod_bono");
                            String bonusUnit;
                            String bonusImageUrl = "";

                            // The same rules as the tariff row apply: 180000 seconds or more is
                            // "ILIMITADOS", and anything less is rounded minutes, for example 6000
                            // gives "100 MIN".
                            if (bonusUnitType.equalsIgnoreCase("Segundos")) {

                                if (bonusUnitNums >= 180000) {
                                    bonusUnit = "ILIMITADOS";

                                } else {

                                    Double bonusMinUnit = bonusUnitNums/60;
                                    Long bonusMinAmountRounded = Math.round(bonusMinUnit);
                                    String bonusMinAmountRoundedStr = Long.toString(bonusMinAmountRounded);

                                    bonusUnit = bonusMinAmountRoundedStr.concat(" MIN");
                                }

                            } else if (bonusUnitType.equalsIgnoreCase("Bytes")){
                                // The labels come out as in the tariff Bytes branch. The MB label
                                // is set when the second conversion runs, and the GB label
                                // replaces it when a third conversion runs.
                                MemoryUnitConverter unitConverter = new MemoryUnitConverter(bonusUnitNums, MemoryUnitConverter.BYTES);
                                String bonusBytesUnit;

                                if (bonusUnitNums >= 1024) {
                                    bonusUnitNums = unitConverter.convertToKB();

                                    if (bonusUnitNums >= 1024) {
                                        unitConverter.setUnitInput(bonusUnitNums);
                                        bonusUnitNums = unitConverter.convertToKB();
                                        bonusBytesUnit = " MB";
                                    } else {
                                        bonusBytesUnit = " KB";
                                    }

                                    if (bonusUnitNums >= 1024) {
                                        unitConverter.setUnitInput(bonusUnitNums);
                                        bonusUnitNums = unitConverter.convertToKB();
                                        bonusBytesUnit = " GB";
                                    }

                                } else {
                                    bonusBytesUnit = " Bytes";
                                }

                                Long bonusFinalDataNum = Math.round(bonusUnitNums);
                                String bonusFinalData = Long.toString(bonusFinalDataNum);

                                bonusUnit = bonusFinalData.concat(bonusBytesUnit);

                            } else if (bonusUnitType.equalsIgnoreCase ("SMS")) {
                                bonusUnit = bonusUnidades.concat(" SMS");

                            } else {
                                // A unit type other than Segundos, Bytes or SMS gives the row an
                                // empty unit text.
                                bonusUnit = "";
                            }


                            // Linear search of the bonus table by cod_bono. A match takes the
                            // trimmed link and stops the search.
                            for (int k = 0; k < rateBonusImages.size(); k++) {
                                if (bonusCodeInfo.equals(rateBonusImages.get(k).getRateCode())) {
                                    bonusImageUrl = rateBonusImages.get(k).getImageLink().trim();
                                    bonusCodeMatch = true;
                                    break;
                                }

                            }

                            // A bonus code that is not in the table gets the generic image link.
                            if (!bonusCodeMatch) {
                                bonusImageUrl = "https://cdn.mobile-operator.example/web_content/images/area_clientes/traifas_movil/__00_generica.png";
                            }


                            // The row is built from the unit text, the price text, cod_bono read
                            // again from the same object, the raw unit type and the chosen image
                            // link.
                            CurrentBonusRateModel currentBonusRateModel = new
                                    CurrentBonusRateModel(bonusUnit, bonusPriceTxt, bonusObject.getString("cod_bono"), bonusUnitType,
                                    bonusImageUrl);

                            currentBonusList.add(currentBonusRateModel);
                            // Reset after every row, so the next bonus cannot inherit this one's
                            // match and skip the generic fallback.
                            bonusCodeMatch = false;

                        }

                        // One refresh after all rows are appended, rather than one per row.
                        currentBonusAdapter.notifyDataSetChanged();

                    } else {

                        // With no "bonos_extra" key the whole bonus section is hidden.
                        bonusRatesLayout.setVisibility(View.GONE);


                    }


                } else {

                    // The service reported an error. The code is logged, and PrintErrorCustom
                    // describes it only while the fragment is attached to an activity.
                    CustomLog.e(TAG, "error code ... " + respuestaComun.getString("error_code")
                            + " inside PhoneNosFetchResListener");

                    if (getActivity() != null && isAdded()) {
                        PrintErrorCustom.printErrorDescription(respuestaComun.getString("error_code")
                                , getActivity());
                    }

                }


            } catch (JSONException ex){
                // Any missing key or wrong type ends the parsing here. Whatever was set before the
                // failure stays on screen.
                PrintException.printException(ex, TAG);
            }

            // The monthly charge needs factCodProvincia, so the consumption record is asked for
            // only once the customer record is in.
            if (isAdded()) {
                // Runs after success, after a service error and after a JSON failure alike, as
                // long as the fragment is still added. The phone number comes from preferences
                // again.
                fetchingMobileConsumption(sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "userPhoneNo"));
            }
        }

    }

    /**
     * Transport failure of the customer request. The spinner is hidden and a toast is shown, the
     * main layout stays hidden as fetchingPhoneNos left it, and no consumption request is made.
     */
    private Response.ErrorListener getPhoneNoFetchErrLis () {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressBar.setVisibility(View.GONE);

                CustomLog.e(TAG, "VolleyError " + error.getMessage());
                if (getActivity() != null && isAdded()) {
                    CustomLog.makeLongToast(getActivity(), "Algo salió mal");
                }
            }
        };
    }

    /**
     * Shows the spinner again and sends the consumption request for the given number, with the
     * same token, usuario and HEOS values as the first request.
     */
    private void fetchingMobileConsumption(String phoneNumber) {

        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = URLHelp.getRequestQueue(getActivity());

        MobileConsumptionResListener resListener = new MobileConsumptionResListener();
        String url = URLHelp.getMobileConsumption(phoneNumber
                ,sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken")
                ,sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario"),
                sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"));

        // the url carries the user token, so it is not logged
        CustomLog.d(TAG, "Mobile Consumption Data: current rates download url requested");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null, resListener, getMobilePaymentErrLis());
        // With a 30000 ms initial timeout and Volley's default retry count and backoff multiplier,
        // a slow reply is retried before getMobilePaymentErrLis gets a TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 30s timeout
        request.setShouldCache(false);//To disable volley caching
        queue.add(request);

    }

    /**
     * Handles the consumption record. It sets the monthly charge from the "T" entry, or falls back
     * to zero, and hides the spinner on every path through it.
     */
    private class MobileConsumptionResListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            try {

                    JSONObject respuestaComun =    response.getJSONObject("respuesta_comun");

                    boolean error = respuestaComun.getBoolean("error");

                    if (!error) {

                        // The customer listener has already made this visible, so this keeps the
                        // layout shown on success.
                        mainCurrentLayout.setVisibility(View.VISIBLE);

                        // Entries without "tipo_unidades" are skipped before "tipo" is read. Among
                        // the rest, only entries with tipo "T" set the charge, and if there are
                        // several "T" entries the last one wins.
                        JSONArray consumosArray = response.getJSONArray("consumos_bonos");
                        for (int i = 0; i < consumosArray.length(); i++) {
                            JSONObject paymentObj = consumosArray.getJSONObject(i);

                            if (!paymentObj.has("tipo_unidades")) {
                                continue;
                            }

                            String type = paymentObj.getString("tipo");
                            if (type.equals("T")) {
                                String chargesMonth = paymentObj.getString("importe_cuota");

                                // Reset only when the view is created. Once any "T" entry is seen,
                                // the "0 €/mes" fallback is skipped for the life of this view.
                                tipoFlag = true;

                                // A null or empty province code leaves the charge text unchanged.
                                // tipoFlag is already true by then, so the zero fallback does not
                                // replace it either.
                                if (!TextUtils.isEmpty(factCodProvincia)) {

                                    // For these four province codes, importe_cuota is shown as
                                    // received, cut down to at most two decimals. For example,
                                    // "19.999" becomes "19.99" and "20" becomes "20".
                                    // DecimalFormat uses the default locale's decimal separator.
                                    if (factCodProvincia.equals("15") || factCodProvincia.equals("28")
                                            || factCodProvincia.equals("35") || factCodProvincia.equals("46")) {

                                        DecimalFormat df = new DecimalFormat("##.##");
                                        df.setRoundingMode(RoundingMode.DOWN);
                                        String chargesRateWithoutTaxConverted = df.format(Double.parseDouble(chargesMonth));

                                        chargesRate.setText(chargesRateWithoutTaxConverted.concat(" €/mes"));
                                        CustomLog.d(TAG, "chargesRate " + chargesRateWithoutTaxConverted + " " + factCodProvincia);

                                    } else {

                                        // For any other non-empty code, the amount is multiplied
                                        // by 1.21 and cut to two decimals. For example, 10 gives
                                        // 12.1, shown as "12.1 €/mes", and 9.99 gives 12.0879,
                                        // shown as "12.08 €/mes".
                                        Double chargesMonthDouble = Double.parseDouble(chargesMonth);
                                        Double chargesRateWithTax = chargesMonthDouble * 1.21;

                                        DecimalFormat df = new DecimalFormat("##.##");
                                        df.setRoundingMode(RoundingMode.DOWN);
                                        String chargesRateWithTaxConverted = df.format(chargesRateWithTax);

                                        chargesRate.setText(chargesRateWithTaxConverted.concat(" €/mes"));
                                        CustomLog.d(TAG, "chargesRate " + chargesRateWithTaxConverted + " " + factCodProvincia);

                                    }

                                }

                            }

                        }

                        // Hidden after the loop, whether or not a charge was found.
                        progressBar.setVisibility(View.GONE);

                        // No "T" entry seen since the view was created, so the charge is shown as
                        // zero.
                        if (!tipoFlag) {
                            chargesRate.setText("0".concat(" €/mes"));
                            CustomLog.d(TAG, "chargesRate " + "0".concat(" €/mes"));
                        }



                    } else {

                        // The service reported an error. The code is logged, and PrintErrorCustom
                        // describes it only while the fragment is attached, before the spinner is
                        // hidden.
                        CustomLog.e(TAG, "error code ... " + respuestaComun.getString("error_code")
                                + " inside MobileConsumptionResListener");

                        if (getActivity() != null && isAdded()) {
                            PrintErrorCustom.printErrorDescription(respuestaComun.getString("error_code")
                                    , getActivity());
                        }

                        progressBar.setVisibility(View.GONE);

                    }



            } catch (JSONException ex) {

                // A malformed consumption record is logged, and only the spinner is changed. Any
                // charge already shown stays as it was.
                PrintException.printException(ex, TAG);
                progressBar.setVisibility(View.GONE);

            }

        }

    }


    /**
     * Transport failure of the consumption request. The spinner is hidden and the error is logged
     * three ways. Only a TimeoutError gets a toast, and only while the fragment is attached; any
     * other error is silent for the user.
     */
    private Response.ErrorListener getMobilePaymentErrLis () {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                CustomLog.e(TAG, "VolleyError " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                CustomLog.e(TAG, "error getMessage " + error.getMessage());
                CustomLog.e(TAG, "error string " + error.toString());

                if (error instanceof TimeoutError) {
                    if (getActivity() != null && isAdded()) {
                        CustomLog.makeShortToast(getActivity(), "Oops! Se acabó el tiempo");
                    }

                }

            }
        };
    }



}
