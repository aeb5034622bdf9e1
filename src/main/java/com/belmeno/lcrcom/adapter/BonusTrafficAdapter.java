/*
 * Shows bonus usage rows. Each BonusTrafficModel becomes either a usage row with consumed, total,
 * type and remaining text plus a progress bar, or a single info message shown in place of the
 * usage layout when its info flag is set. Every bind sets the visibility of both views, so a
 * reused row never keeps the layout of the item it showed before.
 */
package com.belmeno.lcrcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.models.BonusTrafficModel;

import java.util.ArrayList;

public class BonusTrafficAdapter extends RecyclerView.Adapter<BonusTrafficAdapter.MyViewHolder> {

    private String TAG =BonusTrafficAdapter.class.getSimpleName();
    private int resource;
    private ArrayList<BonusTrafficModel> list;
    private Context context;

    /**
     * The list is held, not copied; the adapter only reads it.
     */
    public BonusTrafficAdapter(Context context, int resource, ArrayList<BonusTrafficModel> list) {
        this.resource = resource;
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // A false info flag means the model carries usage figures.
        if(!list.get(position).getFlagInfo()){
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.info.setVisibility(View.GONE);
            holder.teQuedanBonus.setText(list.get(position).getConsumed());
            holder.deBonus.setText(list.get(position).getTotal());
            holder.typeBonus.setText(list.get(position).getTrafficType());
            // getProgress must parse as a double; intValue drops the fraction, so "67.9" sets the
            // bar to 67.
            Double progress = Double.parseDouble(list.get(position).getProgress());
            holder.progressBar.setProgress(progress.intValue());
            holder.bonusRemaining.setText(list.get(position).getRemaining());
        }else {
            // Info rows show only this text; the usage views keep whatever they held but stay
            // hidden.
            holder.info.setText(list.get(position).getInfo());
            holder.linearLayout.setVisibility(View.GONE);
            holder.info.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated layout for reuse on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView teQuedanBonus,deBonus,typeBonus,bonusRemaining,info;
        ProgressBar progressBar;
        LinearLayout linearLayout;

        MyViewHolder(View itemView) {
            super(itemView);
            teQuedanBonus = itemView.findViewById(R.id.teQuedanBonus);
            deBonus = itemView.findViewById(R.id.deBonus);
            typeBonus = itemView.findViewById(R.id.typeBonusText);
            progressBar = itemView.findViewById(R.id.progressBarBonusCall);
            info = itemView.findViewById(R.id.infoBonus);
            linearLayout = itemView.findViewById(R.id.callConsBonusLayout);
            bonusRemaining = itemView.findViewById(R.id.bonusRemaining);
        }
    }
}
