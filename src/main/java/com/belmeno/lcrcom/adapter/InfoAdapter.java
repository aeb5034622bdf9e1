/*
 * Shows a list of plain strings, one per row, each in the infoAllTraffic text view of the layout
 * resource passed to the constructor.
 */
package com.belmeno.lcrcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.R;

import java.util.ArrayList;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.MyViewHolder> {
    private ArrayList<String> list;
    private int resource;
    private Context context;


    /**
     * The list is held by reference, so changes to it appear only after the caller notifies the
     * adapter.
     */
    public InfoAdapter(Context context, int resource, ArrayList<String> list) {
        this.resource = resource;
        this.list = list;
        this.context = context;
    }

    @Override
    public InfoAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);

        return new InfoAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InfoAdapter.MyViewHolder holder, final int position) {

        holder.infoAllTraffic.setText(list.get(position));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView infoAllTraffic;

        MyViewHolder(View itemView) {
            super(itemView);
            infoAllTraffic = itemView.findViewById(R.id.infoAllTraffic);

        }
    }

}
