/*
 * Shows the failure screen after an attempt to contract a rate. It retitles the toolbar and, when
 * the arguments carry a non-empty "error" code, replaces the layout's default message with the
 * description PrintErrorCustom returns for that code. One shared click listener opens the
 * contracting-conditions PDF or goes to RatesViewPagerActivity on its current-rate page.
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
import com.belmeno.lcrcom.custom.PrintErrorCustom;

public class ErrorContratarFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.error_contratar, container, false);

        ((MobileActivity) getActivity()).changeInToolbarNew("LCRCOM");
        final TextView errorRate = view.findViewById(R.id.consumptionErrorRate);
        final Button errorGestionarBtn = view.findViewById(R.id.gestionarTarifaError);
        final TextView errorTextView = view.findViewById(R.id.errorText);

        if(getArguments()!=null) {
            String errorCode = getArguments().getString("error");
            // An empty code leaves the layout's default error text in place.
            if (!errorCode.equals(""))
                errorTextView.setText(PrintErrorCustom.getErrorDescription(errorCode));
        }
        View.OnClickListener errorListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only errorRate and errorGestionarBtn are registered with this listener, so one
                // of the two branches always sets intent before startActivity runs.
                Intent intent = null;
                if (v == errorRate) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.mobile-operator.example/_/files/Condiciones_generales_contratacion_OPERADOR.pdf"));
                } else if (v == errorGestionarBtn) {
                    intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                    intent.putExtra("childExtras", "currentTarifa");
                }
                startActivity(intent);
            }

        };

        errorRate.setOnClickListener(errorListener);
        errorGestionarBtn.setOnClickListener(errorListener);

        return view;
    }
}
