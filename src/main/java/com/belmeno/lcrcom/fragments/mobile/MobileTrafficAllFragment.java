/*
 * Shows a mobile customer's tariff allowances, bonus allowances and spending so far this month for
 * one of their phone lines, picked from a spinner. Creating the view starts a request for the
 * account's lines; its listener fills the spinner and preselects the saved number. Each selection
 * then cancels the outstanding requests tagged with this fragment and starts two parallel
 * requests: one for allowance usage, one for this month's traffic records. Three Volley listener
 * inner classes parse the replies into the shared text views, lists and adapters. The province
 * code saved by the lines request decides how the consumption listener shows the monthly fee. Each
 * request reads the user's credentials from shared preferences.
 */
package com.belmeno.lcrcom.fragments.mobile;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.belmeno.lcrcom.activities.MobileTrafficDetailsActivity;
import com.belmeno.lcrcom.activities.RatesViewPagerActivity;
import com.belmeno.lcrcom.adapter.BonusTrafficAdapter;
import com.belmeno.lcrcom.adapter.InfoAdapter;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.MemoryUnitConverter;
import com.belmeno.lcrcom.custom.PrintErrorCustom;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.models.BonusTrafficModel;
import com.belmeno.lcrcom.user.UserUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, and onClick tells the clickable views apart by comparing
 * references.
 */
