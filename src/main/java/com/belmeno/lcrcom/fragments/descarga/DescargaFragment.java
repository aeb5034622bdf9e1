/*
 * Shows a downloads screen where each image or text opens a fixed web document in an outside
 * viewer, and a button opens the rates screen only for users whose stored company code is 1.
 * onCreateView inflates the layout and sets the host toolbar title. It then keeps the views in
 * fields, reads the company code from shared preferences and registers the fragment itself as the
 * click listener of all seven views. onClick then matches the clicked view by reference against
 * those fields. The host activity must be a MobileActivity, or the cast in onCreateView throws.
 */
package com.belmeno.lcrcom.fragments.descarga;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.activities.RatesViewPagerActivity;
import com.belmeno.lcrcom.custom.CustomLog;
import com.belmeno.lcrcom.user.UserUtil;

public class DescargaFragment extends Fragment implements View.OnClickListener {

    private ImageView downloadManuals;
    private ImageView downloadApn;
    private ImageView downloadManualIos;
    private ImageView downloadApplications;
    private ImageView downloadConfig;
    private TextView downloadConditions;
    private Button buttonRatesdownload;
    /**
     * Kept as the raw stored string and parsed to an int only when the rates button is clicked.
     */
    private String codeEmpresa;

    public DescargaFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.descarga_fragment, container, false);

        ((MobileActivity) getActivity()).changeInToolbarNew("Descarga");
        downloadManuals = view.findViewById(R.id.downloadManuals);
        downloadApn = view.findViewById(R.id.downloadApn);
        downloadManualIos = view.findViewById(R.id.downloadManualIos);
        downloadApplications = view.findViewById(R.id.downloadApplications);
        downloadConfig = view.findViewById(R.id.downloadConfig);
        downloadConditions = view.findViewById(R.id.downloadConditions);
        buttonRatesdownload = view.findViewById(R.id.buttonRatesdownload);
        // The company code is read each time the view is created.
        // "-1" is the value used when no code is stored.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        codeEmpresa = sharedPreferences.getString(UserUtil.USER_CODE_EMPRESA,"-1");


        // One listener serves every view, and onClick dispatches by reference equality, so a view
        // added here needs its own branch in onClick or its clicks do nothing.
        downloadManuals.setOnClickListener(this);
        downloadApn.setOnClickListener(this);
        downloadManualIos.setOnClickListener(this);
        downloadApplications.setOnClickListener(this);
        downloadConfig.setOnClickListener(this);
        buttonRatesdownload.setOnClickListener(this);
        downloadConditions.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Built before the branch test and given data only in the matching branch; the conditions
        // and rates branches do not use it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        if(view == downloadManuals){
            browserIntent.setData(Uri.parse("https://cdn.mobile-operator.example/web_content/manuales/manual_configuracion_apn_android.pdf"));
            // FLAG_ACTIVITY_NO_HISTORY keeps the opened viewer out of the back stack once the user
            // leaves it; setFlags replaces any flags already on the intent.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(browserIntent);
        }else if(view ==  downloadApn){

            browserIntent.setData(Uri.parse("https://cdn.mobile-operator.example/web_content/manuales/manual_configuracion_apn_iphone.pdf"));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(browserIntent);
        }else if(view ==  downloadManualIos){

            // Despite the field name, this view opens the roaming zones and rates PDF.
            browserIntent.setData(Uri.parse("https://cdn.mobile-operator.example/web_content/images/tarifas/zonas_y_tarifas_roaming.pdf"));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(browserIntent);
        }else if(view ==  downloadApplications){

            browserIntent.setData(Uri.parse("https://cdn.mobile-operator.example/web_content/images/tarifas/tarifas_internacionales_movil_particulares.pdf"));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(browserIntent);
        }else if(view ==  downloadConfig){

            // Opens a .mobileconfig profile file rather than a PDF, through the same ACTION_VIEW
            // path.
            browserIntent.setData(Uri.parse("https://www.mobile-operator.example/apn/LCRinternet_apple9.mobileconfig"));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(browserIntent);
        }else if(view ==  downloadConditions){

            // Uses its own intent with the same action and flag as the other branches.
            Intent conditionsIntent = new Intent(Intent.ACTION_VIEW);
            conditionsIntent.setData(Uri.parse("https://www.mobile-operator.example/caracteristicas-producto"));
            conditionsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(conditionsIntent);
        }else if(view == buttonRatesdownload){
          // With the "-1" default, a user with no stored code parses to -1 and gets the
          // limited-access toast; only a stored "1" opens the rates pager.
          if((Integer.parseInt(codeEmpresa))==1){
              Intent intent = new Intent(getActivity(), RatesViewPagerActivity.class);
              // Passes the extra key childExtras with the value currentTarifa to
              // RatesViewPagerActivity.
              intent.putExtra("childExtras","currentTarifa");
              startActivity(intent);
          }else {
              CustomLog.makeShortToast(getActivity(),"Tienes acceso limitado");
          }
        }
    }
}
