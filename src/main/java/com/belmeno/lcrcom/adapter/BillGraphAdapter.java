/*
 * Binds each BillGraphModel to a row with the month name and that month's charge in euros. Taps on
 * the row's PDF icon go to OnClickDownloadSee with the row's position.
 */
package com.belmeno.lcrcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.models.BillGraphModel;

import java.text.DecimalFormat;
import java.util.List;

public class BillGraphAdapter extends RecyclerView.Adapter<BillGraphAdapter.MyViewHolder> {
    private int resource;
    private List<BillGraphModel> list;
    private Context context;
    private OnClickDownloadSee onClick;

    /**
     * The list is held, not copied, so changes the caller makes show after a notify call.
     */
    public BillGraphAdapter(Context context, int resource, List<BillGraphModel> list, OnClickDownloadSee onClick) {
        this.resource = resource;
        this.list = list;
        this.context = context;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public BillGraphAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new BillGraphAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        DecimalFormat df = new DecimalFormat("##.##");

        // getMonthCharge must parse as a double. "##.##" keeps at most two decimals with
        // DecimalFormat's default half-even rounding and drops trailing zeros, then any "."
        // becomes ",", so 45.678 shows "45,68 €" and 30.50 shows "30,5 €".
        String monthText = df.format(Double.parseDouble(list.get(position).getMonthCharge()));
        holder.monthChargeBill.setText(monthText.replace(".",",").concat(" \u20ac"));
        holder.monthNameBill.setText(list.get(position).getMonth());

        holder.seePdfImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time as the index into list.
                onClick.onClickSee(position);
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
        TextView monthNameBill,monthChargeBill;
        ImageView seePdfImage;

        MyViewHolder(View itemView) {
            super(itemView);
            monthNameBill = itemView.findViewById(R.id.monthNameBill);
            monthChargeBill = itemView.findViewById(R.id.monthChargeBill);
            seePdfImage = itemView.findViewById(R.id.seePdfImage);
        }
    }

    public interface OnClickDownloadSee{
        void onClickSee(int adapPos);
    }
}
