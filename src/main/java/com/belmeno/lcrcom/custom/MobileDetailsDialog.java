/*
 * Shows the details of one traffic record from a list in a dialog without a title. The fields are
 * the caller's phone number, destination, date, time, duration, operator, call type and, for
 * company code 1, the charge. The constructor stores the list and an index. onCreate reads the
 * record at that index, relabels the headings by traffic type and reformats the server's date and
 * time. It also reads the company code from shared preferences to decide whether the charge row is
 * shown.
 */
package com.belmeno.lcrcom.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.models.MobileDetailsCallsModel;
import com.belmeno.lcrcom.user.UserUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MobileDetailsDialog extends Dialog {

    /**
     * position must be a valid index into list when onCreate runs, because every field is read
     * through list.get(position).
     */
    private ArrayList<MobileDetailsCallsModel> list;
    private int position;
    private String phoneNumber;
    private Context context;
    private String TAG = MobileDetailsDialog.class.getSimpleName();


    public MobileDetailsDialog(Context context, ArrayList<MobileDetailsCallsModel> list, int position, String phnNo) {
        super(context);
        this.list = list;
        this.position = position;
        phoneNumber = phnNo;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobile_details_inner_layout);

        TextView phnNo = findViewById(R.id.phnNo);
        TextView desPhNo = findViewById(R.id.mobileDialogDesPhNo);
        TextView date = findViewById(R.id.mobileDialogDate);
        TextView hour = findViewById(R.id.mobileDialogHour);
        TextView duration = findViewById(R.id.mobileDialogDuration);
        TextView desType = findViewById(R.id.mobileDialogDesType);
        TextView callType = findViewById(R.id.mobileDialogCallType);
        TextView charges = findViewById(R.id.mobileDialogCharges);
        TextView typeOfTraffic=findViewById(R.id.typeOfTraffic);
        TextView mobileDetails=findViewById(R.id.mobileDetails);
        LinearLayout impLayout=findViewById(R.id.importeLayout);
        View importeDivider=findViewById(R.id.viewDetails);

        SharedPreferences sharedPreferences = context.getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        // "-1" is the fallback when no company code is saved; parseInt turns it into -1, so the
        // charge row stays hidden.
        String empresa = sharedPreferences.getString(UserUtil.USER_CODE_EMPRESA, "-1");
        phnNo.setText(phoneNumber);

        // "V", "D" and "S" select the voice, data or SMS headings. Any other code keeps the
        // layout's own text, and a null traffic type throws on equals.
        String trafficType=list.get(position).getTrafficType();
        if(trafficType.equals("V")){
             typeOfTraffic.setText("TIPO DE LLAMADA");
             mobileDetails.setText("Detalle de llamada");
        }
        else if(trafficType.equals("D")){
            typeOfTraffic.setText("TIPO DE DATOS");
            mobileDetails.setText("Detalle de datos");
        }
        else if(trafficType.equals("S")){
            typeOfTraffic.setText("TIPO DE SMS");
            mobileDetails.setText("Detalle de sms");
        }




        // Server dates arrive as eight digits, year then month then day, and are shown as
        // day/month/year. If parsing fails, dateStr stays empty, so the date field is left blank.
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String dateStr = "";

        try {
            dateStr = displayDateFormat.format(serverDateFormat.parse(list.get(position).getStartTrafficDate()));
        } catch (ParseException e) {
            PrintException.printException(e);
        }


        // Times arrive with seconds and are shown as hours and minutes, so 14:05:37 becomes 14:05.
        // If parsing fails, the hour field keeps the layout's text.
        SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        SimpleDateFormat displayTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        try {
            hour.setText(displayTimeFormat.format(serverTimeFormat.parse(list.get(position).getStartTrafficTime())));
        } catch (ParseException e) {
            PrintException.printException(e);
        }

        desPhNo.setText(list.get(position).getDestPhoneNo());
        date.setText(dateStr);
        duration.setText(list.get(position).getTrafficUnit());
        desType.setText(list.get(position).getOperatorCompany());
        callType.setText(list.get(position).getCallType());

        // parseInt throws NumberFormatException if the saved value is not an integer. Only company
        // code 1 shows the charge, with the euro sign appended; for other codes both the row and
        // its divider are set to GONE so no empty gap remains.
        if (Integer.parseInt(empresa) == 1) {
            impLayout.setVisibility(View.VISIBLE);
            importeDivider.setVisibility(View.VISIBLE);
            charges.setText(list.get(position).getChargesCurrentTraffic().concat("\u20ac"));
        } else {
            impLayout.setVisibility(View.GONE);
            importeDivider.setVisibility(View.GONE);
        }
        ImageView cancelBtn = findViewById(R.id.cancel_icon);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobileDetailsDialog.this.dismiss();
            }
        });
    }
}
