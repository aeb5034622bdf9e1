/*
 * Shows a phone line's mobile data usage: a spinner of the user's lines, an allowance summary for
 * the chosen line, and a list of that line's data traffic records, seven days at a time.
 * onCreateView wires the views and sends one request for the user's lines. Its answer fills the
 * spinner and selects the stored number, and that selection requests the line's allowance figures
 * and its traffic for the last seven days. Pressing the more-data icon moves the date window one
 * week back and appends that week's records to the same list. Every request goes through the
 * shared Volley queue, and the per-line requests are tagged with the fragment so that a new
 * selection can cancel them.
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
import com.belmeno.lcrcom.custom.MemoryUnitConverter;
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
 * Serves as the click listener for its own three clickable views, and onClick tells them apart by
 * object identity.
 */
public class DataFragmentDetails extends Fragment implements View.OnClickListener {

    /**
     * Used and total allowance texts. fetchingMobileConsumption blanks both, and the consumption
     * answer treats two empty texts afterwards as "no matching allowance found".
     */
    private TextView deConsumption, teQuedanConsumption;
    /**
     * Labels for the date window, shown as dd/MM/yyyy.
     */
    private TextView toDateText, fromDateText;
    private ImageView fetchMoreData;
    private RecyclerView recyclerView;
    private String TAG = DataFragmentDetails.class.getSimpleName();
    private SharedPreferences sharedPrefs;

    /**
     * progressBar is shared by the lines fetch, the consumption fetch and the more-data fetch;
     * progressBarCallDetails shows the percentage of the allowance used.
     */
    private ProgressBar progressBar, progressBarCallDetails;
    private LinearLayout consumptionDetailsLayout;
    private LinearLayout mobileDetailsLayout;
    private LinearLayout llamdasContentLayout;
    private TextView cosumoConditions;
    /**
     * Kept as a string from preferences and parsed only when the rates button is pressed.
     */
    private String codeEmpresa;
    private TextView userPhnNo;

    /**
     * The number currently chosen in the spinner; the traffic request and the details dialog both
     * read it.
     */
    private String spinnerPhoneNo = "";
    /**
     * yyyyMMdd bounds sent to the traffic request. They stay empty until getLastSevenDates runs on
     * the first selection.
     */
    private String toDateParameter = "";
    private String fromDateParameter = "";
    /**
     * Window bounds as Date objects. fetchMoreData steps them back from fromDate, so they must be
     * set before the icon is pressed.
     */
    private Date toDate, fromDate;
    private Spinner phoneNoSpinner;
    private ArrayAdapter<String> spinnerAdapter;

    private TextView noTrafficTextview;


    /**
     * Traffic rows shown by the recycler. The same object goes to the adapter and to each details
     * dialog, and it is only cleared and appended, never reassigned.
     */
    private ArrayList<MobileDetailsCallsModel> list = new ArrayList<>();
    /**
     * Backs the spinner adapter; it is cleared and refilled in place so the adapter keeps seeing
     * the same list.
     */
    private ArrayList<String> phoneNoList = new ArrayList<>();

    private MobileTrafficDetailsAdapter adapter;

    /**
     * True only while progressBar was shown by a more-data press, so the traffic answer hides the
     * bar just in that case and leaves it alone during the consumption fetch.
     */
    private Boolean progressBarVisibility = false;

    private TextView infoSingleTextView;

    private TextView llamdasContentRemaining;