public class MobileTrafficAllFragment extends Fragment implements View.OnClickListener{
    private String TAG = MobileTrafficAllFragment.class.getSimpleName();
    /**
     * Holds the user's credentials and saved phone number, read again for every request instead of
     * being cached in fields.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Backing list of the spinner adapter; it is changed in place and then the adapter is
     * notified, so the adapter keeps seeing the same list object.
     */
    private ArrayList<String> phoneNoList = new ArrayList<>();
    private Spinner phoneNoSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    private ProgressBar progressBar;
    private LinearLayout consumptionLayout,llamdasRemainingLayout,datosRemainingLayout,smsRemainingLayout,
            monthConsumptionLayout,totalConsLayout;
    private TextView teQuedanLlamadas, deLlamadas,teQuedanDatos,deDatos,teQuedanSms,deSms,
            denominacion,llamdasRemaining,datosRemaining,smsRemaining,callConsumMonth,dataConsumMonth,smsConsumMonth
            ,importeTotal,currentMonthName,conditionAllData,noTotalConsumption,bonusRateText;
    private ProgressBar progressBarCall,progressBarData,progressBarSms;
    private LinearLayout mobileDataLayout,ratesTrafficLayout,bonoVozLayout;
    private ImageView nextScreenVoice;
    private String codeEmpresa;
    private Button ratesScreenButton,bonusButton,ratesButton;
    /**
     * Set by the lines listener from the first client and read by the consumption listener when it
     * formats the fee; while still empty it matches none of the listed province codes.
     */
    private String factCodProvincia = "";
    private static String LLAMDAS_REMAINING = "llamdas";
    private static String DATOS_REMAINING = "datos";
    private static String SMS_REMAINING = "sms";
    /**
     * Per-record values from the traffic-details reply, appended by CallDetailsResListener and
     * summed after the loop; callsDetails empties all four before each request.
     */
    private ArrayList<Double> callList = new ArrayList<>();
    private ArrayList<Double> dataList = new ArrayList<>();
    private ArrayList<Double> smsList = new ArrayList<>();
    private ArrayList<Double> importeList = new ArrayList<>();
    private TextView importeCuotaTextView;
    private RecyclerView mobileInfoRecView;
    private BonusTrafficAdapter trafficAdapter;
    private InfoAdapter infoAdapter;
    /**
     * Shared by reference with trafficAdapter, so rows added or cleared here show up once the
     * adapter is notified.
     */
    private ArrayList<BonusTrafficModel> bonusList = new ArrayList<>();
    /**
     * Shared by reference with infoAdapter in the same way as bonusList.
     */
    private ArrayList<String> infoList = new ArrayList<>();
    /**
     * Remembers which tab is selected so a fresh consumption reply can restore it after
     * fetchingMobileConsumption has hidden both tab layouts.
     */
    private Boolean rateSelectedButton = false,bonusSelectedButton = false;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_traffic_all_fragment, container,
                false);

        // Same preferences file that holds the credentials and the saved phone number used below.
        sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);

        // initialize
        RecyclerView bonusRecView = view.findViewById(R.id.bonusRecView);
        mobileInfoRecView = view.findViewById(R.id.mobileInfoRecView);

        // Each adapter is built once here around its list field; later code only changes the list
        // contents and calls notifyDataSetChanged.
        bonusRecView.setLayoutManager(new LinearLayoutManager(getActivity()));
        trafficAdapter = new BonusTrafficAdapter(getActivity(),
                R.layout.bonus_consumption_layout, bonusList);
        bonusRecView.setAdapter(trafficAdapter);
        // Nested scrolling is off on both lists so they scroll with the surrounding layout instead
        // of on their own.
        bonusRecView.setNestedScrollingEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mobileInfoRecView.setLayoutManager(manager);
        infoAdapter = new InfoAdapter(getActivity(), R.layout.info_bonus_consumtion,
                infoList);
        mobileInfoRecView.setAdapter(infoAdapter);
        mobileInfoRecView.setNestedScrollingEnabled(false);

        // ProgressBar coloring
        progressBar = view.findViewById(R.id.mobileTrafficProgressBar);
        // MULTIPLY tints the spinning drawable light grey.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY,PorterDuff.Mode.MULTIPLY);

        consumptionLayout = view.findViewById(R.id.consumptionLayout);
        teQuedanLlamadas = view.findViewById(R.id.teQuedanLlamadas);
        deLlamadas = view.findViewById(R.id.deLlamadas);
        teQuedanDatos = view.findViewById(R.id.teQuedanDatos);
        deDatos = view.findViewById(R.id.deDatos);
        teQuedanSms = view.findViewById(R.id.teQuedanSms);
        deSms = view.findViewById(R.id.deSms);
        denominacion = view.findViewById(R.id.denominacion);
        llamdasRemaining = view.findViewById(R.id.llamdasRemaining);
        datosRemaining = view.findViewById(R.id.datosRemaining);
        smsRemaining = view.findViewById(R.id.smsRemaining);
        llamdasRemainingLayout = view.findViewById(R.id.llamdasRemainingLayout);
        datosRemainingLayout = view.findViewById(R.id.datosllamdasRemainingLayout);
        smsRemainingLayout = view.findViewById(R.id.smsRemainingLayout);
        callConsumMonth = view.findViewById(R.id.callConsumMonth);
        dataConsumMonth = view.findViewById(R.id.dataConsumMonth);
        smsConsumMonth = view.findViewById(R.id.smsConsumMonth);
        importeTotal = view.findViewById(R.id.importeTotal);
        importeCuotaTextView = view.findViewById(R.id.importeCuota);
        bonoVozLayout = view.findViewById(R.id.bonoVozLayout);
        ratesTrafficLayout = view.findViewById(R.id.ratesTrafficLayout);
        ratesButton = view.findViewById(R.id.ratesButton);
        bonusButton = view.findViewById(R.id.bonusButton);
        ratesScreenButton = view.findViewById(R.id.ratesScreenButton);
        currentMonthName = view.findViewById(R.id.currentMonthName);
        progressBarCall = view.findViewById(R.id.progressBarCall);
        progressBarData = view.findViewById(R.id.progressBarData);
        progressBarSms = view.findViewById(R.id.progressBarSms);
        mobileDataLayout = view.findViewById(R.id.mobileDataLayout);
        conditionAllData = view.findViewById(R.id.conditionAllData);
        nextScreenVoice = view.findViewById(R.id.nextScreenVoice);
        noTotalConsumption = view.findViewById(R.id.noTotalConsumption);
        totalConsLayout = view.findViewById(R.id.totalConsLayout);
        bonusRateText = view.findViewById(R.id.bonusRateText);
        monthConsumptionLayout = view.findViewById(R.id.monthConsumptionLayout);
        phoneNoSpinner = view.findViewById(R.id.spinnerMobileTraffic);

        // The adapter holds phoneNoList itself, so the numbers added by the lines listener appear
        // once notifyDataSetChanged is called.
        spinnerAdapter =
                new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, phoneNoList);
        spinnerAdapter.setDropDownViewResource
                (R.layout.dropdown_item_spinner);
        phoneNoSpinner.setAdapter(spinnerAdapter);

        // hidden until the consumption data has loaded
        bonoVozLayout.setVisibility(View.GONE);
        mobileDataLayout.setVisibility(View.GONE);
        // The tariff tab starts out selected, so the first consumption reply shows the tariff
        // layout.
        rateSelectedButton = true;

        // assigning value
        codeEmpresa = sharedPrefs.getString(UserUtil.USER_CODE_EMPRESA, "-1");

        // calling network calls
        fetchingPhoneNos();

        // attach listener
        conditionAllData.setOnClickListener(this);
        nextScreenVoice.setOnClickListener(this);
        ratesScreenButton.setOnClickListener(this);
        ratesButton.setOnClickListener(this);
        bonusButton.setOnClickListener(this);

        // Selecting a line, including the programmatic preselection after the numbers load,
        // triggers both per-line fetches.
        phoneNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Answers still due for the previous number are dropped, so they cannot add its
                // rows and totals to the new number's.
                URLHelp.getRequestQueue(getActivity()).cancelAll(MobileTrafficAllFragment.this);
                // Both requests use the selected item's text as the phone number and carry this
                // fragment as their tag, which is what the cancelAll call above matches.
                fetchingMobileConsumption(phoneNoSpinner.getSelectedItem().toString());
                callsDetails(phoneNoSpinner.getSelectedItem().toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        return view;
    }

    @Override
    public void onClick(View view) {
        // The five clickable views are told apart by reference: the conditions link, the voice
        // detail arrow, the rates screen button and the two tab buttons.
        if (view == conditionAllData) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.operator.example/caracteristicas-producto"));
            startActivity(intent);
        }
        else if (view == nextScreenVoice) {
            Intent intent = new Intent(getActivity(), MobileTrafficDetailsActivity.class);
            // Position 0 is passed to the details activity as its starting position.
            intent.putExtra(MobileTrafficDetailsActivity.EXTRAS_POSITION, 0);
            startActivity(intent);
        }
        else if (view == ratesScreenButton) {
            // Only company code 1 may open the rates screen.
            if (Integer.parseInt(codeEmpresa) == 1) {
                Intent intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                intent.putExtra("childExtras", "currentTarifa");
                startActivity(intent);
            }
            else {
                CustomLog.makeShortToast(getActivity(), "Tienes acceso limitado");
            }
        }
        else if (view == ratesButton) {
            // Shows the tariff layout, hides the bonus layout and swaps the tab backgrounds; the
            // flags make the next consumption reply keep this tab.
            ratesTrafficLayout.setVisibility(View.VISIBLE);
            bonoVozLayout.setVisibility(View.GONE);
            rateSelectedButton = true;
            bonusSelectedButton = false;
            ratesButton.setBackgroundResource(R.drawable.button_tab_selector_background);
            bonusButton.setBackgroundResource(R.drawable.button_tab_deselector_background);
        }
        else if (view == bonusButton) {
            ratesTrafficLayout.setVisibility(View.GONE);
            bonoVozLayout.setVisibility(View.VISIBLE);
            // The empty-bonus notice depends on the rows already loaded for the current line.
            if (bonusList.isEmpty()) {
                bonusRateText.setVisibility(View.VISIBLE);
            } else {
                bonusRateText.setVisibility(View.GONE);
            }
            bonusButton.setBackgroundResource(R.drawable.button_tab_selector_background);
            ratesButton.setBackgroundResource(R.drawable.button_tab_deselector_background);
            rateSelectedButton = false;
            bonusSelectedButton = true;
        }
    }

    /**
     * Requests the user's account data, whose first client supplies the phone lines and the
     * billing province code. The consumption area stays hidden and the progress bar visible until
     * the reply arrives.
     */
    private void fetchingPhoneNos() {

        consumptionLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = URLHelp.getRequestQueue(getActivity());
        PhoneNosFetchResListener resListener = new PhoneNosFetchResListener();

        // Missing preferences fall back to fixed placeholder strings, so a URL is still built and
        // the server decides whether to reject it.
        String userCodeHeos = sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos");
        String userToken = sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken");
        String userUsuario = sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario");

        String url = URLHelp.getUserInfoUsingId(userCodeHeos, userToken, userUsuario);
        CustomLog.d(TAG, "url phone requested");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                resListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On any network failure the spinner stays empty, so no line can be
                        // selected and no further request starts.
                        progressBar.setVisibility(View.GONE);
                        CustomLog.e(TAG, "error getMessage " + error.getMessage());
                        // The reply can arrive after the fragment has been detached; the toast
                        // needs an attached activity.
                        if (getActivity() != null && isAdded()) {
                            CustomLog.makeLongToast(getActivity(), "Algo sali\u00f3 mal");
                        }
                    }
                }
        );
        // Volley caching is off, so every fetch goes to the network.
        jsonObjectRequest.setShouldCache(false);
        // This request carries no tag, so the cancelAll in the spinner listener does not cancel
        // it.
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Clears every value shown for the previous line, then requests allowance usage for mobileNo.
     * The reset matters later: the consumption listener fills placeholder values only for fields
     * that are still empty, so stale text would hide a missing allowance type.
     */
    private void fetchingMobileConsumption(String mobileNo) {

        progressBar.setVisibility(View.VISIBLE);
        mobileDataLayout.setVisibility(View.GONE);
        bonusRateText.setVisibility(View.GONE);

        // Emptying these texts lets the checks after the parse loop recognise an allowance type
        // the reply did not include.
        teQuedanLlamadas.setText("");
        deLlamadas.setText("");
        teQuedanDatos.setText("");
        deDatos.setText("");
        teQuedanSms.setText("");
        deSms.setText("");
        denominacion.setText("");
        importeCuotaTextView.setText("");

        progressBarCall.setProgress(0);
        progressBarData.setProgress(0);
        progressBarSms.setProgress(0);

        llamdasRemaining.setText("");
        datosRemaining.setText("");
        smsRemaining.setText("");
        // Each remaining-amount row is shown again only when the reply fills it or a placeholder
        // is set.
        llamdasRemainingLayout.setVisibility(View.GONE);
        datosRemainingLayout.setVisibility(View.GONE);
        smsRemainingLayout.setVisibility(View.GONE);

        // Both tab layouts stay hidden until the reply arrives; the listener then shows the one
        // named by the selection flags.
        ratesTrafficLayout.setVisibility(View.GONE);
        bonoVozLayout.setVisibility(View.GONE);

        // Rows from the previous line are dropped and both adapters refreshed before the new reply
        // can add to the same lists.
        bonusList.clear();
        trafficAdapter.notifyDataSetChanged();
        infoList.clear();
        infoAdapter.notifyDataSetChanged();
        mobileInfoRecView.setVisibility(View.GONE);

        RequestQueue requestQueue = URLHelp.getRequestQueue(getActivity());
        MobileConsumptionResListener resListener = new MobileConsumptionResListener();

        String userToken = sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken");
        String userUsuario = sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario");
        String userCodeHeos = sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos");

        String url = URLHelp.getMobileConsumption(mobileNo, userToken, userUsuario, userCodeHeos);
        CustomLog.d(TAG, "fetchingMobileConsumption: download url requested");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                resListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressBar.setVisibility(View.GONE);
                        CustomLog.e(TAG, "error getMessage " + error.getMessage());
                        CustomLog.e(TAG, "error string " + error.toString());
                        if (error instanceof TimeoutError) {
                            if (getActivity() != null && isAdded()) {
                                CustomLog.makeShortToast(getActivity(), "Oops! Se acab\u00f3 el tiempo");
                            }
                        }

                    }
                }
        );
        // This request gets a 30000 ms timeout with Volley's default retry count and backoff
        // multiplier; the other two requests keep the queue defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        jsonObjectRequest.setShouldCache(false);
        // The tag lets the spinner listener cancel this request if the user picks another line
        // before it completes.
        jsonObjectRequest.setTag(this);
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Requests the traffic records for mobileNo from the first day of the current month up to
     * today, which CallDetailsResListener totals into calls, data, SMS and charges. The four
     * accumulating lists are emptied first because the listener only appends to them.
     */
    private void callsDetails(String mobileNo) {

            progressBar.setVisibility(View.VISIBLE);
            monthConsumptionLayout.setVisibility(View.GONE);

            importeList.clear();
            callList.clear();
            dataList.clear();
            smsList.clear();

            // Calendar.MONTH is zero-based, January being 0, which matches the cases in
            // getCurrentMonth.
            int month = Calendar.getInstance().get(Calendar.MONTH);

            Calendar calendar = Calendar.getInstance();
            // Only the day is moved to 1; the time of day is irrelevant because the format below
            // keeps only year, month and day.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDayOfMonth = calendar.getTime();
            Date today = Calendar.getInstance().getTime();

            // Both range bounds are sent as eight-digit year, month, day strings.
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String startDate = simpleDateFormat.format(firstDayOfMonth);
            String endDate = simpleDateFormat.format(today);

            String currentMonth = getCurrentMonth(month);
            // The heading reads "Consumo " followed by the Spanish month name.
            currentMonthName.setText("Consumo ".concat(currentMonth));

            RequestQueue requestQueue = URLHelp.getRequestQueue(getContext());
            CallDetailsResListener resListener = new CallDetailsResListener();

            String url = URLHelp.getAllCallDetails(mobileNo, startDate, endDate,
                    sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken"),
                    sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario"),
                    sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"));
            CustomLog.d(TAG, "month consumption url requested");

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, url,
                    null, resListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomLog.e(TAG, "error getMessage " + error.getMessage());
                    // On failure the monthly totals stay hidden; no message is shown for this
                    // request.
                    progressBar.setVisibility(View.GONE);
                    monthConsumptionLayout.setVisibility(View.GONE);

                }
            });
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setTag(this);
            requestQueue.add(jsonObjectRequest);

    }

    /**
     * Handles the account reply: it checks the common error flag, stores the first client's
     * province code and loads that client's first group of lines into the spinner, then preselects
     * the saved number.
     */
    private class PhoneNosFetchResListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            // The progress bar is hidden on every reply, including error replies and unparsable
            // ones.
            progressBar.setVisibility(View.GONE);

            try {

                // Every reply wraps a common block whose boolean "error" decides between the data
                // path and the error-code path; a missing block throws JSONException.
                JSONObject jsonObjectError = response.getJSONObject("respuesta_comun");
                boolean error = jsonObjectError.getBoolean("error");
                if (!error) {

                    consumptionLayout.setVisibility(View.VISIBLE);
                    JSONArray jsonArray = response.getJSONArray("clientes");
                    // Only the first client in "clientes" is used; an empty array throws
                    // JSONException and leaves the spinner empty.
                    JSONObject jsonObjectCliente = jsonArray.getJSONObject(0);
                    factCodProvincia = jsonObjectCliente.getString("fact_cod_provincia");

                    JSONArray lineas = jsonObjectCliente.getJSONArray("lineas");
                    // "lineas" is an array of arrays, and only its first inner array supplies the
                    // numbers, each converted with toString.
                    JSONArray phoneNoArray = lineas.getJSONArray(0);

                    // The list outlives the view, so a recreated view's fetch starts it afresh.
                    phoneNoList.clear();
                    for (int i=0; i<phoneNoArray.length(); i++ ) {
                        phoneNoList.add(phoneNoArray.get(i).toString());
                    }

                    // Refreshing the adapter is required before setSelection, or the spinner would
                    // still report no items.
                    spinnerAdapter.notifyDataSetChanged();
                    String savedPhoneNo = sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER,
                            "userPhoneNo");

                    // preselect the saved phone number
                    if (!savedPhoneNo.equals(null)) {
                        // indexOf returns the position of the saved number among the loaded lines,
                        // and the resulting selection fires onItemSelected, which starts the
                        // per-line requests.
                        phoneNoSpinner.setSelection(phoneNoList.indexOf(savedPhoneNo));
                    }
                }
                else {

                    CustomLog.e(TAG, "error code ... " +
                            jsonObjectError.getString("error_code") +
                            " inside PhoneNosFetchResListener");
                    if (getActivity() != null && isAdded()) {
                        // The error code is passed on for display only while the activity is
                        // attached.
                        PrintErrorCustom.printErrorDescription(jsonObjectError.getString("error_code"),
                                getActivity());
                    }

                    consumptionLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                }

            }
            catch (JSONException e) {
                // A malformed reply is only logged; the spinner stays unchanged and no per-line
                // request starts.
                PrintException.printException(e, TAG);
            }

        }

    }

    /**
     * Handles the allowance-usage reply. Rows of type "T" describe the tariff: they fill the call,
     * data and SMS gauges and the fee, or add an info line. Every other row becomes a bonus row.
     * After the loop, allowance types the tariff did not cover get zero placeholders, and the two
     * lists decide whether their views show.
     */
    private class MobileConsumptionResListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            // The tab layout is restored before parsing, so it shows even when the reply is an
            // error.
            mobileDataLayout.setVisibility(View.VISIBLE);
            bonusRateText.setVisibility(View.GONE);
            // Restores whichever tab was selected before fetchingMobileConsumption hid both
            // layouts.
            if (rateSelectedButton) {
                ratesTrafficLayout.setVisibility(View.VISIBLE);
                bonoVozLayout.setVisibility(View.GONE);
                ratesButton.setBackgroundResource(R.drawable.button_tab_selector_background);
                bonusButton.setBackgroundResource(R.drawable.button_tab_deselector_background);

            }
            else if (bonusSelectedButton) {
                bonusRateText.setVisibility(View.GONE);
                ratesTrafficLayout.setVisibility(View.GONE);
                bonoVozLayout.setVisibility(View.VISIBLE);
                bonusButton.setBackgroundResource(R.drawable.button_tab_selector_background);
                ratesButton.setBackgroundResource(R.drawable.button_tab_deselector_background);
                // bonusList was just cleared by the fetch, so this shows the empty notice for now;
                // the check after the parse sets the final state.
                if (bonusList.isEmpty()) {
                    bonusRateText.setVisibility(View.VISIBLE);
                }
                else {
                    bonusRateText.setVisibility(View.GONE);
                }

            }

            try {

                JSONObject jsonObjectError = response.getJSONObject("respuesta_comun");
                boolean error = jsonObjectError.getBoolean("error");

                if (!error) {
                    // The progress bar hides only on a successful reply; a reply that fails to
                    // parse before this point leaves it visible.
                    progressBar.setVisibility(View.GONE);

                    JSONArray jsonArray = response.getJSONArray("consumos_bonos");
                    // Rows are read in order, and a later tariff row of the same unit type
                    // overwrites the texts set by an earlier one.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String tipo = jsonObject.getString("tipo");
                        if (tipo.equals("T")) {

                            // A tariff row holding "info" is only a text line for the info list;
                            // its other fields are not read.
                            if (jsonObject.has("info")) {
                                infoList.add(jsonObject.getString("info"));
                            }
                            else {

                                // Rows with neither "info" nor "tipo_unidades" are skipped without
                                // any error.
                                if (jsonObject.has("tipo_unidades")) {

                                    String tipoUnidades = jsonObject.getString("tipo_unidades");
                                    String consumido = jsonObject.getString("consumido");
                                    String total = jsonObject.getString("total");
                                    String pdteConsumir = jsonObject.getString("pdte_consumir");
                                    String porcConsumo = jsonObject.getString("porc_consumo");
                                    // All numeric fields arrive as strings and are parsed only
                                    // where a number is needed.
                                    String importeCuota = jsonObject.getString("importe_cuota");

                                    // these provinces show the fee without the 21% surcharge
                                    if (factCodProvincia.equals("15") || factCodProvincia.equals("28")
                                            || factCodProvincia.equals("35") || factCodProvincia.equals("46")) {

                                        // RoundingMode.DOWN truncates to two decimals and "##.##"
                                        // drops trailing zeros, so "12.349" shows as "12.34" and
                                        // "10.50" as "10.5", with the default locale's decimal
                                        // separator.
                                        DecimalFormat decimalFormat = new DecimalFormat("##.##");
                                        decimalFormat.setRoundingMode(RoundingMode.DOWN);
                                        String chargesRate = decimalFormat.format(Double.parseDouble(importeCuota));
                                        importeCuotaTextView.setText(chargesRate.concat(" ").concat("\u20AC/mes"));
                                        CustomLog.d(TAG, "chargesRate "+ chargesRate+ " " + factCodProvincia);

                                    }
                                    else {

                                        // The fee is scaled by 1.21 before formatting, so "10"
                                        // becomes 12.1 and shows as "12.1 €/mes", and "10.999"
                                        // becomes 13.30879, truncated to "13.3".
                                        Double chargesRate = Double.parseDouble(importeCuota);
                                        chargesRate = chargesRate * 1.21;
                                        DecimalFormat decimalFormat = new DecimalFormat("##.##");
                                        decimalFormat.setRoundingMode(RoundingMode.DOWN);
                                        String chargesRateString = decimalFormat.format(chargesRate);
                                        importeCuotaTextView.setText(chargesRateString.concat(" ").concat("\u20AC/mes"));
                                        CustomLog.d(TAG, "chargesRate "+ chargesRateString + " " + factCodProvincia);

                                    }

                                    // A tariff row without "denominacion" clears the name rather
                                    // than keeping an earlier one.
                                    if (jsonObject.has("denominacion")) {
                                        denominacion.setText(jsonObject.getString("denominacion"));
                                    }
                                    else {
                                        denominacion.setText("");
                                    }

                                    // "S" fills the call gauge, "M" the SMS gauge and "B" the data
                                    // gauge; any other unit code leaves all three untouched, so
                                    // the placeholders below may fill them.
                                    switch (tipoUnidades) {
                                        case "S" :
                                            teQuedanLlamadas.setText(consumido);
                                            // The total gets a trailing asterisk here and in the
                                            // placeholders.
                                            deLlamadas.setText(total.concat("*"));
                                            llamdasRemaining.setText(pdteConsumir);
                                            llamdasRemainingLayout.setVisibility(View.VISIBLE);
                                            Double valuePorcentaje =
                                                    Double.parseDouble(porcConsumo);
                                            // intValue truncates the percentage, so "45.9" sets
                                            // the bar to 45.
                                            progressBarCall.setProgress(valuePorcentaje.intValue());
                                            break;
                                        case "M" :
                                            teQuedanSms.setText(consumido);
                                            deSms.setText(total.concat("*"));
                                            smsRemaining.setText(pdteConsumir);
                                            smsRemainingLayout.setVisibility(View.VISIBLE);
                                            Double smsPorcentaje =
                                                    Double.parseDouble(porcConsumo);
                                            progressBarSms.setProgress(smsPorcentaje.intValue());
                                            break;
                                        case "B" :
                                            teQuedanDatos.setText(consumido);
                                            deDatos.setText(total.concat("*"));
                                            datosRemaining.setText(pdteConsumir);
                                            datosRemainingLayout.setVisibility(View.VISIBLE);
                                            Double datosPorcentaje =
                                                    Double.parseDouble(porcConsumo);
                                            progressBarData.setProgress(datosPorcentaje.intValue());
                                            break;

                                    }

                                }

                            }

                        }
                        else {

                            // A non-tariff info row becomes a bonus row whose only filled field is
                            // the text, with the final flag set to true.
                            if (jsonObject.has("info")) {
                                BonusTrafficModel bonusTrafficModel = new BonusTrafficModel("",
                                        "", "", "",
                                        "",
                                        jsonObject.getString("info"),
                                        true);
                                bonusList.add(bonusTrafficModel);
                            }
                            else {

                                if (jsonObject.has("tipo_unidades")) {

                                    String tipoUnidades = jsonObject.getString("tipo_unidades");
                                    String consumido = jsonObject.getString("consumido");
                                    String total = jsonObject.getString("total");
                                    String pdteConsumir = jsonObject.getString("pdte_consumir");
                                    String porcConsumo = jsonObject.getString("porc_consumo");
                                    // An unknown unit code leaves the bonus row's type label empty
                                    // but still adds the row.
                                    String trafficType = "";

                                    switch (tipoUnidades) {
                                        case "S" :
                                            trafficType = "LLAMADAS";
                                            break;
                                        case "M" :
                                            trafficType = "SMS";
                                            break;
                                        case "B" :
                                            trafficType = "DATOS";
                                            break;

                                    }

                                    // The bonus row keeps the raw strings; its final flag is
                                    // false, unlike the info rows.
                                    BonusTrafficModel bonusTrafficModel =
                                            new BonusTrafficModel(consumido,
                                                    total.concat("*"),
                                                    pdteConsumir,
                                                    porcConsumo,
                                                    trafficType, "", false);
                                    bonusList.add(bonusTrafficModel);

                                }

                            }

                        }


                    }

                    // Fields still empty after the loop mean the reply had no tariff row of that
                    // type, so zeros are shown with the same asterisk on the total as real values.
                    if (teQuedanLlamadas.getText().toString().equals("") &&
                            deLlamadas.getText().toString().equals("")) {
                        teQuedanLlamadas.setText("0 Min");
                        deLlamadas.setText("0 Min*");
                        llamdasRemaining.setText("0 Min");
                        llamdasRemainingLayout.setVisibility(View.VISIBLE);
                    }
                    if (teQuedanDatos.getText().toString().equals("") &&
                            deDatos.getText().toString().equals("")) {
                        teQuedanDatos.setText("0 Gb");
                        deDatos.setText("0 Gb*");
                        datosRemaining.setText("0 Gb");
                        datosRemainingLayout.setVisibility(View.VISIBLE);
                    }
                    if (teQuedanSms.getText().toString().equals("") &&
                            deSms.getText().toString().equals("")) {
                        teQuedanSms.setText("0 Sms");
                        deSms.setText("0 Sms*");
                        smsRemaining.setText("0 Sms");
                        smsRemainingLayout.setVisibility(View.VISIBLE);
                    }

                }
                else {

                    // On a server-reported error the code is logged and, while attached, shown to
                    // the user.
                    CustomLog.e(TAG, "error code ... " +
                            jsonObjectError.getString("error_code") +
                            " inside MobileConsumptionResListener");
                    if (getActivity() != null && isAdded()) {
                        PrintErrorCustom.printErrorDescription(jsonObjectError.getString("error_code"),
                                getActivity());
                    }
                    progressBar.setVisibility(View.GONE);
                    // Emptying both lists makes the checks below keep the info list hidden and
                    // show the empty-bonus notice.
                    bonusList.clear();
                    infoList.clear();

                }

                // The info list was hidden by the fetch and becomes visible only when this reply
                // added at least one info line.
                if (infoList.size() > 0) {
                    infoAdapter.notifyDataSetChanged();
                    mobileInfoRecView.setVisibility(View.VISIBLE);
                }
                // This final check replaces the earlier tab-level guess, since only now is it
                // known whether any bonus rows arrived.
                if (bonusList.size() > 0) {
                    trafficAdapter.notifyDataSetChanged();
                    bonusRateText.setVisibility(View.GONE);
                } else {
                    bonusRateText.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                // Parsing stops at the first missing or mistyped field, and the remaining steps,
                // including the adapter refreshes after the loop, do not run for this reply.
                PrintException.printException(e, TAG);
            }


        }

    }

    /**
     * Handles the month's traffic records: each record's charge is collected, its units are
     * collected by service type, and the sums are formatted into call time, data volume, SMS count
     * and total charge.
     */
    private class CallDetailsResListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            // The monthly block becomes visible for every reply; the branches below choose between
            // the totals and the "no consumption" text.
            monthConsumptionLayout.setVisibility(View.VISIBLE);

            try {

                JSONObject jsonObjectError = response.getJSONObject("respuesta_comun");
                boolean error = jsonObjectError.getBoolean("error");

                if (!error) {

                    // An empty "llamadas" array shows the no-consumption text instead of zero
                    // totals.
                    JSONArray jsonArray = response.getJSONArray("llamadas");
                    if (jsonArray.length() > 0) {
                        noTotalConsumption.setVisibility(View.GONE);
                        totalConsLayout.setVisibility(View.VISIBLE);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String tipoServicio = jsonObject.getString("tipo_servicio");
                            String unidadesTrafico = jsonObject.getString("unidades_trafico");
                            String importe = jsonObject.getString("importe");

                            // Every record's charge counts toward the total, whatever its service
                            // type.
                            importeList.add(Double.parseDouble(importe));

                            // "V" units go to calls, "D" to data and "S" to SMS; records of any
                            // other type add only their charge.
                            switch (tipoServicio) {
                                case "V" :
                                    callList.add(Double.parseDouble(unidadesTrafico));
                                    break;
                                case "D" :
                                    dataList.add(Double.parseDouble(unidadesTrafico));
                                    break;
                                case "S" :
                                    smsList.add(Double.parseDouble(unidadesTrafico));
                                    break;
                            }

                        }

                        // Sums the charges of all records; for charges 1.5, 2.25 and 0.3 the total
                        // is about 4.05.
                        Double totalCharges = 0.0;
                        for (int i = 0; i <importeList.size(); i++) {
                            totalCharges = importeList.get(i)+totalCharges;
                        }
                        String totalChargesString = Double.toString(totalCharges);
                        importeTotal.setText(totalChargesString.concat(" ").concat("\u20AC"));

                        // The text set just above is replaced here: the total is truncated to two
                        // decimals, so 12.349 shows as "12.34 €/mes".
                        DecimalFormat decimalFormat = new DecimalFormat("##.##");
                        decimalFormat.setRoundingMode(RoundingMode.DOWN);
                        String totalChargesRoundedString = decimalFormat.format(totalCharges);
                        importeTotal.setText(totalChargesRoundedString.concat(" \u20AC/mes"));

                        Double totalCall = 0.0;
                        Double totalData = 0.0;
                        Double totalSms = 0.0;

                        for (int i = 0; i <callList.size(); i++) {
                            totalCall = callList.get(i)+totalCall;
                        }

                        for (int i = 0; i <dataList.size(); i++) {
                            totalData = dataList.get(i)+totalData;
                        }

                        for (int i = 0; i <smsList.size(); i++) {
                            totalSms = smsList.get(i)+totalSms;
                        }

                        String callStr;
                        CustomLog.d(TAG, "sumCall befor " + totalCall);
                        // Up to 59 call units the time is shown as rounded seconds only, so 45.6
                        // shows "46 Sec".
                        Long callInSec = Math.round(totalCall);
                        callStr = Long.toString(callInSec).concat(" Sec");

                        // From 60 units whole minutes are shown, truncated, plus the remaining
                        // seconds when there are any: 125 gives 125/60 = 2.08, shown as "2 Min",
                        // and 125 % 60 = 5, giving "2 Min 5 Sec"; 120 gives just "2 Min".
                        if (totalCall > 59) {
                            Double sumCall = totalCall / 60.0;
                            CustomLog.d(TAG, "sumCall " + sumCall);
                            DecimalFormat minutesFormat = new DecimalFormat("##");
                            minutesFormat.setRoundingMode(RoundingMode.DOWN);
                            callStr = minutesFormat.format(sumCall);
                            callStr = callStr.concat(" Min");

                            Double tempSumCall = totalCall % 60;
                            CustomLog.d(TAG, "tempSumCall " + tempSumCall);
                            if (tempSumCall > 0) {

                                Long tempCallInSec = Math.round(tempSumCall);
                                String tempCallStr = Long.toString(tempCallInSec).concat(" Sec");
                                callStr = callStr.concat(" ").concat(tempCallStr);
                            }
                        }
                        callConsumMonth.setText(callStr);

                        // calculate data
                        String unit = "Bytes";
                        MemoryUnitConverter memoryUnitConverter =
                                new MemoryUnitConverter(totalData, MemoryUnitConverter.BYTES);

                        // Each step feeds the previous result back into the converter and relabels
                        // the unit, going through KB and MB to at most GB, and a step runs only
                        // when the current value is still at least 1024.
                        if (totalData >= 1024) {
                            totalData = memoryUnitConverter.convertToKB();
                            unit = "KB";
                            if (totalData >= 1024) {
                                memoryUnitConverter.setUnitInput(totalData);
                                totalData = memoryUnitConverter.convertToKB();
                                unit = "MB";
                            }
                            if (totalData >= 1024) {
                                memoryUnitConverter.setUnitInput(totalData);
                                totalData = memoryUnitConverter.convertToKB();
                                unit = "GB";
                            }
                        }
                        // The data figure is truncated to two decimals like the charges.
                        decimalFormat = new DecimalFormat("##.##");
                        decimalFormat.setRoundingMode(RoundingMode.DOWN);
                        String dataStr = decimalFormat.format(totalData);

                        // Any dot separator is replaced by a comma for display, so "1.5" shows as
                        // "1,5 MB".
                        dataConsumMonth.setText(dataStr.replace(".", ",")
                                .concat(" ").concat(unit));

                        // calculate message
                        Long smsInLong = Math.round(totalSms);
                        String smsStr = Long.toString(smsInLong);
                        smsConsumMonth.setText(smsStr.concat(" Sms"));

                    }
                    else {
                        noTotalConsumption.setVisibility(View.VISIBLE);
                        totalConsLayout.setVisibility(View.GONE);
                        // The charge text is cleared so a previous line's total is not left
                        // behind.
                        importeTotal.setText("");
                    }


                } else {

                    CustomLog.e(TAG, "error code ... " +
                            jsonObjectError.getString("error_code") +
                            " inside CallDetailsResListener");
                    if (getActivity() != null && isAdded()) {
                        // Server-reported errors are shown only while attached; the totals keep
                        // whatever state the previous reply left.
                        PrintErrorCustom.printErrorDescription(jsonObjectError.getString("error_code"),
                                getActivity());
                    }

                }

            } catch (JSONException e) {
                // Values already appended before the failing field stay in the lists until the
                // next callsDetails call clears them.
                PrintException.printException(e, TAG);

            }

        }

    }

    /**
     * Maps a zero-based Calendar.MONTH value to its Spanish name, for example 0 to "Enero" and 11
     * to "Diciembre"; any other value gives an empty string.
     */
    private String getCurrentMonth(int month) {
        String value = "";
        switch (month) {
            case 0 :
                value = "Enero";
                break;
            case 1 :
                value = "Febrero";
                break;
            case 2 :
                value = "Marzo";
                break;
            case 3 :
                value = "Abril";
                break;
            case 4 :
                value = "Mayo";
                break;
            case 5 :
                value = "Junio";
                break;
            case 6 :
                value = "Julio";
                break;
            case 7 :
                value = "Agosto";
                break;
            case 8 :
                value = "Septiembre";
                break;
            case 9 :
                value = "Octubre";
                break;
            case 10 :
                value = "Noviembre";
                break;
            case 11 :
                value = "Diciembre";
                break;
        }

        return value;

    }

}
