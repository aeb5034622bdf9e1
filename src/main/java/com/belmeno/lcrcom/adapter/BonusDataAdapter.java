/*
 * Shows each BonousVozModel as a data-bonus row: the bonus text and its per-bonus charge, read
 * from a string that may carry a " €/bono" suffix. 21% VAT is added unless the province code is
 * one of the four exempt codes. The radio flags on the models and lastCheckedPos together track
 * the checked row. A bind records a checked row, and a user check clears the old row's flag and
 * rebinds that row before the listener is told. setFactCodProvincia has to be called before rows
 * bind.
 */
package com.belmeno.lcrcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.models.BonousVozModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists data bonuses with a single radio selection across rows. Each check reports the bonus
 * code, its data text and the displayed charge to ChangeBonusDataRateListener.
 */
public class BonusDataAdapter extends RecyclerView.Adapter<BonusDataAdapter.MyViewHolder> {
    private int resource;
    private ArrayList<BonousVozModel> list;
    private Context context;
    private ChangeBonusDataRateListener bonusListener;

    /**
     * Position of the checked row in list, or -1 while none is, kept per list.
     */
    private int lastCheckedPos = -1;
    /**
     * Must be non-null before any row binds, because onBindViewHolder calls equals on it.
     */
    String factCodProvincia;

    /**
     * The list is held, not copied, so the radio flags set here are written into the caller's
     * models.
     */
    public BonusDataAdapter(Context context, int resource, ArrayList<BonousVozModel> list, ChangeBonusDataRateListener bonusListener) {
        this.resource = resource;
        this.list = list;
        this.context = context;
        this.bonusListener = bonusListener;
    }

    public void setFactCodProvincia(String factCodProvincia) {
        this.factCodProvincia = factCodProvincia;
    }

    @NonNull
    @Override
    public BonusDataAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params and leaves
        // attaching it to RecyclerView.
        View listItem= LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new BonusDataAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        String chargeWithoutVat = list.get(position).getCharges();
        // The suffix and every space are stripped before parsing, so "4.5 €/bono" parses as 4.5; a
        // string without the suffix must already parse as a number.
        if (chargeWithoutVat.contains("\u20ac/bono")){
            chargeWithoutVat = chargeWithoutVat.replace("\u20ac/bono","").replace(" ","");
        }
        double withVat = Double.parseDouble(chargeWithoutVat);
        String financialCharge;
        // Provinces 15, 28, 35 and 46 are shown without the 21% VAT
        if(!(this.factCodProvincia.equals("15") || this.factCodProvincia.equals("28") || this.factCodProvincia.equals("35") || this.factCodProvincia.equals("46"))){
            // 4.5 becomes 5.445 with VAT, and DOWN truncates it to "5.44 €/bono".
            withVat = withVat * 1.21;
            DecimalFormat df = new DecimalFormat("##.##");
            df.setRoundingMode(RoundingMode.DOWN);
            financialCharge =  df.format(withVat);
            holder.bonusChargeCall.setText(financialCharge.concat(" \u20ac/bono"));
        }else {
            DecimalFormat df = new DecimalFormat("##.##");
            df.setRoundingMode(RoundingMode.DOWN);
            // Exempt provinces show the stripped amount truncated to two decimals, e.g. 3.999
            // shows "3.99 €/bono".
            financialCharge = df.format(Double.parseDouble(chargeWithoutVat));
            holder.bonusChargeCall.setText(financialCharge.concat(" \u20ac/bono"));
        }


        holder.bonusRateCall.setText(list.get(position).getData());
        final String bonusCharge = financialCharge;

        // The previous bind's listener is removed before the row shows this bonus's state.
        holder.radioButtonCall.setOnCheckedChangeListener(null);
        holder.radioButtonCall.setChecked(list.get(position).getRadioButton());
        // Binding a checked row records its position, so lastCheckedPos follows the flags the
        // models arrived with.
        if (list.get(position).getRadioButton()) {
            lastCheckedPos = position;
        }
        holder.radioButtonCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                RadioButton checked_rb = (RadioButton) compoundButton;
                if(checked_rb.isChecked())
                {
                    // Skipped while no row has been checked, e.g. for the first choice when no
                    // model came in checked.
                    if (lastCheckedPos != -1) {
                        // The previous row is unchecked in the list and bound again, whichever
                        // view shows it now.
                        list.get(lastCheckedPos).setRadioButton(false);
                        notifyItemChanged(lastCheckedPos);
                    }

                    lastCheckedPos = position;

                }
                // Stores the new state in the model so a later bind of this position shows it.
                list.get(position).setRadioButton(checked_rb.isChecked());
                // Called when the user checks a row. bonusCharge is the displayed amount without
                // the " €/bono" suffix.
                bonusListener.changeBonusDataRate(list.get(position).getBonusCode(),list.get(position).getData(),bonusCharge);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated layout for reuse on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButtonCall;
        TextView bonusRateCall,bonusChargeCall;

        MyViewHolder(View itemView) {
            super(itemView);
            radioButtonCall = itemView.findViewById(R.id.bonusRadioCalll);
            bonusRateCall = itemView.findViewById(R.id.bonusRateCall);
            bonusChargeCall = itemView.findViewById(R.id.bonusChargeCall);
        }
    }

    /**
     * bonusName receives the model's data text as shown in the row, and bonusCharges the formatted
     * amount.
     */
    public interface ChangeBonusDataRateListener{
        void changeBonusDataRate(String bonusCode, String bonusName, String bonusCharges);
    }
}
