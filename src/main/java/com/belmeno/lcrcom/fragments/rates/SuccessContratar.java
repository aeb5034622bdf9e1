/*
 * Shows the success screen after a rate is contracted and retitles the toolbar. Its two clickable
 * views share one listener. The conditions text opens the contracting-conditions PDF through a
 * view intent, and the manage button opens RatesViewPagerActivity on its current-rate page.
 */
package com.belmeno.lcrcom.fragments.rates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.activities.RatesViewPagerActivity;

public class SuccessContratar extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.success_contratar_layout, container, false);

        final TextView contratar = view.findViewById(R.id.consumptionSuccessRate);
        final Button gestionarBtn = view.findViewById(R.id.gestionarTarifaSuccess);

        View.OnClickListener successListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached only to contratar and gestionarBtn, so one branch
                // always creates the intent before startActivity.
                Intent intent = null;
                if (v == contratar) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.mobile-operator.example/_/files/Condiciones_generales_contratacion_OPERADOR.pdf"));
                } else if (v == gestionarBtn) {
                    intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                    // The "childExtras" value "currentTarifa" is the same extra the error and
                    // contact screens pass, so all of them open the pager on the same page.
                    intent.putExtra("childExtras", "currentTarifa");
                }
                startActivity(intent);
            }

        };
        contratar.setOnClickListener(successListener);
        gestionarBtn.setOnClickListener(successListener);

        ((MobileActivity) getActivity()).changeInToolbarNew("LCRCOM");
        return view;
    }
}
