/*
 * Shows a user's bills as a bar chart of up to six monthly amounts, with a list of every bill
 * whose rows open the bill's PDF. onCreateView builds the bills URL from shared preferences, sets
 * up the chart and the list, then requests the bills as JSON through Volley. BillsFetchListener
 * puts every bill into listPdf and the tail of it into list, and getChartEntries turns list into
 * bars. A row tap stores its index in pos and calls downloadFileandSee, which opens a PDF already
 * saved in the app's files directory or starts DownloadFileFromURL to save it first. The download
 * task rebuilds the same file path from shared preferences and pos, so both must stay unchanged
 * until it finishes.
 */
package com.belmeno.lcrcom.fragments.bills;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.adapter.BillGraphAdapter;
import com.belmeno.lcrcom.app.URLHelp;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.PrintErrorCustom;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.models.BillGraphModel;
import com.belmeno.lcrcom.user.UserUtil;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsGraphFragment2 extends Fragment {
    private static String TAG = BillsGraphFragment2.class.getSimpleName();

    private BarChart chart;
    private ProgressBar graphProgressBar;
    private LinearLayout graphLinearLayout;
    private TextView conditionGraph;
    private SharedPreferences sharedPrefs;
    /**
     * Bars of the chart, drawn left to right in this order. Filled from the tail of listPdf before
     * listPdf is reversed, and holds at most six entries, including an empty bar getChartEntries
     * may append for the current month.
     */
    private List<BillGraphModel> list = new ArrayList<>();
    /**
     * Every bill from the last response, handed to the adapter as the same list object. It is
     * reversed after list takes its slice, so rows show the opposite of the server's order, and
     * pos indexes into this reversed order.
     */
    private List<BillGraphModel> listPdf = new ArrayList<>();
    private BillGraphAdapter adapter;
    /**
     * Bills endpoint built from the user's stored values. fetchBillData requests it as JSON, and a
     * single PDF's URL is this one with "&token_factura=" and the bill's token appended.
     */
    private String billDownloadUrl;
    /**
     * One dialog shared by every download, set up once in onCreateView and shown while a PDF is
     * fetched.
     */
    private ProgressDialog pDialog;
    private TextView ultimaFactura;
    /**
     * App-internal files directory where downloaded PDFs are kept and looked up again on later
     * taps.
     */
    private File billsDir;
    /**
     * Index into listPdf of the last tapped row. It is set before downloadFileandSee and read
     * again by DownloadFileFromURL in both doInBackground and onPostExecute to rebuild the same
     * path.
     */
    private int pos;
    /**
     * Holds one permission, so the check loop in onClickSee runs once per tap.
     */
    private String[] permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Wires the views, builds billDownloadUrl and sets up the adapter and dialog. initChart runs
     * before fetchBillData so the axes are configured when the response arrives. The fetch is
     * asynchronous, so the view is returned before any bill is known.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bills_graph_fragment, container, false);
        ((MobileActivity) getActivity()).changeInToolbarNew("FACTURAS");
        chart = view.findViewById(R.id.barChart);

        graphProgressBar = view.findViewById(R.id.graphProgressBar);
        graphLinearLayout = view.findViewById(R.id.graphLinearLayout);
        conditionGraph = view.findViewById(R.id.conditionGraph);

        // MULTIPLY tints the spinner's drawable light gray.
        graphProgressBar.getIndeterminateDrawable().setColorFilter(
                Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

        RecyclerView billsRecView = view.findViewById(R.id.graphRecView);
        ultimaFactura = view.findViewById(R.id.ultimaFactura);

        sharedPrefs = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        billsDir = getActivity().getFilesDir();

        // The second arguments are placeholders used only when a key is absent; they would then go
        // into the URL as they are.
        String billPhoneNumber = sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "phoneNo");
        String billToken = sharedPrefs.getString(UserUtil.USER_TOKEN, "userToken");
        String billUsuario = sharedPrefs.getString(UserUtil.USER_USUARIO, "userUsuario");
        String billCodeHeos = sharedPrefs.getString(UserUtil.USER_CODE_HEOS, "userCodeHeos");

        billDownloadUrl = URLHelp.getUserBills(billPhoneNumber, billToken, billUsuario, billCodeHeos);
        CustomLog.d(TAG, "billDownloadUrl built");
        billsRecView.setLayoutManager(new LinearLayoutManager(getActivity()));
        billsRecView.setNestedScrollingEnabled(false);
        // The adapter gets listPdf itself, so the clear, add and reverse done on listPdf show
        // after notifyDataSetChanged.
        adapter = new BillGraphAdapter(getActivity(), R.layout.row_bill_graph_fragment, listPdf, new BillGraphAdapter.OnClickDownloadSee() {
            @Override
            public void onClickSee(int position) {
                for (String permission : permissionsRequired) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), permission)
                            == PackageManager.PERMISSION_GRANTED) {
                        // pos has to be stored before downloadFileandSee, which reads it to pick
                        // the bill.
                        pos = position;
                        downloadFileandSee();
                    } else {
                        // Without the permission, a hand-built dialog explains it instead of
                        // starting a download.
                        final AlertDialog dialogPermis = new AlertDialog.Builder(getActivity()).create();
                        LinearLayout layout = new LinearLayout(getActivity());
                        layout.setOrientation(LinearLayout.VERTICAL);
                        TextView txtTitle = new TextView(getActivity());
                        txtTitle.setText(getString(R.string.dialog_txt_allow_permissions));
                        txtTitle.setPadding(50, 50, 10, 10);
                        txtTitle.setTextColor(getActivity().getResources().getColor(R.color.text_color_app));
                        txtTitle.setTextSize(16);
                        layout.addView(txtTitle);
                        TextView txtDescription = new TextView(getActivity());
                        txtDescription.setText(getString(R.string.dialog_txt_allow_permissions_description));
                        txtDescription.setPadding(50, 20, 10, 10);
                        txtDescription.setTextSize(14);
                        txtDescription.setTextColor(getActivity().getResources().getColor(R.color.text_setting_title));
                        layout.addView(txtDescription);
                        dialogPermis.setView(layout);
                        // The negative button only closes the dialog; the positive one closes it
                        // and opens the device settings screen.
                        dialogPermis.setButton(DialogInterface.BUTTON_NEGATIVE, "BUENO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialogPermis.dismiss();
                                    }
                                });
                        dialogPermis.setButton(DialogInterface.BUTTON_POSITIVE, "AJUSTES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogPermis.cancel();
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        });
                        // AlertDialog creates its buttons only when shown, so getButton is styled
                        // after show(); before it, the buttons would be null.
                        dialogPermis.show();
                        Button okButton = dialogPermis.getButton(DialogInterface.BUTTON_NEGATIVE);
                        Button settingsButton = dialogPermis.getButton(DialogInterface.BUTTON_POSITIVE);
                        okButton.setTextColor(getActivity().getResources().getColor(R.color.text_color_app));
                        okButton.setTextSize(14);
                        settingsButton.setTextColor(getActivity().getResources().getColor(R.color.text_color_app));
                        settingsButton.setTextSize(14);
                    }
                }
            }
        });
        billsRecView.setAdapter(adapter);


        // Tapping the conditions text opens a fixed web page in whatever app handles ACTION_VIEW.
        conditionGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.onmovil.es/caracteristicas-producto"));
                startActivity(intent);
            }
        });


        // Horizontal style with a maximum of 100 matches the percentages DownloadFileFromURL
        // publishes. Being non-cancelable, it stays up until onPostExecute dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Descargando archivo. Por favor espera ...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);


        initChart();
        fetchBillData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Opens the bill at pos in listPdf. A file already saved goes straight to BillDetailsFragment
     * in containerFrame, with its path as the "fileName" argument. Otherwise the dialog is shown
     * and DownloadFileFromURL fetches it. Precondition: pos is a valid index into listPdf.
     */
    private void downloadFileandSee() {
        // The cached file name is the user name, then "facturas_cliente_", then the line's number
        // and "_" (the lines of one account have bills of the same dates), then the bill's API
        // date, then ".pdf". If that file exists, the bill opens without downloading.
        String filePath = billsDir.getPath() + "/" + sharedPrefs.
                getString(UserUtil.USER_USUARIO, "userUsuario") + "facturas_cliente_"
                + sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "") + "_" + listPdf.get(pos).getDateApi() + ".pdf";

        File checkFile = new File(filePath);

        if (checkFile.exists()) {
            Fragment fragment = new BillDetailsFragment();
            Bundle args = new Bundle();
            args.putString("fileName", filePath);
            fragment.setArguments(args);
            String backString = BillDetailsFragment.class.getSimpleName();
            // The back stack entry lets Back return from the PDF to this chart.
            getFragmentManager().beginTransaction().replace(R.id.containerFrame, fragment).addToBackStack(backString).commit();
        } else {
            // The same endpoint, with one bill's token added, returns that bill's PDF instead of
            // the bill list.
            String pdfUrl = billDownloadUrl + "&token_factura=" + listPdf.get(pos).getBillToken();
            CustomLog.d(TAG, "pdf file download started");
            pDialog.show();
            new DownloadFileFromURL().execute(pdfUrl);
        }
    }

    /**
     * Sets the chart's fixed look once; data comes later from getChartEntries.
     */
    private void initChart() {

        chart.setDescription(null);
        YAxis yAxis = chart.getAxisRight();
        yAxis.setEnabled(false);
        chart.setClickable(false);
        // Touch is off, so the user can neither scroll nor zoom; only moveViewToX in
        // getChartEntries moves the view.
        chart.setTouchEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        // The 2000 ms rise plays when data is drawn.
        chart.animateY(2000, Easing.EasingOption.EaseInOutCirc);
        chart.setExtraOffsets(10, 20, 20, 10);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 10 matches the spacing of 10 between bars in getChartEntries, so labels fall
        // only on bar positions 10, 20, up to 60.
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(10f);
        xAxis.setLabelCount(12);
        // Starting at 0 leaves room left of the first bar, which sits at x 10.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.text_color_app));
        xAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_app));
        xAxis.setTextSize(10f);
        YAxis left = chart.getAxisLeft();
        left.setDrawGridLines(false);
        // Amounts start at zero so bar heights compare directly.
        left.setAxisMinimum(0f);
        left.setAxisLineWidth(1f);
        left.setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.text_color_app));
        left.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_app));
        left.setTextSize(12f);


        chart.getAxisLeft().setDrawGridLines(false);

    }


    /**
     * Turns list into the chart's bars and labels. Precondition: list is not empty, which its only
     * caller checks. Bar i sits at x = (i + 1) * 10 with its amount as height, and the last bar
     * gets the highlight color.
     */
    private void getChartEntries() {
        List<Integer> colors = new ArrayList<>();


        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, January being 0, so the +1 below makes it comparable with
        // getMonthInt, which runs 1 to 12.
        int monthValue = calendar.get(Calendar.MONTH);
        CustomLog.d(TAG, "month value last in cal " + monthValue);
        monthValue = monthValue + 1;
        String monthNameShort = "";
        // The month number is parsed with "MM" and formatted with "MMM" in the default locale,
        // e.g. 5 becomes that locale's short name for May. If parsing fails, the name stays "".
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM", Locale.getDefault());
        try {
            Date mDate = inputFormat.parse(Integer.toString(monthValue));
            monthNameShort = inputDateFormat.format(mDate);
            CustomLog.d(TAG, "monthShort " + monthNameShort);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Add an empty bar for the current month if it has no bill yet
        if (list.get(list.size() - 1).getMonthInt() != monthValue) {
            // Example: current month 5, last bill in month 4, so a bar of "0.0" for month 5 is
            // appended. With six bills already, the list grows to seven and the oldest is dropped,
            // keeping six. listPdf is not touched.
            list.add(new BillGraphModel("", "0.0", "", monthValue, monthNameShort, ""));
            if (list.size() > 6) {
                list.remove(0);
            }
        }

        ArrayList<BarEntry> yValues = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i).getMonthCharge();

            // Float.parseFloat accepts only a dot. BillsFetchListener already turns a decimal comma
            // into one, and this check does the same: "12,5" becomes 12.5.
            if (s.contains(",")) {
                s = s.replace(",", ".");
            }

            // Example: three entries give bars at x 10, 20 and 30.
            yValues.add(new BarEntry((i + 1) * 10, Float.parseFloat(s)));

            // Colors are added only while the fragment is attached, since ContextCompat needs the
            // activity.
            if (getActivity() != null && isAdded()) {
                if (i == (list.size() - 1)) {
                    colors.add(ContextCompat.getColor(getActivity(), R.color.bills_last_month));
                } else {
                    colors.add(ContextCompat.getColor(getActivity(), R.color.text_color_app));
                }
            }

        }

        // The view is scrolled to the last entry's month number times ten, e.g. month 5 gives x
        // 50.
        int lastMonthX = list.get(list.size() - 1).getMonthInt();
        lastMonthX = lastMonthX * 10;

        chart.setScaleMinima(1, 1);
        chart.moveViewToX(lastMonthX);

        BarDataSet set = new BarDataSet(yValues, "Facturas");
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        BarData data = new BarData(dataSets);
        // A width of 7 inside spacing of 10 leaves a gap of 3 between bars.
        data.setBarWidth(7f);
        // Returning "" hides the amount labels above the bars.
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        set.setColors(colors);


        XAxis xAxis = chart.getXAxis();
        // Fitting pads each end of the x range by half a bar, so the edge bars are not cut off.
        chart.setFitBars(true);
        // Maps x 10 to 60 onto list entries 0 to 5 and returns "" for any other x, e.g. 30 gives
        // the uppercased short name of list.get(2).
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                CustomLog.d(TAG, "getFormattedValue: float value " + value);
                String monthLabel = "";
                if (value == 10) {
                    monthLabel = list.get(0).getShortMonthName();
                } else if (value == 20) {
                    monthLabel = list.get(1).getShortMonthName();
                } else if (value == 30) {
                    monthLabel = list.get(2).getShortMonthName();
                } else if (value == 40) {
                    monthLabel = list.get(3).getShortMonthName();
                } else if (value == 50) {
                    monthLabel = list.get(4).getShortMonthName();
                } else if (value == 60) {
                    monthLabel = list.get(5).getShortMonthName();
                }
                return monthLabel.toUpperCase();
            }
        });
        // The new data is drawn only after invalidate.
        chart.setData(data);

        chart.invalidate();

    }


    /**
     * Hides the chart, shows the spinner and empties both lists before asking again, so a repeated
     * fetch does not add to old bills. Volley delivers both listeners on the main thread, so they
     * can touch views directly.
     */
    private void fetchBillData() {
        graphLinearLayout.setVisibility(View.GONE);
        graphProgressBar.setVisibility(View.VISIBLE);
        list.clear();
        listPdf.clear();

        RequestQueue requestQueue = URLHelp.getRequestQueue(getActivity());
        BillsFetchListener billsFetchListener = new BillsFetchListener();

        CustomLog.d(TAG, "bill download started");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, billDownloadUrl, null, billsFetchListener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        graphLinearLayout.setVisibility(View.GONE);
                        graphProgressBar.setVisibility(View.GONE);
                        CustomLog.e(TAG, "error getMessage " + error.getMessage());
                        if (getActivity() != null && isAdded()) {
                            CustomLog.makeLongToast(getActivity(), "Algo salió mal");
                        }

                    }
                });

        // With caching off, each fetch goes to the server.
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Parses the bills response into listPdf and list, then refreshes the list and the chart.
     */
    private class BillsFetchListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // Only list is emptied here; listPdf was emptied by fetchBillData before the request.
            list.clear();
            try {
                JSONObject respuestaComun = response.getJSONObject("respuesta_comun");
                // A true "error" flag sends the response to the error_code branch.
                boolean error = respuestaComun.getBoolean("error");
                if (!error) {
                    graphProgressBar.setVisibility(View.GONE);
                    JSONArray facturasJuson = response.getJSONArray("facturas");
                    for (int i = 0; i < facturasJuson.length(); i++) {
                        JSONObject factura = facturasJuson.getJSONObject(i);
                        // "##.##" keeps at most two decimals, rounding half-even and dropping
                        // trailing zeros: 45.678 gives 45.68, 12.50 gives 12.5.
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        // The server may send the amount with a decimal comma, which parseDouble
                        // rejects, so it is turned into a dot first: "12,5" becomes "12.5".
                        String importeNeto = factura.getString("importe_neto").replace(",", ".");
                        String billsNetAmount = formatter.format(Double.parseDouble(importeNeto));
                        // Set once per bill, so the text ends with the amount of the last bill in
                        // the array. The dot becomes a comma for display: "12.5" shows as "12,5
                        // €".
                        ultimaFactura.setText(billsNetAmount.replace(".", ",").concat(" €"));
                        String dateString = factura.getString("fecha_factura");
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
                        SimpleDateFormat shortMonthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
                        SimpleDateFormat inputYearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                        SimpleDateFormat intMonthFormat = new SimpleDateFormat("MM", Locale.getDefault());


                        Calendar calendar = Calendar.getInstance();
                        int currentYear = calendar.get(Calendar.YEAR);

                        int yearInt = Integer.parseInt(inputYearFormat.format(inputFormat.parse(dateString)));
                        CustomLog.d(TAG, "year cal api " + yearInt);
                        CustomLog.d(TAG, "year cal  " + currentYear);


                        // The two-digit month, e.g. "03", is parsed below to 3 for getMonthInt.
                        String monthNumber = intMonthFormat.format(inputFormat.parse(dateString));
                        Date mDate = inputFormat.parse(dateString);
                        String monthName = inputDateFormat.format(mDate);
                        CustomLog.d(TAG, "monthInt " + monthName);
                        String monthNameShort = shortMonthFormat.format(mDate);
                        // The unrounded amount is stored, with the dot the list's adapter parses.
                        listPdf.add(new BillGraphModel(monthName, importeNeto, factura.
                                getString("token_factura"), Integer.parseInt(monthNumber), monthNameShort, dateString));

                    }
                    // The chart shows at most the last six bills
                    if (listPdf.size() > 6) {
                        CustomLog.d(TAG, "inside size > 6 list ");
                        // Example: 8 bills give remainCount 8 - 1 - 5 = 2, so j runs 2 to 7 and
                        // list takes the last six in the server's order.
                        int remainCount = listPdf.size() - 1 - 5;
                        for (int j = remainCount; j < listPdf.size(); j++) {
                            list.add(listPdf.get(j));
                        }
                    } else {
                        CustomLog.d(TAG, "inside size <= 6 list add all ");
                        list.addAll(listPdf);
                    }

                    // Reversal comes after list takes its slice, so the chart keeps the server's
                    // order while the rows show the opposite one.
                    Collections.reverse(listPdf);

                    adapter.notifyDataSetChanged();

                    // The chart is shown and drawn only with at least one bill, the precondition
                    // of getChartEntries.
                    if (list.size() > 0) {
                        graphLinearLayout.setVisibility(View.VISIBLE);
                        getChartEntries();
                    }


                    // list is empty only when "facturas" had no entries; the toast says there is
                    // no bill data.
                    if (list.isEmpty()) {
                        graphLinearLayout.setVisibility(View.GONE);
                        if (getActivity() != null && isAdded()) {
                            CustomLog.makeLongToast(getActivity(), "Sin datos de factura");
                        }
                    }
                } else {
                    graphLinearLayout.setVisibility(View.GONE);
                    graphProgressBar.setVisibility(View.GONE);
                    // The server's error code is passed to PrintErrorCustom, which shows its
                    // description.
                    String errorCode = respuestaComun.getString("error_code");
                    CustomLog.e(TAG, "error code ... " + errorCode + " inside PhoneNosFetchResListener");

                    if (getActivity() != null && isAdded()) {
                        PrintErrorCustom.printErrorDescription(errorCode, getActivity());
                    }
                }
            } catch (JSONException e) {
                PrintException.printException(e);
            } catch (ParseException e) {
                PrintException.printException(e);
            }
        }
    }

    /**
     * Downloads one bill's PDF into billsDir, then opens it. The only argument is the PDF URL;
     * progress values are percentage strings. The result is always null, so onPostExecute decides
     * by checking whether the file exists.
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // downloadFileandSee has already shown the dialog; showing it again leaves it up.
            pDialog.show();

        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            String filePath = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // Asking for an uncompressed body keeps getContentLength equal to the bytes read,
                // so percentages can reach 100; with compression the length may be unknown (-1).
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());


                // Output stream
                filePath = billsDir.getPath();
                filePath = filePath + "/";
                filePath = filePath + sharedPrefs.getString(UserUtil.USER_USUARIO, "");
                filePath = filePath + "facturas_cliente_" + sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "") + "_"
                        + listPdf.get(pos).getDateApi() + ".pdf";

                // FileOutputStream creates the file at this path or overwrites an existing one.
                output = new FileOutputStream(filePath);

                // Each read fills up to 1024 bytes; count holds how many were actually read.
                byte[] data = new byte[1024];

                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {
                        // total is a long, so total * 100 cannot overflow for large files.
                        // Example: 51,200 of 204,800 bytes gives 25. With an unknown length
                        // nothing is published and the bar stays at 0.
                        publishProgress("" + (int) ((total * 100) / fileLength));
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

            } catch (Exception e) {
                PrintException.printException(e);
                // A download broken off midway leaves no partial file, which onPostExecute would
                // open and later taps would take for the saved bill.
                if (filePath != null) {
                    new File(filePath).delete();
                }
            } finally {
                // closing streams, whether or not the download succeeded
                try {
                    // Each stream is checked for null because a failure can happen before it was
                    // opened.
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    PrintException.printException(e);
                }
            }

            // The result is always null; onPostExecute ignores it.
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));

        }


        /**
         * Runs on the main thread after doInBackground. It rebuilds the path exactly as
         * doInBackground did, so pos and the stored values must not have changed meanwhile. If the
         * file is absent because the download failed and was deleted, only the dialog is
         * dismissed.
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            pDialog.dismiss();

            String filePath = billsDir.getPath();
            filePath = filePath + "/";
            filePath = filePath + sharedPrefs.getString(UserUtil.USER_USUARIO, "");
            filePath = filePath + "facturas_cliente_" + sharedPrefs.getString(UserUtil.USER_PHONE_NUMBER, "") + "_"
                    + listPdf.get(pos).getDateApi() + ".pdf";
            File checkFile = new File(filePath);

            // The download can end after the user pressed Home, once the activity's state is saved,
            // when a plain commit would throw.
            if (checkFile.exists()) {
                Fragment fragment = new BillDetailsFragment();
                Bundle args = new Bundle();
                args.putString("fileName", filePath);
                fragment.setArguments(args);
                // The back stack entry is named after this fragment, unlike the one in
                // downloadFileandSee; Back still returns here.
                String backString = BillsGraphFragment2.class.getSimpleName();
                getFragmentManager().beginTransaction().replace(R.id.containerFrame, fragment).addToBackStack(backString).commitAllowingStateLoss();
            }


        }

    }


}
