/*
 * Binds each AllRatesModel to a row that shows the plan name, its monthly charge, one text line
 * per entry in the plan's JSON allowance array, and a radio button for choosing the plan. The
 * charge gets 21% VAT added unless factCodProvincia is one of the four codes tested in
 * onBindViewHolder, so setFactCodProvincia must be called before the first row binds. Selection
 * lives in two places, the models' radio flag and lastCheckedPos. When a row is checked, the
 * adapter clears the previous row's flag, rebinds that row and reports the new plan to
 * ChangeRateListener.
 */
package com.belmeno.lcrcom.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.custom.MemoryUnitConverter;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.models.AllRatesModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllRatesAdapter extends RecyclerView.Adapter<AllRatesAdapter.MyViewHolder> {
    private String TAG = AllRatesAdapter.class.getSimpleName();
    private int resource;
    private ArrayList<AllRatesModel> list;
    private Context context;
    private ChangeRateListener rateListener;
    /**
     * Position of the checked row in list, or -1 while none is, kept per list.
     */
    private int lastCheckedPos = -1;
    /**
     * Must be non-null before any row binds, because onBindViewHolder calls equals on it.
     */
    String factCodProvincia;

    public void setFactCodProvincia(String factCodProvincia) {
        this.factCodProvincia = factCodProvincia;
    }

    /**
     * The list is held, not copied, so the radio flags the adapter writes end up in the caller's
     * models; resource is the row layout inflated for each holder.
     */
    public AllRatesAdapter(Context context, int resource, ArrayList<AllRatesModel> list,ChangeRateListener rateListener) {
        this.resource = resource;
        this.list = list;
        this.context = context;
        this.rateListener = rateListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params and leaves
        // attaching it to RecyclerView.
        View listItem= LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new MyViewHolder(listItem);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final String rateName = list.get(position).getRateName();

        CustomLog.d(TAG,"invalid double "+list.get(position).getTotal());
        // getTotal must parse as a double, or NumberFormatException escapes the bind.
        final double rateChargeVat =Double.parseDouble(list.get(position).getTotal());
        final String rateCharge;
        // Provinces 15, 28, 35 and 46 are shown without the 21% VAT
        if(!(this.factCodProvincia.equals("15") || this.factCodProvincia.equals("28") || this.factCodProvincia.equals("35") || this.factCodProvincia.equals("46"))){
            // DOWN truncates instead of rounding, and "##.##" drops trailing zeros, so a total of
            // 9.99 becomes 12.0879 with VAT and shows "12.08 €/mes", while 10 shows "12.1 €/mes".
            DecimalFormat df = new DecimalFormat("##.##");
            df.setRoundingMode(RoundingMode.DOWN);
            rateCharge =  df.format(rateChargeVat * 1.21);
            holder.chargesText.setText(rateCharge.concat(" \u20ac/mes"));
        }else {
            DecimalFormat df = new DecimalFormat("##.##");
            df.setRoundingMode(RoundingMode.DOWN);
            // Exempt provinces show the stored total truncated the same way, e.g. 9.999 shows
            // "9.99 €/mes".
            rateCharge = df.format(rateChargeVat);
            holder.chargesText.setText(rateCharge.concat(" \u20ac/mes"));
        }



        holder.rateNameText.setText(rateName);

        final JSONArray jsonArray = list.get(position).getRateArray();
        // A reused row still holds the lines of the plan it showed before.
        holder.ratesLayout.removeAllViews();
        // A missing "tipos" or "unidades" key throws JSONException and ends the loop: lines added
        // before it stay shown and the later entries are dropped.
        try {
            if(jsonArray.length() >0) {
                int length = jsonArray.length();

                for(int i =0 ;i <length;i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    String tipos = object.getString("tipos");
                    String unidades = object.getString("unidades");
                    // Parsed for every entry but SMS, whose units are shown as sent and may be words.
                    Double valorBytes = tipos.equalsIgnoreCase("SMS") ? null : Double.parseDouble(unidades);
                    TextView mTextView = new TextView(context);
                    mTextView.setTextColor(context.getResources().getColor(R.color.text_rate_color));
                    mTextView.setTextSize(14);
                    mTextView.setGravity(Gravity.TOP);

                    if(tipos.equalsIgnoreCase("Segundos")){

                        // 180000 seconds or more reads as unlimited. Below that, seconds become
                        // whole minutes through Math.round, so 150 s gives 2.5 and shows "3 MIN",
                        // and 89 s gives about 1.48 and shows "1 MIN".
                        if(valorBytes >= 180000 ){
                            mTextView.setText("ILIMITADOS");
                        }else {
                            double minutos = valorBytes/60;
                            minutos = Math.round(minutos);
                            mTextView.setText(Long.toString(Double.valueOf(minutos).longValue()).concat(" MIN"));
                        }

                    }else if(tipos.equalsIgnoreCase("Bytes")){
                        // Up to three steps follow, each taken only while the value is still 1024
                        // or more. Each step passes the value through convertToKB and moves the
                        // label up from Bytes to KB, MB, then GB, so GB is the last unit whatever
                        // the size.
                        String term = " Bytes";
                        final MemoryUnitConverter memoryUnitConverter = new MemoryUnitConverter(valorBytes,MemoryUnitConverter.BYTES);
                        if(valorBytes >= 1024){
                            valorBytes = memoryUnitConverter.convertToKB();
                            term = " KB";
                        }
                        if(valorBytes>=1024){
                            // The converter was built with the raw byte count, so each later step
                            // hands it the current value first.
                            memoryUnitConverter.setUnitInput(valorBytes);
                            valorBytes = memoryUnitConverter.convertToKB();
                            term = " MB";
                        }
                        if(valorBytes>=1024) {
                            memoryUnitConverter.setUnitInput(valorBytes);
                            valorBytes = memoryUnitConverter.convertToKB();
                            term = " GB";
                        }
                        // The final value is rounded to a whole number, so 1.5 in the last unit
                        // reaches shows as 2.
                        mTextView.setText(Long.toString(Math.round(valorBytes)).concat(term));
                    }else if(tipos.equalsIgnoreCase("SMS")){
                        mTextView.setText(unidades.concat(" SMS"));
                    }

                    // Added for every entry, so a type other than Segundos, Bytes or SMS leaves an
                    // empty line in the row.
                    holder.ratesLayout.addView(mTextView);
                }
            }
        } catch (JSONException e) {
            PrintException.printException(e);
        }

        // The previous bind's listener is removed first, so showing this row's state reports no
        // change for the row the view showed before.
        holder.changeRateRadio.setOnCheckedChangeListener(null);
        holder.changeRateRadio.setChecked(list.get(position).getRadioChecked());
        // Binding a checked row records its position, so lastCheckedPos follows the flags the
        // models arrived with.
        if (list.get(position).getRadioChecked()) {
            lastCheckedPos = position;
        }

        // Fires when the user checks this row, and calls changeCurrentRate with the position
        // captured at bind time.
        holder.changeRateRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                RadioButton checked_rb = (RadioButton) compoundButton;
                if(checked_rb.isChecked())
                {
                    // Skipped while no row has been checked, e.g. for the first choice when no
                    // model came in checked.
                    if (lastCheckedPos != -1) {
                        // The old row is unchecked in the list and bound again, whichever view
                        // shows it now.
                        list.get(lastCheckedPos).setRadioChecked(false);
                        notifyItemChanged(lastCheckedPos);
                    }

                    lastCheckedPos = position;

                }
                // Stores the new state in the model so a later bind of this position shows it.
                list.get(position).setRadioChecked(checked_rb.isChecked());
                rateListener.changeCurrentRate(rateName, list.get(position).getRateCode(), rateCharge,jsonArray,position);
            }
        });

        if (position == (list.size() -1)) {
            // The last item has no divider below it.
            holder.ratesView.setVisibility(View.GONE);
        } else {
            holder.ratesView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the row's views once per inflated layout, and every bind reuses these references.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView rateNameText,chargesText;
        LinearLayout ratesLayout;
        RadioButton changeRateRadio;
        View ratesView;

        MyViewHolder(View itemView) {
            super(itemView);
            rateNameText = itemView.findViewById(R.id.nameRates);
            chargesText = itemView.findViewById(R.id.totalChargesRate);
            ratesLayout = itemView.findViewById(R.id.ratesContainer);
            changeRateRadio = itemView.findViewById(R.id.activatedRateRadio);
            ratesView = itemView.findViewById(R.id.ratesView);
        }
    }

    /**
     * Receives the chosen plan's name and code, and the charge as formatted for chargesText
     * without " €/mes". It also gets the plan's allowance array and the position captured when the
     * row was bound.
     */
    public interface ChangeRateListener{
        void changeCurrentRate(String rateName, String rateCode, String charges,JSONArray rArray,int radioPos);
    }
}
