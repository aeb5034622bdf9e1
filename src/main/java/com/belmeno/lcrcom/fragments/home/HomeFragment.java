/*
 * Inflates the home layout and routes both buttons to one click handler. On a tap, that handler
 * starts MobileActivity with a FRAGMENT_EXTRAS value naming the screen to show: "consumo" for
 * consumption or "bills" for bills.
 */
package com.belmeno.lcrcom.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.MobileActivity;

/**
 * Home screen after sign-in: opens the month consumption and the bills screens.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept as fields so onClick can tell which button fired by comparing view identity.
     */
    private Button homeConsumo, homeBills;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        homeConsumo = view.findViewById(R.id.homeConsumo);
        homeBills = view.findViewById(R.id.homeBills);

        homeConsumo.setOnClickListener(this);
        homeBills.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Any other view reaching this listener still starts MobileActivity, only without
        // FRAGMENT_EXTRAS.
        Intent intent = new Intent(getActivity(), MobileActivity.class);
        if (v == homeConsumo) {
            intent.putExtra(MobileActivity.FRAGMENT_EXTRAS, "consumo");
        } else if (v == homeBills) {
            intent.putExtra(MobileActivity.FRAGMENT_EXTRAS, "bills");
        }
        startActivity(intent);
    }
}
