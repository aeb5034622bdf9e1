/*
 * Shows a mobile line's call traffic: it fetches the user's phone numbers into a spinner, then
 * loads the selected number's call-minute consumption and its voice calls for a seven-day window
 * into a RecyclerView. onCreateView wires the views and listeners and ends by calling
 * fetchingPhoneNos, whose response fills the spinner. Each selection cancels pending requests
 * tagged with this fragment, resets the window through getLastSevenDates and fires
 * fetchingMobileConsumption and callsDetails. The fetchMoreData control moves the window one week
 * back and appends older calls to the same list. All requests share one Volley queue, and their
 * listeners update the views directly through the shared list, date fields and
 * progressBarVisibility.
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
import com.belmeno.lcrcom.activities.RatesViewPagerActivity;
import com.belmeno.lcrcom.adapter.MobileTrafficDetailsAdapter;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.MobileDetailsDialog;
import com.belmeno.lcrcom.custom.PrintErrorCustom;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.models.MobileDetailsCallsModel;
import com.belmeno.lcrcom.user.UserUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that handles the mobile calls fragment
 */

public class CallFragmentDetails extends Fragment implements View.OnClickListener {

    private String TAG = CallFragmentDetails.class.getSimpleName();
    private LinearLayout consumptionDetailsLayout, mobileDetailsLayout, llamdasContentLayout;
    private TextView noTrafficTextview, userPhnNo, cosumoConditions, deConsumption, teQuedanConsumption, llamdasContentRemaining, fromDateText, toDateText,infoSingleTextView;
    private ProgressBar progressBar, progressBarCallDetails;
    private Button buttonMobileRates;
    private ImageView fetchMoreData;
    /**
     * Call rows shown by the RecyclerView; the same instance is handed to the adapter and to
     * MobileDetailsDialog, so it is cleared and filled in place rather than replaced.
     */
    private ArrayList<MobileDetailsCallsModel> list = new ArrayList<>();
    private MobileTrafficDetailsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Backing list of the spinner adapter; it is filled only by PhoneNosFetchResListener, and
     * spinnerAdapter must be notified after each change.
     */
    private ArrayList<String> phoneNoList = new ArrayList<>();
    private ArrayAdapter<String> spinnerAdapter;
    private Spinner phoneNoSpinner;
    /**
     * Bounds of the call window currently requested; fromDate is read by the fetch-more click to
     * compute the next older week.
     */
    private Date toDate, fromDate;
    /**
     * The date parameters use the yyyyMMdd server format and are read by callsDetails when it
     * builds its URL, so they must be set before each call details request.
     */
    private String spinnerPhoneNo = "", toDateParameter = "", fromDateParameter = "", codeEmpresa;
    private SharedPreferences sharedPrefs;
    /**
     * True only while the fetch-more click has shown progressBar; the call details listeners hide
     * the bar only in that case, so a normal load does not hide a bar that the consumption request
     * still needs.
     */
    private Boolean progressBarVisibility = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_traffic_details_fragment, container, false);

        // Credentials and user codes for every request URL are read from these preferences.
        sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        TextView trafficType = view.findViewById(R.id.trafficTypeText);
        llamdasContentRemaining = view.findViewById(R.id.llamdasContentRemaining);
        llamdasContentLayout = view.findViewById(R.id.llamdasContentLayout);
        teQuedanConsumption = view.findViewById(R.id.teQuedanConsumption);
        deConsumption = view.findViewById(R.id.deConsumption);
        fromDateText = view.findViewById(R.id.fromDateText);
        toDateText = view.findViewById(R.id.toDateText);
        infoSingleTextView= view.findViewById(R.id.infoSingleTextView);
        progressBar = view.findViewById(R.id.progressSingleTraffic);
        // Tints the indeterminate spinner drawable light gray.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        mobileDetailsLayout = view.findViewById(R.id.mobileDetailsLayout);
        consumptionDetailsLayout = view.findViewById(R.id.consumptionDetailsLayout);
        fetchMoreData = view.findViewById(R.id.fetchMoreData);
        noTrafficTextview = view.findViewById(R.id.noTrafficTextview);
        cosumoConditions = view.findViewById(R.id.cosumoConditions);
        userPhnNo = view.findViewById(R.id.userPhnNo);
        progressBarCallDetails = view.findViewById(R.id.progressBarCallDetails);
        buttonMobileRates = view.findViewById(R.id.buttonMobileRates);

        //fetching the recyclerview view from the layout
        recyclerView = view.findViewById(R.id.mobileDetailsRecyclerView);
        //adding linear layout manager as the recyclerview layout manager, the recyclerview list is drawn as a linear list.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // Nested scrolling is off, so the list scrolls with its parent layout instead of on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);

        //fetching the spinner from the layout
        phoneNoSpinner = view.findViewById(R.id.spinnerDetailsMobile);

        //setting a text describing the call type to the respective textview
        trafficType.setText("LLAMADAS");

        //initializing the spinner adapter and setting it to the spinner additionally an on item selected listener is used
        spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, phoneNoList);
        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_item_spinner);
        phoneNoSpinner.setAdapter(spinnerAdapter);
        // Selecting a number drives all per-number loading, including the selection made
        // programmatically once the numbers arrive.
        phoneNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Work is done only when a row view is passed, so a callback without a view
                // triggers no requests.
                if (view != null) {
                    // Answers still due for the previous number are dropped, so they cannot add its
                    // rows to the new number's list or overwrite its figures.
                    URLHelp.getRequestQueue(getActivity()).cancelAll(CallFragmentDetails.this);
                    // The consumption request does not depend on the dates, so it can start before
                    // the window is reset; getLastSevenDates must run before callsDetails because
                    // the URL uses the date parameters it sets.
                    spinnerPhoneNo = phoneNoSpinner.getSelectedItem().toString();
                    fetchingMobileConsumption(spinnerPhoneNo);
                    userPhnNo.setText(spinnerPhoneNo);
                    // Clearing the list before the new request keeps rows from the previous number
                    // out of the new one; callsDetails then notifies the adapter so the emptied
                    // list is drawn.
                    list.clear();
                    getLastSevenDates();
                    callsDetails(spinnerPhoneNo);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //declaring the call details adapter, providing it's layout and the list used to populate it. additionally the interface used to retrieve and transfer the position of the call details dialog to open
        adapter = new MobileTrafficDetailsAdapter(getActivity(), R.layout.row_mobile_details_fragment, list, new MobileTrafficDetailsAdapter.OnClickImageInfo() {
            @Override
            public void onClickInfo(int position) {
                // The dialog receives the whole list and the tapped position, plus the number the
                // rows belong to.
                new MobileDetailsDialog(getActivity(), list, position, spinnerPhoneNo).show();
            }
        });
        // With the default of -1 the rates button shows the limited-access toast, because only a
        // code equal to 1 opens the rates screen.
        codeEmpresa = sharedPrefs.getString(UserUtil.USER_CODE_EMPRESA, "-1");

        cosumoConditions.setOnClickListener(this);
        fetchMoreData.setOnClickListener(this);
        buttonMobileRates.setOnClickListener(this);

        initRecycler();
        // Starts the load chain; everything else waits for the phone numbers to arrive and a
        // spinner selection to be made.
        fetchingPhoneNos();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by identity against the stored fields, so only the three registered
        // views reach a branch.
        if (view == cosumoConditions) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.operator.example/caracteristicas-producto"));
            startActivity(intent);
        } else if (view == fetchMoreData) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                //moving the range back: the new range ends the day before the current start and begins six days earlier
                toDate = new Date(fromDate.getTime() - 24 * 60 * 60 * 1000);
                toDateParameter = serverDateFormat.format(toDate);

                fromDate = new Date(toDate.getTime() - 6 * 24 * 60 * 60 * 1000L);
                fromDateText.setText(format.format(fromDate));
                fromDateParameter = serverDateFormat.format(fromDate);
                callsDetails(spinnerPhoneNo);
                progressBar.setVisibility(View.VISIBLE);
                progressBarVisibility = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == buttonMobileRates) {
            // Only a company code of 1 opens the rates pager, with an extra that selects its
            // current-rate child page; any other code only shows a toast.
            if (Integer.parseInt(codeEmpresa) == 1) {
                Intent intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                intent.putExtra("childExtras", "currentTarifa");
                startActivity(intent);
            } else
                CustomLog.makeShortToast(getActivity(), "Tienes acceso limitado");
        }
    }

    private void initRecycler() {
        // Starts from an empty list and attaches the adapter, so later notifyDataSetChanged calls
        // redraw the rows.
        list.clear();
        // Fixed size tells the RecyclerView that content changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * method called at the start up to fetch all the user's corresponding phone numbers.
     */
    private void fetchingPhoneNos() {

        // The details section stays hidden while the progress bar shows, until a successful
        // response makes it visible.
        mobileDetailsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        list.clear();
        // The cleared list is redrawn at once so no stale rows show while the numbers load.
        adapter.notifyDataSetChanged();
        // The app shares one request queue.
        RequestQueue queue = URLHelp.getRequestQueue(getActivity());
        // The credentials are placed in the URL of a GET request. This request has no tag, so a
        // spinner selection's cancelAll does not cancel it.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URLHelp.getUserInfoUsingId(sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"), sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken"), sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario")),
                null,
                new PhoneNosFetchResListener(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomLog.e(TAG, "error getMessage " + error.getMessage());
                        mobileDetailsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // The toast is shown only while the fragment is still attached to an
                        // activity.
                        if (getActivity() != null && isAdded())
                            CustomLog.makeLongToast(getActivity(), "Algo salió mal");
                    }
                });
        // Caching is off so each start fetches the numbers afresh.
        req.setShouldCache(false);
        queue.add(req);
    }

    /**
     * request Calls Details from the server
     */
    private void callsDetails(String phoneNumber) {
        // Redraws the list first, so a list cleared by the caller shows as empty while the request
        // runs.
        adapter.notifyDataSetChanged();
        RequestQueue queue = URLHelp.getRequestQueue(getContext());
        CallDetailsResListener listener = new CallDetailsResListener();

        // The date window comes from fromDateParameter and toDateParameter, which must be set
        // before the call; "V" is passed together with the number and credentials.
        String url = URLHelp.getCallDetails(phoneNumber, fromDateParameter, toDateParameter, "V", sharedPrefs.getString(UserUtil.USER_TOKEN, ""), sharedPrefs.getString(UserUtil.USER_USUARIO, ""), sharedPrefs.getString(UserUtil.USER_CODE_HEOS, ""));
        CustomLog.d(TAG, "download call url = " + url);
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomLog.e(TAG, "error getMessage " + error.getMessage());
                        // Only hides the progress bar if the fetch-more click showed it, as
                        // tracked by progressBarVisibility.
                        if (progressBarVisibility) {
                            progressBar.setVisibility(View.GONE);
                            progressBarVisibility = false;
                        }
                    }
                });
        // Disabling the Volley cache
        jsonObjReq.setShouldCache(false);
        // The fragment is the tag, so the spinner listener's cancelAll(this) drops this request
        // when another number is chosen.
        jsonObjReq.setTag(this);
        queue.add(jsonObjReq);
    }

    /**
     * Here's a configured method to make a request for the user's mobile consumption
     *
     * @param phoneNumber the phone number of interest
     */
    private void fetchingMobileConsumption(String phoneNumber) {

        // All fields are cleared before the request; the listener later treats the two consumption
        // texts still being empty as "no matching entry" and then shows zeros.
        progressBar.setVisibility(View.VISIBLE);
        teQuedanConsumption.setText("");
        deConsumption.setText("");
        infoSingleTextView.setText("");
        infoSingleTextView.setVisibility(View.GONE);
        // The bar is reset to zero so a number with no matching entry does not keep the previous
        // number's percentage.
        progressBarCallDetails.setProgress(0);

        llamdasContentLayout.setVisibility(View.GONE);
        RequestQueue queue = URLHelp.getRequestQueue(getActivity());

        String url = URLHelp.getMobileConsumption(phoneNumber, sharedPrefs.getString(UserUtil.USER_TOKEN, ""), sharedPrefs.getString(UserUtil.USER_USUARIO, ""), sharedPrefs.getString(UserUtil.USER_CODE_HEOS, ""));
        CustomLog.d(TAG, "Mobile Consumption Call: download url " + url);

        MobileConsumptionResListener listener = new MobileConsumptionResListener();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);

                        CustomLog.e(TAG, "error getMessage " + error.getMessage());
                        if (error instanceof TimeoutError && getActivity() != null && isAdded())
                            CustomLog.makeShortToast(getActivity(), "Oops! Se acabó el tiempo");
                    }
                });
        // The timeout is raised to 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Disabling the Volley cache
        jsonObjectRequest.setShouldCache(false);
        // Tagged with the fragment so a new spinner selection cancels it along with the pending
        // call details request.
        jsonObjectRequest.setTag(this);
        queue.add(jsonObjectRequest);
    }

    /**
     * here's the method responsible for initializing the dates that will be passed to the server as parameters
     */
    private void getLastSevenDates() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        //the range ends today and begins six days earlier, computed by subtracting milliseconds
        toDate = new Date();
        toDateParameter = serverDateFormat.format(toDate);

        fromDate = new Date(toDate.getTime() - 6 * 24 * 60 * 60 * 1000L);
        fromDateParameter = serverDateFormat.format(fromDate);

        // The labels use dd/MM/yyyy while the parameters above use yyyyMMdd; both are formatted
        // from the same Date objects so they stay in step.
        toDateText.setText(format.format(toDate));
        fromDateText.setText(format.format(fromDate));
    }

    /**
     * Listener that gives the user's relevant to the logged in phone numbers
     */
    private class PhoneNosFetchResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {

                // Every response carries respuesta_comun; its error flag decides between showing
                // the numbers and showing an error description.
                JSONObject respuestaComun = jsonObject.getJSONObject("respuesta_comun");
                if (!respuestaComun.getBoolean("error")) {
                    mobileDetailsLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // Only the first client is read, and "lineas" is an array of arrays, of which
                    // only the first inner array holds the numbers used.
                    JSONObject cliente = jsonObject.getJSONArray("clientes").getJSONObject(0);
                    JSONArray phoneNos = cliente.getJSONArray("lineas").getJSONArray(0);

                    // The list outlives the view, so a recreated view's fetch starts it afresh.
                    phoneNoList.clear();
                    for (int i = 0; i < phoneNos.length(); i++)
                        phoneNoList.add(phoneNos.get(i).toString());

                    // The adapter must be notified after changing phoneNoList, or the spinner
                    // keeps showing the old rows.
                    spinnerAdapter.notifyDataSetChanged();

                    //checking for a specific phone no., in case the no. is passed then the spinner is set to point at the corresponding item in the array
                    String phnNo = sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "userPhoneNo");
                    if (!phnNo.equals(null)) {
                        // Selecting the stored number's index makes the spinner report a
                        // selection, which starts the consumption and call loads for that number.
                        phoneNoSpinner.setSelection(phoneNoList.indexOf(phnNo));
                    }

                } else {
                    CustomLog.e(TAG, "error code ... " + respuestaComun.getString("error_code") + " inside PhoneNosFetchResListener");
                    if (getActivity() != null && isAdded())
                        PrintErrorCustom.printErrorDescription(respuestaComun.getString("error_code"), getActivity());

                    mobileDetailsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                PrintException.printException(e, TAG);
            }
        }
    }


    /**
     * Listener that fetches the consumption details and organizes them in a reasonable way that the user can understand
     */
    private class MobileConsumptionResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                JSONObject respuestaComun = jsonObject.getJSONObject("respuesta_comun");
                if (!respuestaComun.getBoolean("error")) {
                    // Each entry of consumos_bonos is checked and only those passing every test
                    // below are shown; if several match, the last one wins because each match
                    // overwrites the texts.
                    JSONArray consumos_bonos = jsonObject.getJSONArray("consumos_bonos");

                    for (int i = 0; i < consumos_bonos.length(); i++) {
                        JSONObject consumo_bono = consumos_bonos.getJSONObject(i);
                        // An entry is used only if tipo is "T", it has no "info" key and its
                        // tipo_unidades is "S"; entries without tipo_unidades are skipped.
                        if (consumo_bono.getString("tipo").equals("T"))
                            if (!consumo_bono.has("info"))
                            if (consumo_bono.has("tipo_unidades"))
                                if (consumo_bono.getString("tipo_unidades").equals("S")) {
                                    // consumido goes to teQuedanConsumption, total to
                                    // deConsumption with a trailing asterisk, and pdte_consumir to
                                    // the remaining-calls text.
                                    String teQuedanMobileConsumption = consumo_bono.getString("consumido");
                                    String deMobileConsumption = consumo_bono.getString("total");
                                    String teQuedanLlamdasContent = consumo_bono.getString("pdte_consumir");
                                    String llamdasConsumption = consumo_bono.getString("porc_consumo");
                                    consumptionDetailsLayout.setVisibility(View.VISIBLE);
                                    teQuedanConsumption.setVisibility(View.VISIBLE);
                                    teQuedanConsumption.setText(teQuedanMobileConsumption);
                                    deConsumption.setText(deMobileConsumption.concat("*"));
                                    llamdasContentRemaining.setText(teQuedanLlamdasContent);
                                    llamdasContentLayout.setVisibility(View.VISIBLE);

                                    // The percentage is truncated, not rounded, to an int for the
                                    // bar: 37.8 becomes 37.
                                    Double porcentaje = Double.parseDouble(llamdasConsumption);
                                    progressBarCallDetails.setProgress(porcentaje.intValue());
                                    progressBarCallDetails.setVisibility(View.VISIBLE);

                                }
                    }
                    String tempTeQuedanMobileConsumption = teQuedanConsumption.getText().toString();
                    String tempdeMobileConsumption = deConsumption.getText().toString();

                    // Both texts were emptied in fetchingMobileConsumption, so both still being
                    // empty means no entry matched.
                    if (tempTeQuedanMobileConsumption.equals("") && tempdeMobileConsumption.equals("")) {
                        //no matching consumption entry was found, so zero values are shown
                        teQuedanConsumption.setText("0 Min");
                        deConsumption.setText("0 Min*");
                        llamdasContentLayout.setVisibility(View.VISIBLE);
                        llamdasContentRemaining.setText("0 Min");
                    }

                    progressBar.setVisibility(View.GONE);

                } else {
                    progressBar.setVisibility(View.GONE);
                    CustomLog.e(TAG, "error code ... " + respuestaComun.getString("error_code") + " inside MobileConsumptionResListener");
                    // Unlike the other listeners, this error branch does not check whether the
                    // fragment is still attached.
                    PrintErrorCustom.printErrorDescription(respuestaComun.getString("error_code"), getActivity());
                }
            } catch (JSONException e) {
                PrintException.printException(e, TAG);
                // A malformed response still hides the progress bar so it does not spin forever.
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Listener that fetches and handles the calls details, hour, duration, duracion, costo, phone no. etc.
     */
    private class CallDetailsResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {

            try {
                JSONObject respuestaComun = jsonObject.getJSONObject("respuesta_comun");
                if (!respuestaComun.getBoolean("error")) {
                    JSONArray callsJsonArray = jsonObject.getJSONArray("llamadas");
                    // An empty array shows the "no calls" text, but the existing rows are kept, so
                    // after a fetch-more the earlier weeks stay visible.
                    if (callsJsonArray.length() == 0) {
                        noTrafficTextview.setVisibility(View.VISIBLE);
                        noTrafficTextview.setText(R.string.no_calls);
                    } else {
                        noTrafficTextview.setVisibility(View.GONE);
                        for (int i = 0; i < callsJsonArray.length(); i++) {
                            JSONObject callObject = callsJsonArray.getJSONObject(i);
                            String cod_cdr = callObject.getString("cod_cdr");
                            String service = callObject.getString("tipo_servicio");

                            String unTraffic = callObject.getString("unidades_trafico");
                            String traficoFecha = callObject.getString("fecha");

                            String traficoHora = callObject.getString("hora");
                            String traficoImporte = callObject.getString("importe");
                            String traficoTipoDestino = callObject.getString("tipo_destino");
                            String traficoTfnoDestpino = callObject.getString("tfno_destino");
                            // unidades_trafico is read as seconds, which may be fractional; it is
                            // turned into a text of minutes and seconds below.
                            Double untrafficConverted = Double.parseDouble(unTraffic);

                            CustomLog.d(TAG, "sumCall befor " + untrafficConverted);
                            // At 59 seconds or less the text is just the rounded seconds: 45.4
                            // becomes "45 Sec".
                            long sec = Math.round(untrafficConverted);
                            String durationText;
                            String partText = Long.toString(sec);
                            durationText = partText.concat(" Sec");

                            // Above 59 seconds, whole minutes are taken with DOWN rounding and any
                            // remainder is rounded to seconds: 125.4 gives 2.09 minutes, so "2
                            // Min", then remainder 5.4, so "2 Min 5 Sec"; 120 gives "2 Min" with
                            // no seconds part.
                            if (untrafficConverted > 59) {
                                Double sumCall = untrafficConverted / 60;

                                CustomLog.d(TAG, "sumCall " + sumCall);
                                DecimalFormat decimalFormat = new DecimalFormat("##");
                                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                                partText = decimalFormat.format(sumCall);
                                durationText = partText.concat(" Min");

                                Double remainder = untrafficConverted % 60;
                                CustomLog.d(TAG, "tempSumCall " + remainder);
                                if (remainder > 0) {
                                    sec = Math.round(remainder);
                                    partText = Long.toString(sec);
                                    partText = partText.concat(" Sec");
                                    durationText = durationText.concat(" ").concat(partText);
                                }
                            }

                            // Shown as "N/A" when the response has no operador_destino for the
                            // call.
                            String operatorString = "N/A";
                            // check if the json array has the ooperador_destino nmae field or not
                            if (callObject.has("operador_destino"))
                                operatorString = callObject.getString("operador_destino");

                            String campoTipoDestino = "";
                            // Maps the one-letter destination code to the label the user sees; any
                            // code not listed leaves the label empty.
                            switch (traficoTipoDestino) {
                                case "F":
                                    campoTipoDestino = "LLAMADA LOCAL NACIONAL";   //Nacional fija
                                    break;
                                case "M":
                                    campoTipoDestino = "LLAMADA MÓVIL NACIONAL";  //Nacional móvil
                                    break;
                                case "I":
                                    campoTipoDestino = "LLAMADA INTERNACIONAL";
                                    break;
                                case "E":
                                    campoTipoDestino = "LLAMADA ESPECIAL";
                                    break;
                                case "R":
                                    campoTipoDestino = "TRÁFICO DE ROAMING";
                                    break;
                                case "D":
                                    campoTipoDestino = "TRÁFICO DE DATOS";
                                    break;
                            }

                            // Only rows whose tipo_servicio is "V" are added; any other service is
                            // parsed and then dropped.
                            if (service.equals("V")) {
                                MobileDetailsCallsModel mobileDetailsCallsModel;
                                //calling the constructor overriding the attributes of the object and saving them
                                mobileDetailsCallsModel = new MobileDetailsCallsModel(cod_cdr, service, durationText, traficoFecha, traficoHora, traficoImporte, campoTipoDestino, traficoTfnoDestpino, operatorString, "V");
                                //adding the call object to the call details arraylist and all this in a for loop so that all the time the object from the historic jsonarray
                                list.add(mobileDetailsCallsModel);

                            }

                        }
                        //after setting new data, we need to notify it that the attributes are updated and the information in the listview need to be updated too
                        adapter.notifyDataSetChanged();
                    }
                    // Hides the bar only if the fetch-more click showed it; on a normal selection
                    // the consumption listener hides it instead.
                    if (progressBarVisibility) {
                        progressBar.setVisibility(View.GONE);
                        progressBarVisibility = false;
                    }
                } else {
                    CustomLog.e(TAG, "error code ... " + respuestaComun.getString("error_code") + " inside CallDetailsResListener");
                    PrintErrorCustom.printErrorDescription(respuestaComun.getString("error_code"), getActivity());
                    if (progressBarVisibility) {
                        progressBar.setVisibility(View.GONE);
                        progressBarVisibility = false;
                    }
                }
            } catch (JSONException e) {
                // A malformed response is only logged, and the progress bar is left as it was.
                PrintException.printException(e, TAG);
            }
        }
    }
}