    private Button buttonMobileRates;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mobile_traffic_details_fragment, container, false);
        // Needs the fragment to be attached, since getActivity() is dereferenced directly.
        this.sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);

        TextView trafficTypeText = view.findViewById(R.id.trafficTypeText);

        // initialize Views
        llamdasContentRemaining = view.findViewById(R.id.llamdasContentRemaining);
        llamdasContentLayout = view.findViewById(R.id.llamdasContentLayout);
        teQuedanConsumption = view.findViewById(R.id.teQuedanConsumption);
        deConsumption = view.findViewById(R.id.deConsumption);
        fromDateText = view.findViewById(R.id.fromDateText);
        toDateText = view.findViewById(R.id.toDateText);
        infoSingleTextView = view.findViewById(R.id.infoSingleTextView);
        progressBar = view.findViewById(R.id.progressSingleTraffic);
        // Tints the shared spinner light grey by multiplying its drawable's colours.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        mobileDetailsLayout = view.findViewById(R.id.mobileDetailsLayout);
        consumptionDetailsLayout = view.findViewById(R.id.consumptionDetailsLayout);
        fetchMoreData = view.findViewById(R.id.fetchMoreData);
        noTrafficTextview = view.findViewById(R.id.noTrafficTextview);
        cosumoConditions = view.findViewById(R.id.cosumoConditions);
        userPhnNo = view.findViewById(R.id.userPhnNo);

        progressBarCallDetails = view.findViewById(R.id.progressBarCallDetails);
        buttonMobileRates = view.findViewById(R.id.buttonMobileRates);

        //RecyclerView
        recyclerView = view.findViewById(R.id.mobileDetailsRecyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // Turned off so the list scrolls with the surrounding layout instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);

        phoneNoSpinner = view.findViewById(R.id.spinnerDetailsMobile);

        trafficTypeText.setText("DATOS");

        // Built on phoneNoList, so the lines answer only has to refill that list and notify the
        // adapter.
        spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, phoneNoList);
        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_item_spinner);
        phoneNoSpinner.setAdapter(spinnerAdapter);

        phoneNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips selection callbacks that arrive without a row view.
                if(view != null){
                    // Answers still due for the previous number are dropped, so they cannot add its
                    // rows to the new number's list or overwrite its figures.
                    URLHelp.getRequestQueue(getActivity()).cancelAll(DataFragmentDetails.this);
                    // Steps run in this order: read the number, start the allowance fetch, empty
                    // the rows, reset the window to the last seven days, then request traffic.
                    // This order means the traffic url carries the fresh window and the new rows
                    // are not mixed with the old number's rows.
                    spinnerPhoneNo = phoneNoSpinner.getSelectedItem().toString();
                    fetchingMobileConsumption(spinnerPhoneNo);
                    userPhnNo.setText(spinnerPhoneNo);
                    list.clear();
                    getLastSevenDates();
                    callsDetails(spinnerPhoneNo);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The info callback passes the tapped row's position, which the dialog uses as an index
        // into the shared list together with the current number.
        adapter = new MobileTrafficDetailsAdapter(getActivity(), R.layout.row_mobile_details_fragment, list, new MobileTrafficDetailsAdapter.OnClickImageInfo() {
            @Override
            public void onClickInfo(int location) {

                MobileDetailsDialog detailsDialog = new MobileDetailsDialog(getActivity(), list, location, spinnerPhoneNo);
                detailsDialog.show();

            }
        });

        // A missing value gives "-1", which the rates button treats as limited access.
        codeEmpresa = sharedPrefs.getString(UserUtil.USER_CODE_EMPRESA, "-1");

        // apply click listener
        cosumoConditions.setOnClickListener(this);
        fetchMoreData.setOnClickListener(this);
        buttonMobileRates.setOnClickListener(this);

        // initRecycler must run after the adapter is created, or the recycler would get a null
        // adapter. fetchingPhoneNos also calls the adapter, so it comes last.
        initRecycler();
        fetchingPhoneNos();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Opens the product conditions page in whatever app handles ACTION_VIEW for that address.
        if(v == cosumoConditions){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.provider.example/caracteristicas-producto"));
            startActivity(intent);

        }else if(v == fetchMoreData){
            try {
                SimpleDateFormat outputDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                SimpleDateFormat inputDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

                // The new window ends the day before the old start and spans seven days. For
                // example, a window of the seven days ending today becomes the seven days ending
                // eight days ago, which starts fourteen days ago.
                toDate = new Date(fromDate.getTime() - 24 * 60 * 60 * 1000);
                toDateParameter = inputDate.format(toDate);
                fromDate = new Date(toDate.getTime() - 6 * 24 * 60 * 60 * 1000);

                fromDateText.setText(outputDate.format(fromDate));

                // set fromDate
                fromDateParameter = inputDate.format(fromDate);
                // The list is not cleared here, so the older week's rows are appended below the
                // rows already shown.
                callsDetails(spinnerPhoneNo);

                // The flag lets the traffic answer or its error hide this bar again.
                progressBar.setVisibility(View.VISIBLE);
                progressBarVisibility = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(v == buttonMobileRates){

            // Only a company code of 1 opens the rates screen, on its current-tariff page. Any
            // other value, including the "-1" default, shows the limited-access toast, and a
            // non-numeric code would throw here.
            if(Integer.parseInt(codeEmpresa) == 1){

                Intent intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                intent.putExtra("childExtras","currentTarifa");
                startActivity(intent);
            }
            else{
                CustomLog.makeShortToast(getActivity(), "Tienes acceso limitado");
            }

        }

    }

    /**
     * Empties the rows and attaches the adapter. The layout manager set here replaces the one set
     * in onCreateView.
     */
    private void initRecycler() {
        list.clear();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    private void fetchingPhoneNos() {

        // Hides the details until the lines answer arrives and shows the shared progress bar
        // meanwhile.
        mobileDetailsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        list.clear();
        // Redraws the now empty list so no rows from an earlier view remain on screen.
        adapter.notifyDataSetChanged();

        // The app shares one request queue.
        RequestQueue queue = URLHelp.getRequestQueue(getActivity());

        PhoneNosFetchResListener jsonResListener = new PhoneNosFetchResListener();

        // The credentials come from preferences; placeholder strings stand in when a key is
        // absent.
        String url = URLHelp.getUserInfoUsingId(
                sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos"),
                sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken"),
                sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario")
        );

        // the url carries the user token, so it is not logged
        CustomLog.d(TAG, "data url requested");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                jsonResListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the details stay hidden and the bar stops. The toast is
                // shown only while the fragment is still attached, because the answer can arrive
                // after it has left.
                mobileDetailsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                CustomLog.e(TAG, "error getMessage " + error.getMessage());

                if(getActivity() != null && isAdded()){
                    CustomLog.makeLongToast(getActivity(),"Algo salió mal");
                }


            }
        });

        // Turns off Volley's response cache so each fetch goes to the network.
        jsonObjectRequest.setShouldCache(false);
        // This request carries no tag, so the spinner's cancelAll does not cancel it.
        queue.add(jsonObjectRequest);
    }

    /**
     * Fills the spinner from the lines answer; the selection it makes at the end drives the
     * per-line requests.
     */
    private class PhoneNosFetchResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {

            try {
                JSONObject commonRes = response.getJSONObject("respuesta_comun");
                boolean err = commonRes.getBoolean("error");

                if (!err) {

                    // The details are shown before the arrays are parsed. A JSONException below,
                    // such as one from an empty clientes array, therefore leaves the layout
                    // visible with an empty spinner.
                    mobileDetailsLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    JSONArray clientes = response.getJSONArray("clientes");
                    // Only the first client is read, and from it only the first inner array of
                    // lineas, whose elements are taken as number strings.
                    JSONObject jsonObject = clientes.getJSONObject(0);

                    JSONArray lineas = jsonObject.getJSONArray("lineas");

                    JSONArray linesA = lineas.getJSONArray(0); // get first array

                    // The list outlives the view, so a recreated view's fetch starts it afresh.
                    phoneNoList.clear();
                    for (int i = 0; i < linesA.length(); i++) {
                        phoneNoList.add(linesA.get(i).toString()); // add phoneNos to list
                    }

                    // Tells the spinner about the refilled list before a position is chosen in it.
                    spinnerAdapter.notifyDataSetChanged();

                    String userPhnNo = sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "userPhoneNo");

                    if(!userPhnNo.equals(null)){
                        // Selecting the stored number fires the spinner's item listener, which
                        // starts the consumption and traffic requests for it.
                        phoneNoSpinner.setSelection(phoneNoList.indexOf(userPhnNo));
                    }

                } else {

                    // The server reported an error: its code is logged and turned into a user
                    // message while attached, and the details are hidden again.
                    CustomLog.e(TAG, "error code ... " + commonRes.getString("error_code") + " inside PhoneNosFetchResListener");
                    if(getActivity() != null && isAdded()){
                        PrintErrorCustom.printErrorDescription(commonRes.getString("error_code"), getActivity());
                    }

                    mobileDetailsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                PrintException.printException(e, TAG);
            }
        }
    }

    /**
     * Requests data traffic ("D") for the given number between fromDateParameter and
     * toDateParameter. The caller sets the window first and decides whether the list is cleared
     * (new selection) or kept (more data).
     */
    private void callsDetails(String spinnerPhoneNo) {

        // Redraws straight away, so a list the caller just cleared shows empty while the request
        // is in flight.
        adapter.notifyDataSetChanged();
        noTrafficTextview.setVisibility(View.GONE);

        // Reads the credentials with empty-string defaults, unlike the placeholders used for the
        // lines request.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        RequestQueue queue = URLHelp.getRequestQueue(getContext());

        CallDetailsResListener jsonResListener = new CallDetailsResListener();

        String url = URLHelp.getCallDetails(
                spinnerPhoneNo,
                fromDateParameter,
                toDateParameter,
                "D",
                sharedPrefs.getString(UserUtil.USER_TOKEN, ""),
                sharedPrefs.getString(UserUtil.USER_USUARIO, ""),
                sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "")
        );

        // the url carries the user token, so it is not logged
        CustomLog.d(TAG, "download data url requested");


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, jsonResListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed traffic request only logs the error and, for a more-data press, hides
                // the bar; rows already listed stay as they are.
                CustomLog.e(TAG, "error getMessage " + error.getMessage());
                if (progressBarVisibility) {
                    progressBar.setVisibility(View.GONE);
                    progressBarVisibility = false;
                }
            }
        });

        jsonObjectRequest.setShouldCache(false);
        // Tagged with the fragment so that a new spinner selection cancels an answer still pending
        // for the old number.
        jsonObjectRequest.setTag(this);
        queue.add(jsonObjectRequest);

    }

    /**
     * Appends the answer's data rows to the shared list and redraws the list once at the end.
     */
    private class CallDetailsResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {

                JSONObject commonRes = response.getJSONObject("respuesta_comun");
                Boolean error = commonRes.getBoolean("error");

                if (!error) {

                    JSONArray callsDetailsArray = response.getJSONArray("llamadas");

                    // An empty answer shows the no-data text and adds nothing. On a more-data
                    // press the earlier weeks' rows stay above it.
                    if (callsDetailsArray.length() == 0) {
                        noTrafficTextview.setVisibility(View.VISIBLE);
                        noTrafficTextview.setText(R.string.no_data);
                    } else {

                        for (int i = 0; i < callsDetailsArray.length(); i++) {
                            JSONObject details = callsDetailsArray.getJSONObject(i);

                            // These fields are read with getString, so a record missing one of
                            // them throws a JSONException. That ends the loop, and the rows added
                            // before it are not redrawn.
                            String cod_cdr = details.getString("cod_cdr");
                            String tipo_servicio = details.getString("tipo_servicio");
                            String unidades = details.getString("unidades_trafico");
                            String fecha = details.getString("fecha");
                            String hora = details.getString("hora");
                            String importe = details.getString("importe");
                            String tipo_destino = details.getString("tipo_destino");

                            // The destination number and operator are optional in a record and
                            // show as N/A when absent.
                            String numero = "N/A";
                            String operador = "N/A";

                            if (details.has("tfno_destino")) {
                                // set number
                                numero = details.getString("tfno_destino");
                            }

                            if (details.has("operador_destino")) {
                                // set operator
                                operador = details.getString("operador_destino");
                            }

                            String dataType;
                            String unit = "Bytes";

                            // Maps the destination code to a display label; an unlisted code gives
                            // an empty label.
                            switch (tipo_destino) {
                                case "R":
                                    dataType = "TRÁFICO DE ROAMING";
                                    break;
                                case "I":
                                    dataType = "LLAMADA INTERNACIONAL";
                                    break;
                                case "D":
                                    dataType = "TRÁFICO DE DATOS";
                                    break;
                                case "M":
                                    dataType = "LLAMADA MÓVIL NACIONAL";
                                    break;
                                case "F":
                                    dataType = "LLAMADA LOCAL NACIONAL";
                                    break;
                                case "E":
                                    dataType = "LLAMADA ESPECIAL";
                                    break;

                                default:
                                    dataType = "";
                            }

                            MemoryUnitConverter converter;
                            Double result;
                            // unidades_trafico is read as a byte count.
                            result = Double.parseDouble(unidades);
                            converter = new MemoryUnitConverter(result, MemoryUnitConverter.BYTES);

                            // Each step feeds the previous result back into the converter's KB
                            // conversion whenever it is still at least 1024, so the label moves
                            // from KB to MB to GB. A value under 1024 keeps the "Bytes" label.
                            if (result >= 1024) {
                                result = converter.convertToKB();
                                unit = " KB";
                                if (result >= 1024) {
                                    converter.setUnitInput(result);
                                    result = converter.convertToKB();
                                    unit = " MB";
                                }
                                if (result >= 1024) {
                                    converter.setUnitInput(result);
                                    result = converter.convertToKB();
                                    unit = " GB";
                                }
                            }

                            // The amount is rounded to a whole number before its unit is attached.
                            String unidad = Long.toString(Math.round(result)) + unit;

                            // Only records whose service type is "D" become rows; other records
                            // are parsed and then dropped.
                            if (tipo_servicio.equals("D")) {
                                list.add(new MobileDetailsCallsModel(cod_cdr, tipo_servicio, unidad, fecha, hora, importe, dataType, numero, operador, "D"));
                            }

                        }
                        adapter.notifyDataSetChanged();
                    }

                    // Hides the shared bar only if a more-data press showed it, and clears the
                    // flag for the next press.
                    if (progressBarVisibility) {
                        progressBar.setVisibility(View.GONE);
                        progressBarVisibility = false;
                    }

                } else {

                    // An error answer is logged, shown to the user while attached, and stops any
                    // more-data progress bar.
                    CustomLog.e(TAG, "error code ... " + commonRes.getString("error_code") + " inside CallDetailsResListener");
                    if(getActivity() != null && isAdded()){
                        PrintErrorCustom.printErrorDescription(commonRes.getString("error_code"), getActivity());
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
     * Requests the allowance figures for the given number. Blanking both figure texts first is
     * what lets the answer detect that no matching allowance arrived and show zeros.
     */
    private void fetchingMobileConsumption(String spinnerPhoneNo) {

        progressBar.setVisibility(View.VISIBLE);
        teQuedanConsumption.setText("");
        deConsumption.setText("");

        infoSingleTextView.setText("");
        infoSingleTextView.setVisibility(View.GONE);
        progressBarCallDetails.setProgress(0);
        llamdasContentLayout.setVisibility(View.GONE);

        RequestQueue queue = URLHelp.getRequestQueue(getActivity());

        String downUrl = URLHelp.getMobileConsumption(
                spinnerPhoneNo,
                sharedPrefs.getString(UserUtil.USER_TOKEN, ""),
                sharedPrefs.getString(UserUtil.USER_USUARIO, ""),
                sharedPrefs.getString(UserUtil.USER_CODE_HEOS, ""));

        // the url carries the user token, so it is not logged
        CustomLog.d(TAG, "Mobile Consumption Call: download url requested");

        MobileConsumptionResListener jsonResListener = new MobileConsumptionResListener();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, downUrl, null, jsonResListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);

                CustomLog.e(TAG, "error getMessage " + error.getMessage());
                if (error instanceof TimeoutError) {

                    if(getActivity() != null && isAdded()){
                        CustomLog.makeShortToast(getActivity(), "Oops! Se acabó el tiempo");
                    }
                }

            }
        });

        // Each attempt may take up to 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setShouldCache(false);
        // Shares the fragment tag with the traffic request, so both are cancelled together on a
        // new selection.
        jsonObjectRequest.setTag(this);
        queue.add(jsonObjectRequest);

    }

    /**
     * Scans the allowance list for the entry to display. If several match, the last one processed
     * sets the figures.
     */
    private class MobileConsumptionResListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONObject commonRes = response.getJSONObject("respuesta_comun");
                Boolean error = commonRes.getBoolean("error");

                if (!error) {

                    JSONArray consumosBonos = response.getJSONArray("consumos_bonos");

                    for (int i = 0; i < consumosBonos.length(); i++) {

                        JSONObject jsonObject = consumosBonos.getJSONObject(i);
                        String tipo = jsonObject.getString("tipo");
                        // Only entries of type "T" that have no "info" key and whose units are "B"
                        // fill the summary.
                        if (tipo.equals("T")) {

                            if (jsonObject.has("info")) {

                            } else {
                                if (jsonObject.has("tipo_unidades")) {
                                    String tipo_unidades = jsonObject.getString("tipo_unidades");

                                    if (tipo_unidades.equals("B")) {

                                        String consumido = jsonObject.getString("consumido");
                                        String total = jsonObject.getString("total");
                                        String pendiente_consumir = jsonObject.getString("pdte_consumir");
                                        String porc_consumido = jsonObject.getString("porc_consumo");

                                        consumptionDetailsLayout.setVisibility(View.VISIBLE);
                                        teQuedanConsumption.setVisibility(View.VISIBLE);
                                        teQuedanConsumption.setText(consumido);
                                        // An asterisk is appended to the total, as it is on the
                                        // zero fallback below.
                                        deConsumption.setText(total.concat("*"));

                                        llamdasContentRemaining.setText(pendiente_consumir);
                                        llamdasContentLayout.setVisibility(View.VISIBLE);

                                        // The percentage is parsed as a double and truncated, so
                                        // "42.7" sets the bar to 42.
                                        Double consume_porc = Double.parseDouble(porc_consumido);
                                        progressBarCallDetails.setProgress(consume_porc.intValue());
                                        progressBarCallDetails.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        }
                    }

                    String consume = teQuedanConsumption.getText().toString();
                    String deconsume = deConsumption.getText().toString();

                    // Both texts still empty means no entry matched, so zero GB is shown for used,
                    // total and remaining.
                    if (consume.equals("") && deconsume.equals("")) {

                        teQuedanConsumption.setText("0 GB");
                        deConsumption.setText("0 GB*");
                        llamdasContentLayout.setVisibility(View.VISIBLE);
                        llamdasContentRemaining.setText("0 GB");
                    }

                    progressBar.setVisibility(View.GONE);
                } else {

                    CustomLog.e(TAG, "error code ... " + commonRes.getString("error_code") + " inside MobileConsumptionResListener");

                    // The error code becomes a user message here without the attached check that
                    // the other listeners make.
                    PrintErrorCustom.printErrorDescription(commonRes.getString("error_code"), getActivity());
                    progressBar.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // A malformed answer still stops the shared progress bar so it does not spin
                // forever.
                PrintException.printException(e, TAG);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets a seven-day window ending now, counting both end days. For example, 6 * 24 * 60 * 60 *
     * 1000 = 518,400,000 ms puts fromDate six days before toDate, and that value still fits in an
     * int.
     */
    private void getLastSevenDates() {

        // date format
        SimpleDateFormat outputDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat inputDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        // set toDate
        toDate = new Date();
        // yyyyMMdd is the form the traffic url takes, while the labels below use dd/MM/yyyy.
        toDateParameter = inputDate.format(toDate);

        // set fromDate
        fromDate = new Date(toDate.getTime() - 6 * 24 * 60 * 60 * 1000);
        fromDateParameter = inputDate.format(fromDate);

        // set views
        toDateText.setText(outputDate.format(toDate));
        fromDateText.setText(outputDate.format(fromDate));

    }

}
