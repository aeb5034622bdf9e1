/*
 * Binds the user's current bonuses for display only: each row shows the units, a per-bonus charge,
 * a type label with a matching icon, and a remote image. The charge follows the same path as the
 * voice bonus list: strip an optional "€/bono" suffix, parse, multiply by 1.21 unless
 * factCodProvincia is one of four codes, and truncate to two decimals. setFactCodProvincia must
 * run before the first bind.
 */
package com.belmeno.lcrcom.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.models.CurrentBonusRateModel;
import com.squareup.picasso.Picasso;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CurrentBonusRatesAdapter extends RecyclerView.Adapter<CurrentBonusRatesAdapter.MyViewHolder> {
    /**
     * TAG labels the log lines that CustomLog.d writes during bind.
     */
    private String TAG = CurrentBonusRatesAdapter.class.getSimpleName();
    private ArrayList<CurrentBonusRateModel> list;
    private int resource;
    private Context context;

    /**
     * Read with equals on every bind, so a null value makes the first row fail.
     */
    String factCodProvincia;

    public void setFactCodProvincia(String factCodProvincia) {
        this.factCodProvincia = factCodProvincia;
    }

    public CurrentBonusRatesAdapter(Context context, int resource, ArrayList<CurrentBonusRateModel> list) {
        this.resource = resource;
        this.list = list;
        this.context = context;
    }

    @Override
    public CurrentBonusRatesAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);

        return new CurrentBonusRatesAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CurrentBonusRatesAdapter.MyViewHolder holder, final int position) {

        String chargeText = list.get(position).getCharges();
        double bonusCharge = 0.0;

        // Only the suffix and spaces are removed; any other text left in the charge makes
        // Double.parseDouble throw NumberFormatException.
        if (chargeText.contains("€/bono")) {
            chargeText = chargeText.replace("€/bono", "");
            chargeText = chargeText.replace(" ","");

            bonusCharge = Double.parseDouble(chargeText);
        } else {

            bonusCharge = Double.parseDouble(chargeText);
        }

        // These four codes show the parsed charge unchanged, cut to two decimals: "3.456 €/bono"
        // displays as "3.45 €/bono", with a comma under locales that use one. Other codes multiply
        // by 1.21 before the cut.
        if (factCodProvincia.equals("15") || factCodProvincia.equals("28")
                || factCodProvincia.equals("35") || factCodProvincia.equals("46")) {
            DecimalFormat priceFormat = new DecimalFormat("##.##");
            priceFormat.setRoundingMode(RoundingMode.DOWN);
            chargeText = priceFormat.format(bonusCharge);

            holder.chargesBonus.setText(chargeText.concat(" €/bono"));
        } else {
            double IVA = 1.21;
            DecimalFormat priceFormat = new DecimalFormat("##.##");
            bonusCharge = bonusCharge * IVA;

            priceFormat.setRoundingMode(RoundingMode.DOWN);
            chargeText = priceFormat.format(bonusCharge);

            holder.chargesBonus.setText(chargeText.concat(" €/bono"));
        }


        // Three unit types are mapped; any other value leaves the label and icon that the recycled
        // view last showed, and a null unit type makes the switch throw.
        String unitType = list.get(position).getUnitType();

        // The units string is shown as given, with no conversion from seconds or bytes.
        holder.currentDataBonus.setText(list.get(position).getUnits());

        switch (unitType) {
            case "Segundos":
                holder.currentBonusType.setText("Minutos");
                holder.currentBonusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mobile_clock_icon));
                break;
            case "Bytes":
                holder.currentBonusType.setText("Datos");
                holder.currentBonusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mobile_at_icon));
                break;
            // SMS rows reuse the clock icon that the minutes rows use.
            case "SMS":
                holder.currentBonusType.setText("Sms");
                holder.currentBonusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mobile_clock_icon));
                break;
        }

        // Patterns.WEB_URL.matcher needs a non-null string, so the model must not return null
        // here.
        String bonusImageUrl = list.get(position).getBonusImageLink();

        CustomLog.d(TAG, "bonusImageUrl " + bonusImageUrl);

        // Only strings matching WEB_URL are loaded; otherwise a null path cancels the request the
        // row's previous bonus started and shows the placeholder.
        boolean validImageUrl = Patterns.WEB_URL.matcher(bonusImageUrl).matches();

        if (validImageUrl) {
            Picasso.get().load(bonusImageUrl).placeholder(R.drawable.placeholder_rates).into(holder.bonusCodeImage);
        } else {
            Picasso.get().load((String) null).placeholder(R.drawable.placeholder_rates).into(holder.bonusCodeImage);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the five views, looked up once per inflated row, so that binds avoid findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {


        TextView currentDataBonus, chargesBonus, currentBonusType;
        ImageView currentBonusImage, bonusCodeImage;


        MyViewHolder(View itemView) {
            super(itemView);
            currentDataBonus = itemView.findViewById(R.id.currentDataBonus);
            chargesBonus = itemView.findViewById(R.id.chargesBonus);
            currentBonusType = itemView.findViewById(R.id.currentBonusType);
            currentBonusImage = itemView.findViewById(R.id.currentBonusImage);
            bonusCodeImage = itemView.findViewById(R.id.bonusCodeImage);
        }
    }

}
