/*
 * Lists SIM card codes, one row per SettingsSimPinPukModel, copying its card number, PIN1, PUK1,
 * PIN2 and PUK2 strings into five text views. The rows have no interaction attached.
 */
package com.belmeno.lcrcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.models.SettingsSimPinPukModel;

import java.util.ArrayList;

public class SettingsSimPinPukAdapter extends RecyclerView.Adapter<SettingsSimPinPukAdapter.MyViewHolder> {
    /**
     * Held by reference; edits to it appear only after the caller notifies the adapter.
     */
    private ArrayList<SettingsSimPinPukModel>list;
    private int resource;
    private Context context;


    public SettingsSimPinPukAdapter(Context context, int resource, ArrayList<SettingsSimPinPukModel> list) {
        this.resource = resource;
        this.list = list;
        this.context = context;
    }

    @Override
    public SettingsSimPinPukAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);

        return new SettingsSimPinPukAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SettingsSimPinPukAdapter.MyViewHolder holder, final int position) {

        // Each getter's string goes straight to setText with no formatting, so an empty value
        // leaves a blank field.
        holder.simCardNoTextView.setText(list.get(position).getSimCardNo());
        holder.pin1TextView.setText(list.get(position).getPin1());
        holder.puk1TextView.setText(list.get(position).getPuk1());
        holder.pin2TextView.setText(list.get(position).getPin2());
        holder.puk2TextView.setText(list.get(position).getPuk2());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the five text views once, when a row is inflated; the ids must exist in the layout
     * passed as resource, or the fields stay null and binding fails.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {


        TextView simCardNoTextView, pin1TextView, puk1TextView, pin2TextView, puk2TextView;


        MyViewHolder(View itemView) {
            super(itemView);
            simCardNoTextView = itemView.findViewById(R.id.simCardNo);
            pin1TextView = itemView.findViewById(R.id.pin1);
            puk1TextView = itemView.findViewById(R.id.puk1);
            pin2TextView = itemView.findViewById(R.id.pin2);
            puk2TextView = itemView.findViewById(R.id.puk2);

        }
    }


}
