/*
 * Binds mobile traffic detail rows: destination number, start date and time, and traffic unit,
 * plus an info icon that reports the row position to the OnClickImageInfo callback. Each bind
 * reformats the stored start date and reads the company code from shared preferences. The charges
 * view ends up hidden on every path.
 */
package com.belmeno.lcrcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.models.MobileDetailsCallsModel;
import com.belmeno.lcrcom.user.UserUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MobileTrafficDetailsAdapter extends RecyclerView.Adapter<MobileTrafficDetailsAdapter.MyViewHolder> {
    private String TAG = MobileTrafficDetailsAdapter.class.getSimpleName();
    private ArrayList<MobileDetailsCallsModel> list;
    private int resource;
    private Context context;
    private OnClickImageInfo onClickImageInfo;

    public MobileTrafficDetailsAdapter(Context context, int resource, ArrayList<MobileDetailsCallsModel> list,
                                       OnClickImageInfo onClickImageInfo) {
        this.resource = resource;
        this.list = list;
        this.context = context;
        this.onClickImageInfo = onClickImageInfo;
    }

    @Override
    public MobileTrafficDetailsAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);

        return new MobileTrafficDetailsAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MobileTrafficDetailsAdapter.MyViewHolder holder, final int position) {

        String oldStartDate = list.get(position).getStartTrafficDate();
        // Both formats are built on each bind; the stored date must be in yyyyMMdd form, and it is
        // shown as dd/MM/yyyy.
        SimpleDateFormat oldSDF = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat newSDF = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        String startDate = "";

        // On ParseException the exception goes to PrintException and startDate stays empty, so the
        // row shows only the spaces and the time.
        try {
            startDate = newSDF.format(oldSDF.parse(oldStartDate));
        } catch (ParseException e) {
            PrintException.printException(e);
        }

        holder.destinationPhnNo.setText(list.get(position).getDestPhoneNo());
        holder.dateTime.setText(startDate + "   " + list.get(position).getStartTrafficTime());


        // The stored company code defaults to "-1" when missing; a stored value that is not an
        // integer makes parseInt throw NumberFormatException during bind.
        int userCodEmpresa = Integer.parseInt(context
                .getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE)
                .getString(UserUtil.USER_CODE_EMPRESA, "-1"));


        // Only code 1 fills the charges text with a "€" suffix, but both branches leave the view
        // GONE.
        if (userCodEmpresa == 1) {
            holder.charges.setText(list.get(position).getChargesCurrentTraffic().concat("€"));
            holder.charges.setVisibility(View.GONE);
        } else {
            holder.charges.setVisibility(View.GONE);
        }

        holder.operatorName.setText(list.get(position).getTrafficUnit());

        // A new listener replaces the old one on each bind and sends the bind-time position, so a
        // recycled row reports the position it was last bound to.
        holder.infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickImageInfo.onClickInfo(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Implemented by the caller passed to the constructor; it receives the adapter position of the
     * tapped info icon.
     */
    public interface OnClickImageInfo {
        void onClickInfo(int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {


        TextView destinationPhnNo, charges, dateTime, operatorName;
        ImageView infoImage;


        MyViewHolder(View itemView) {
            super(itemView);
            destinationPhnNo = itemView.findViewById(R.id.destinationPhnNo);
            charges = itemView.findViewById(R.id.charges);
            dateTime = itemView.findViewById(R.id.dateTime);
            operatorName = itemView.findViewById(R.id.operatorName);
            infoImage = itemView.findViewById(R.id.infoImage);
        }
    }


}
