/*
 * Shows SMS usage for one of the user's mobile lines. Creating the view loads the account's phone
 * numbers into a spinner and then selects the number stored in shared preferences. Each selection
 * starts two Volley requests for that number: one for the SMS allowance figures and one for the
 * SMS records of the last seven days. Their listeners write into the shared views and into the
 * list behind the RecyclerView. The fetchMoreData button pages back one more week, and its rows
 * are added after the rows already shown.
 */
package com.belmeno.lcrcom.fragments.mobile;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick method handles three views by comparing
 * the clicked view against the stored fields.
 */
public class SmsDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * References found in onCreateView; the response listeners fill them in, so they must exist
     * before any request is started.
     */
    private TextView cosumoConditions, teQuedanConsumption, deConsumption, fromDateText, toDateText, noTrafficTextview, userPhnNo, llamdasContentRemaining;
    private LinearLayout mobileDetailsLayout, consumptionDetailsLayout, llamdasContentLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar, progressBarCallDetails;
    private TextView infoSingleTextView;
    private ImageView fetchMoreData;
    private Button buttonMobileRates;
    private Spinner phoneNoSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    private SharedPreferences sharedPrefs;
    private MobileTrafficDetailsAdapter adapter;
    /**
     * Bounds of the week currently shown. The fetchMoreData branch derives the next window from
     * fromDate, so getLastSevenDates must have run first.
     */
    private Date fromDate, toDate;
    /**
     * spinnerPhoneNo is the line used by later page-back requests and by the details dialog. The
     * two parameter strings use the yyyyMMdd format and go into the SMS records URL.
     */
    private String TAG = DataFragmentDetails.class.getSimpleName(), codeEmpresa, spinnerPhoneNo = "", toDateParameter = "", fromDateParameter = "";
    /**
     * Backs the RecyclerView adapter. It is cleared when a new number is selected and appended to
     * by CallDetailsResListener, so paged weeks build up in one list.
     */
    private ArrayList<MobileDetailsCallsModel> list = new ArrayList<>();
    /**
     * Backs spinnerAdapter. It is filled only by PhoneNosFetchResListener.
     */
    private ArrayList<String> phoneNoList = new ArrayList<>();
    /**
     * Set only by the page-back click. The SMS records listeners hide the main progress bar only
     * while this is true, so an ordinary selection does not hide a bar that the consumption
     * request still needs.
     */
    private Boolean progressBarVisibility = false;

    public SmsDetailsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mobile_traffic_details_fragment, container, false);
        // Used by every request builder below for the token, user and code values, so it has to be
        // read before fetchingPhoneNos runs.
        sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        TextView trafficTypeText = view.findViewById(R.id.trafficTypeText);
        llamdasContentRemaining = view.findViewById(R.id.llamdasContentRemaining);
        llamdasContentLayout = view.findViewById(R.id.llamdasContentLayout);
        teQuedanConsumption = view.findViewById(R.id.teQuedanConsumption);
        deConsumption = view.findViewById(R.id.deConsumption);
        fromDateText = view.findViewById(R.id.fromDateText);
        toDateText = view.findViewById(R.id.toDateText);
        infoSingleTextView = view.findViewById(R.id.infoSingleTextView);
        progressBar = view.findViewById(R.id.progressSingleTraffic);
        // MULTIPLY with light grey darkens the indeterminate drawable's colours toward grey.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        mobileDetailsLayout = view.findViewById(R.id.mobileDetailsLayout);
        consumptionDetailsLayout = view.findViewById(R.id.consumptionDetailsLayout);
        fetchMoreData = view.findViewById(R.id.fetchMoreData);
        noTrafficTextview = view.findViewById(R.id.noTrafficTextview);
        cosumoConditions = view.findViewById(R.id.cosumoConditions);
        userPhnNo = view.findViewById(R.id.userPhnNo);
        progressBarCallDetails = view.findViewById(R.id.progressBarCallDetails);
        buttonMobileRates = view.findViewById(R.id.buttonMobileRates);
        recyclerView = view.findViewById(R.id.mobileDetailsRecyclerView);
        LinearLayoutManager MyLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(MyLayoutManager);
        // Disables nested scrolling so the list does not scroll separately from its enclosing
        // layout.
        recyclerView.setNestedScrollingEnabled(false);
        phoneNoSpinner = view.findViewById(R.id.spinnerDetailsMobile);

        // Setting the title
        trafficTypeText.setText("SMS");

        // The adapter reads phoneNoList directly, so after that list is refilled it needs
        // notifyDataSetChanged to show the new numbers.
        spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, phoneNoList);
        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_item_spinner);
        phoneNoSpinner.setAdapter(spinnerAdapter);
        phoneNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Acts only when a selected item view is passed in.
                if (view != null) {
                    // Answers still due for the previous number are dropped, so they cannot add its
                    // rows to the new number's list or overwrite its figures.
                    URLHelp.getRequestQueue(getActivity()).cancelAll(SmsDetailsFragment.this);
                    // Steps run in order. The line's consumption is requested first. The list is
                    // then cleared and the seven-day window is reset before callsDetails, because
                    // the records URL is built from the window parameters at that moment.
                    spinnerPhoneNo = phoneNoSpinner.getSelectedItem().toString();
                    fetchingMobileConsumption(spinnerPhoneNo);
                    userPhnNo.setText(spinnerPhoneNo);
                    // clearing the list before we use it
                    list.clear();
                    getLastSevenDates();
                    callsDetails(spinnerPhoneNo);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Mobile details adapter
        adapter = new MobileTrafficDetailsAdapter(getActivity(), R.layout.row_mobile_details_fragment, list, new MobileTrafficDetailsAdapter.OnClickImageInfo() {
            // Opens the details dialog on the shared list at the tapped position, together with
            // the selected number.
            @Override
            public void onClickInfo(int position) {
                // Function to show dialog
                new MobileDetailsDialog(getActivity(), list, position, spinnerPhoneNo).show();
            }
        });

        // Shared Prefs
        codeEmpresa = sharedPrefs.getString(UserUtil.USER_CODE_EMPRESA, "-1");

        // Setting click listeners
        cosumoConditions.setOnClickListener(this);
        fetchMoreData.setOnClickListener(this);
        buttonMobileRates.setOnClickListener(this);

        //initializing methods
        initRecycler();
        // Runs after initRecycler, because fetchingPhoneNos calls notifyDataSetChanged on the
        // adapter that initRecycler attached.
        fetchingPhoneNos();
        return view;
    }

    @Override
    public void onClick(View v) {

        // Opens the product conditions page through an ACTION_VIEW intent, which any app that
        // handles the link can take.
        if (v == cosumoConditions) {
            // web link
            String url = "https://www.operator.example/caracteristicas-producto";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else if (v == fetchMoreData) {
            // Moves the window back by a week that ends the day before the current fromDate. For
            // example, if fromDate is day 9, toDate becomes day 8 and fromDate becomes day 2. Both
            // ends are included, so this is seven days. If the button is pressed before any number
            // is selected, fromDate is null and the exception is caught and printed.
            try {

                // Format
                SimpleDateFormat parseFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

                // To Date
                long oneDay = 1000 * 60 * 60 * 24;
                toDate = new Date(fromDate.getTime() - oneDay);
                toDateParameter = toDateFormat.format(toDate);

                // From Date
                long sixDays = oneDay * 6;
                fromDate = new Date(toDate.getTime() - sixDays);
                fromDateText.setText(parseFormat.format(fromDate));
                fromDateParameter = toDateFormat.format(fromDate);

                // The request is sent before the flag is set, and the flag is set before its
                // response can arrive on the main thread, so the listener sees it as true and
                // hides the bar.
                callsDetails(spinnerPhoneNo);
                progressBar.setVisibility(View.VISIBLE);
                progressBarVisibility = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v == buttonMobileRates) {
            // The default "-1" from preferences parses to -1, so a missing company code falls to
            // the limited-access toast.
            if (Integer.parseInt(codeEmpresa) == 1) {
                Intent intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                intent.putExtra("childExtras", "currentTarifa");
                startActivity(intent);
            } else {
                CustomLog.makeShortToast(getActivity(), "Tienes acceso limitado");
            }
        }
    }

    // to initialize the recycler view
    private void initRecycler() {
        // Empties the shared list before the adapter is attached, so the RecyclerView starts with
        // no rows.
        list.clear();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager MyLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(MyLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides the details layout and shows the progress bar until the account's numbers arrive.
     * PhoneNosFetchResListener reveals the layout on success, and the error listener hides both.
     */
    private void fetchingPhoneNos() {

        // Setting visibility
        mobileDetailsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // clearing the list
        list.clear();
        adapter.notifyDataSetChanged();

        // Request que object using volley
        RequestQueue queue = URLHelp.getRequestQueue(getActivity());

        PhoneNosFetchResListener resListener = new PhoneNosFetchResListener();

        // The default strings are passed as they stand whenever a preference key is absent.
        String url = URLHelp.getUserInfoUsingId(sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"), sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken"), sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario"));
        JsonObjectRequest objReq = new JsonObjectRequest(Request.Method.GET, url, null, resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mobileDetailsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                CustomLog.e(TAG, "error getMessage " + error.getMessage());

                // A toast needs a live activity, so it is skipped once the fragment is detached.
                if (getActivity() != null && isAdded()) {
                    CustomLog.makeLongToast(getActivity(), "Algo salió mal");
                }
            }
        });

        // With caching off, each call goes to the network rather than reusing a stored Volley
        // response.
        objReq.setShouldCache(false);
        queue.add(objReq);
    }

    /**
     * Requests the SMS records for the current window. It uses the date parameter fields rather
     * than arguments, so callers must set those first.
     */
    private void callsDetails(String phoneNumber) {

        // Redraws right away, so a list just cleared by the selection handler shows empty while
        // the request runs.
        adapter.notifyDataSetChanged();
        noTrafficTextview.setVisibility(View.GONE);

        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);

        RequestQueue queue = URLHelp.getRequestQueue(getContext());

        CallDetailsResListener resListener = new CallDetailsResListener();
        String url = URLHelp.getCallDetails(phoneNumber, fromDateParameter, toDateParameter, "S", sharedPrefs.getString(UserUtil.USER_TOKEN, ""), sharedPrefs.getString(UserUtil.USER_USUARIO, ""), sharedPrefs.getString(UserUtil.USER_CODE_HEOS, ""));
        CustomLog.d(TAG, "download sms url = " + url);
        JsonObjectRequest objReq = new JsonObjectRequest(Request.Method.GET, url, null, resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomLog.e(TAG, "error getMessage " + error.getMessage());
                if (progressBarVisibility) {
                    progressBar.setVisibility(View.GONE);
                    progressBarVisibility = false;
                }
            }
        });
        objReq.setShouldCache(false);
        // Tagging with this fragment lets the selection handler's cancelAll drop this request when
        // another number is picked.
        objReq.setTag(this);
        queue.add(objReq);
    }

    /**
     * Resets the consumption texts, hides the remaining-SMS row and zeroes the bar before
     * requesting. MobileConsumptionResListener relies on the empty texts to tell whether any
     * matching allowance was found.
     */
    private void fetchingMobileConsumption(String phoneNumber) {

        progressBar.setVisibility(View.VISIBLE);
        teQuedanConsumption.setText("");
        deConsumption.setText("");
        infoSingleTextView.setText("");
        infoSingleTextView.setVisibility(View.GONE);
        llamdasContentLayout.setVisibility(View.GONE);
        progressBarCallDetails.setProgress(0);

        RequestQueue queue = URLHelp.getRequestQueue(getActivity());

        String url = URLHelp.getMobileConsumption(phoneNumber, sharedPrefs.getString(UserUtil.USER_TOKEN, ""), sharedPrefs.getString(UserUtil.USER_USUARIO, ""), sharedPrefs.getString(UserUtil.USER_CODE_HEOS, ""));
        CustomLog.d(TAG, "Mobile Consumption SMS: download url " + url);

        MobileConsumptionResListener resListener = new MobileConsumptionResListener();
        JsonObjectRequest objReq = new JsonObjectRequest(Request.Method.GET, url, null, resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                CustomLog.e(TAG, "error getMessage " + error.getMessage());

                if (error instanceof TimeoutError && getActivity() != null && isAdded()) {
                    CustomLog.makeShortToast(getActivity(), "Oops! Se acabó el tiempo");
                }

            }
        });
        // Sets a 30,000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        objReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        objReq.setShouldCache(false);
        // Shares the fragment tag with the SMS records request, so both are cancelled together on
        // a new selection.
        objReq.setTag(this);

        queue.add(objReq);

    }

    // to get last seven days of data
    private void getLastSevenDates() {
        // Format
        SimpleDateFormat parseFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // The window ends today and starts six days earlier, giving seven days with both ends
        // included. If today is day 15, fromDate is day 9.
        toDate = new Date();
        toDateParameter = toDateFormat.format(toDate);

        // From Date
        long oneDay = 1000 * 60 * 60 * 24;
        long sixDays = oneDay * 6;
        fromDate = new Date(toDate.getTime() - sixDays);
        fromDateParameter = toDateFormat.format(fromDate);

        // Setting Text
        toDateText.setText(parseFormat.format(toDate));
        fromDateText.setText(parseFormat.format(fromDate));
    }


    /******************************************************************************************/
    // Response Listeners
    /******************************************************************************************/

    private class MobileConsumptionResListener implements Response.Listener<JSONObject> {
        /**
         * Fills the SMS allowance from entries in consumos_bonos whose tipo is "T", that have no
         * "info" key and whose tipo_unidades is "M". If several entries match, the last one's
         * figures remain.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onResponse(JSONObject response) {

            try {

                // Every response carries a respuesta_comun object whose error flag chooses between
                // parsing the data and showing the error description for error_code.
                JSONObject respuestaComun = response.getJSONObject("respuesta_comun");

                if (!respuestaComun.getBoolean("error")) {

                    JSONArray jsonArray = response.getJSONArray("consumos_bonos");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject data = jsonArray.getJSONObject(i);
                        String dataType = data.getString("tipo");

                        if (dataType.equals("T")) {

                            if (!data.has("info")) {

                                if (data.has("tipo_unidades")) {

                                    String tipo_unidades = data.getString("tipo_unidades");

                                    if (tipo_unidades.equals("M")) {

                                        String consumido = data.getString("consumido");
                                        String total = data.getString("total");
                                        String pdte_consumir = data.getString("pdte_consumir");
                                        String porc_consumo = data.getString("porc_consumo");

                                        consumptionDetailsLayout.setVisibility(View.VISIBLE);

                                        teQuedanConsumption.setVisibility(View.VISIBLE);
                                        teQuedanConsumption.setText(consumido);
                                        deConsumption.setText(total.concat("*"));
                                        llamdasContentRemaining.setText(pdte_consumir);

                                        llamdasContentLayout.setVisibility(View.VISIBLE);
                                        // The percentage arrives as a string. For example, "37.8"
                                        // parses to 37.8 and intValue truncates it to 37 for the
                                        // progress bar.
                                        Double porcentaje = Double.parseDouble(porc_consumo);
                                        progressBarCallDetails.setProgress(porcentaje.intValue());
                                        progressBarCallDetails.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }

                    // Both texts were cleared before the request, so if they are still empty no
                    // entry matched, and zero-SMS placeholders are shown instead.
                    String teQuedanConsumptionText = teQuedanConsumption.getText().toString();
                    String deConsumptionText = deConsumption.getText().toString();
                    if (teQuedanConsumptionText.equals("") && deConsumptionText.equals("")) {
                        teQuedanConsumption.setText("0 Sms");
                        deConsumption.setText("0 Sms*");
                        llamdasContentLayout.setVisibility(View.VISIBLE);
                        llamdasContentRemaining.setText("0 Sms");
                    }

                    progressBar.setVisibility(View.GONE);
                } else {

                    CustomLog.e(TAG, "error code ... " + respuestaComun.getString("error_code") + " inside MobileConsumptionResListener");
                    if (getActivity() != null && isAdded()) {
                        PrintErrorCustom.printErrorDescription(respuestaComun.getString("error_code"), getActivity());
                    }
                    progressBar.setVisibility(View.GONE);

                }


            } catch (JSONException e) {
                // A missing key or a wrong type lands here. The progress bar is hidden and the
                // texts keep whatever was set before the failure.
                PrintException.printException(e, TAG);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends one row per record whose tipo_servicio is "S" and then refreshes the adapter.
     * Earlier rows stay, so a page-back adds the older week after the current rows.
     */
    private class CallDetailsResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {

            MobileDetailsCallsModel mobileDetailsCallsModel;

            try {
                JSONObject respuestaComun = response.getJSONObject("respuesta_comun");

                if (!respuestaComun.getBoolean("error")) {

                    JSONArray llamadas = response.getJSONArray("llamadas");

                    // An empty llamadas array shows the no-SMS message and adds nothing.
                    if (llamadas.length() == 0) {

                        noTrafficTextview.setVisibility(View.VISIBLE);
                        noTrafficTextview.setText(R.string.no_sms);
                    } else {

                        for (int i = 0; i < llamadas.length(); i++) {

                            JSONObject llamada = llamadas.getJSONObject(i);

                            String cod_cdr = llamada.getString("cod_cdr");
                            String tipo_servicio = llamada.getString("tipo_servicio");
                            String unidades_trafico = llamada.getString("unidades_trafico");
                            String fecha = llamada.getString("fecha");
                            String hora = llamada.getString("hora");
                            String importe = llamada.getString("importe");
                            String destino = llamada.getString("tipo_destino");
                            String type = "";
                            String tfnoDestino;

                            // tfno_destino and operador_destino may be absent, so "N/A" is stored
                            // in their place.
                            if (llamada.has("tfno_destino")) {
                                tfnoDestino = llamada.getString("tfno_destino");
                            } else {
                                tfnoDestino = "N/A";
                            }

                            String operator;
                            if (llamada.has("operador_destino")) {
                                operator = llamada.getString("operador_destino");
                            } else {
                                operator = "N/A";
                            }

                            // Turns the tipo_destino code into a display label. Any code not
                            // listed leaves the label as an empty string.
                            switch (destino) {
                                case "M":
                                    type = "LLAMADA MÓVIL NACIONAL";
                                    break;
                                case "F":
                                    type = "LLAMADA LOCAL NACIONAL";
                                    break;
                                case "I":
                                    type = "LLAMADA INTERNACIONAL";
                                    break;
                                case "R":
                                    type = "TRÁFICO DE ROAMING";
                                    break;
                                case "E":
                                    type = "LLAMADA ESPECIAL";
                                    break;
                                case "D":
                                    type = "TRÁFICO DE DATOS";
                                    break;
                            }

                            if (tipo_servicio.equals("S")) {
                                // " Sms" is appended to the traffic units, so a value of "3" is
                                // stored as "3 Sms".
                                mobileDetailsCallsModel = new MobileDetailsCallsModel(cod_cdr, tipo_servicio, unidades_trafico.concat(" Sms"), fecha, hora, importe, type, tfnoDestino, operator, "S");
                                list.add(mobileDetailsCallsModel);
                            }

                        }
                        adapter.notifyDataSetChanged();
                    }

                    // Hides the bar only when a page-back showed it, and then resets the flag.
                    if (progressBarVisibility) {
                        progressBar.setVisibility(View.GONE);
                        progressBarVisibility = false;
                    }
                } else {

                    CustomLog.e(TAG, "error code ... " + respuestaComun.getString("error_code") + " inside CallDetailsResListener");
                    if (getActivity() != null && isAdded()) {
                        PrintErrorCustom.printErrorDescription(respuestaComun.getString("error_code"), getActivity());
                    }

                    if (progressBarVisibility) {
                        progressBar.setVisibility(View.GONE);
                        progressBarVisibility = false;
                    }
                }

            } catch (JSONException e) {
                PrintException.printException(e, TAG);
            }
        }
    }

    /**
     * Fills the spinner with the numbers in the first element of lineas under the first client. An
     * empty clientes or lineas array raises JSONException, which is caught below and logged,
     * leaving the spinner empty.
     */
    private class PhoneNosFetchResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {

            try {
                JSONObject respuestaComun = response.getJSONObject("respuesta_comun");

                if (!respuestaComun.getBoolean("error")) {

                    // The layout is shown and the progress bar is hidden before parsing, so a
                    // parse failure below leaves the layout visible.
                    mobileDetailsLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    JSONArray clientes = response.getJSONArray("clientes");
                    JSONObject jsonObject = clientes.getJSONObject(0);
                    JSONArray lineas = jsonObject.getJSONArray("lineas");
                    JSONArray phoneNos = lineas.getJSONArray(0);

                    // The list outlives the view, so a recreated view's fetch starts it afresh.
                    phoneNoList.clear();
                    for (int i = 0; i < phoneNos.length(); i++) {
                        // get(i).toString() turns numeric entries into strings as well, so indexOf
                        // below compares strings.
                        phoneNoList.add(phoneNos.get(i).toString());
                    }
                    spinnerAdapter.notifyDataSetChanged();

                    // getting phone no from shared preferences
                    String userPhoneNo = sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "userPhoneNo");
                    if (!userPhoneNo.equals(null)) {
                        // indexOf gives the stored number's position in the list, or -1 when it is
                        // not there. A change of selection fires onItemSelected, which starts both
                        // data requests for that line.
                        int spinnerSelection = phoneNoList.indexOf(userPhoneNo);
                        phoneNoSpinner.setSelection(spinnerSelection);
                    }
                } else {

                    // Logging Error Codes
                    CustomLog.e(TAG, "error code ... " + respuestaComun.getString("error_code") + " inside PhoneNosFetchResListener");
                    // Unlike the other listeners, this call runs without the getActivity and
                    // isAdded check.
                    PrintErrorCustom.printErrorDescription(respuestaComun.getString("error_code"), getActivity());
                    mobileDetailsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                }
            } catch (JSONException e) {
                PrintException.printException(e, TAG);
            }
        }
    }
}
