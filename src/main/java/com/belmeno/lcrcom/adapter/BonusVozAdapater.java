/*
 * Binds voice bonus rows: each row shows the bonus data and its per-bonus charge, and carries a
 * radio button whose state lives in the model's radioButton flag. onBindViewHolder parses the
 * charge string, multiplies it by 1.21 unless factCodProvincia is one of four codes, and truncates
 * it to two decimals. Checking a row clears the flag of the row recorded in lastCheckedPos and
 * rebinds that row through notifyItemChanged, so the single-check rule is kept in the list, not in
 * the views. setFactCodProvincia must be called before the first bind.
 */
package com.belmeno.lcrcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.models.BonousVozModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Voice bonus rows with radio buttons; at most one row stays checked, and every row the user checks
 * is reported to the listener.
 */
public class BonusVozAdapater extends RecyclerView.Adapter<BonusVozAdapater.MyViewHolder> {

    /**
     * Compared with equals on every bind, so it must be non-null before any row binds.
     */
    String factCodProvincia;

    public void setFactCodProvincia(String factCodProvincia) {
        this.factCodProvincia = factCodProvincia;
    }

    private ArrayList<BonousVozModel> list;
    private int resource;
    /** Position of the checked row in list, or -1 while none is, kept per list. */
    private int lastCheckedPos = -1;
    private Context context;
    private ChangeBonusCallRateListener bonusListener;

    public BonusVozAdapater(Context context, int resource, ArrayList<BonousVozModel> list, ChangeBonusCallRateListener bonusListener) {
        this.resource = resource;
        this.list = list;
        this.context = context;
        this.bonusListener = bonusListener;
    }

    @Override
    public BonusVozAdapater.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);

        return new BonusVozAdapater.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BonusVozAdapater.MyViewHolder holder, final int position) {
        // The pattern "##.##" keeps at most two decimals and drops trailing zeros; with
        // RoundingMode.DOWN, extra digits are cut rather than rounded, and the decimal separator
        // follows the default locale.
        final DecimalFormat priceFormat = new DecimalFormat("##.##");
        priceFormat.setRoundingMode(RoundingMode.DOWN);

        String onlyChargesForBonus = list.get(position).getCharges();
        double bonusCharge = 0.0;
        String chargeText = onlyChargesForBonus;

        // The charge may carry a "€/bono" suffix; the suffix and all spaces are stripped before
        // parsing, so "3.456 €/bono" becomes 3.456. Without the suffix, the whole string must
        // parse as a double, or NumberFormatException propagates out of the bind.
        if (onlyChargesForBonus.contains("€/bono")) {
            onlyChargesForBonus = onlyChargesForBonus.replace("€/bono", "");
            onlyChargesForBonus = onlyChargesForBonus.replace(" ", "");

            bonusCharge = Double.parseDouble(onlyChargesForBonus);
        } else {
            bonusCharge = Double.parseDouble(chargeText);
        }

        // For these four codes the parsed charge is shown as stored, only cut to two decimals:
        // 3.456 displays as "3.45 €/bono". Any other code multiplies by 1.21 before the same cut.
        if (factCodProvincia.equals("15") || factCodProvincia.equals("28")
                || factCodProvincia.equals("35") || factCodProvincia.equals("46")) {
            priceFormat.setRoundingMode(RoundingMode.DOWN);
            chargeText = priceFormat.format(bonusCharge);

            holder.bonusChargeCall.setText(chargeText.concat(" €/bono"));
        } else {
            double IVA = 1.21;
            bonusCharge = bonusCharge * IVA;
            priceFormat.setRoundingMode(RoundingMode.DOWN);
            chargeText = priceFormat.format(bonusCharge);

            holder.bonusChargeCall.setText(chargeText.concat(" €/bono"));
        }

        holder.bonusRateCall.setText(list.get(position).getData());

        // The listener receives this formatted amount without the " €/bono" suffix, that is, after
        // any 1.21 factor.
        final String charge = chargeText;

        // The previous bind's listener is removed before the row shows this bonus's state.
        holder.radioButtonCall.setOnCheckedChangeListener(null);
        holder.radioButtonCall.setChecked(list.get(position).getRadioButton());
        if (list.get(position).getRadioButton()) {
            // Rebinding a checked row re-records its position, so lastCheckedPos follows the model
            // flags as rows bind.
            lastCheckedPos = position;
        }
        holder.radioButtonCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RadioButton currentRb = (RadioButton) buttonView;
                if (currentRb.isChecked()) {
                    // The previous row is unchecked in the list and bound again, whichever view
                    // shows it now.
                    if (lastCheckedPos != -1) {
                        list.get(lastCheckedPos).setRadioButton(false);
                        notifyItemChanged(lastCheckedPos);
                    }

                    // position is the value captured at bind time, so the listener stays tied to
                    // the row bound here.
                    lastCheckedPos = position;
                }

                // The model flag mirrors the button's state whether it turned on or off, and the
                // callback below runs for either change.
                list.get(position).setRadioButton(currentRb.isChecked());

                bonusListener.changeBonusCallRate(list.get(position).getBonusCode(), list.get(position).getData(), charge);
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {


        RadioButton radioButtonCall;
        TextView bonusRateCall, bonusChargeCall;


        MyViewHolder(View itemView) {
            super(itemView);
            radioButtonCall = itemView.findViewById(R.id.bonusRadioCalll);
            bonusRateCall = itemView.findViewById(R.id.bonusRateCall);
            bonusChargeCall = itemView.findViewById(R.id.bonusChargeCall);

        }
    }

    /**
     * Callback passed to the constructor; it receives the bonus code, the data text and the
     * formatted charge of the row whose button changed.
     */
    public interface ChangeBonusCallRateListener {
        void changeBonusCallRate(String bonusCode, String data, String charge);
    }

}
