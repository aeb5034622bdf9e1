/*
 * Inflates a two-button layout inside MobileActivity, sets that activity's toolbar title and
 * embeds MobileTrafficAllFragment in its own container. Clicks on both buttons come back to this
 * fragment's onClick, where the second button starts MobileTrafficDetailsActivity with a position
 * extra of 0.
 */
package com.belmeno.lcrcom.fragments.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.MobileActivity;
import com.belmeno.lcrcom.activities.MobileTrafficDetailsActivity;

public class MobileTrafficTwo extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read by onClick to tell which button raised the click.
     */
    private Button tabButton1, tabButton2;

    public MobileTrafficTwo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to container.
        View rootView = inflater.inflate(R.layout.mobile_traffic_button_layout, container, false);

        tabButton1 = rootView.findViewById(R.id.tabButton1);
        tabButton2 = rootView.findViewById(R.id.tabButton2);

        ((MobileActivity) getActivity()).changeInToolbarOld("ON M\u00d3VIL");

        MobileTrafficAllFragment mobileFragment = new MobileTrafficAllFragment();
        // The class's simple name serves as the tag, so the child manager can look the embedded
        // fragment up by it.
        String fragmentTag = MobileTrafficAllFragment.class.getSimpleName();
        // The container is in this fragment's own view, so its content belongs to this fragment's
        // child manager and not to the activity's back stack. Each view recreation only replaces it.
        FragmentTransaction fTransaction = getChildFragmentManager().beginTransaction();
        fTransaction.replace(R.id.consumptionContainer, mobileFragment, fragmentTag).commit();

        tabButton1.setOnClickListener(this);
        tabButton2.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Compared by reference against the stored buttons, since only these two register this
        // listener.
        if (v == tabButton1) {

        } else if (v == tabButton2) {
            Intent intent = new Intent(getActivity(), MobileTrafficDetailsActivity.class);
            intent.putExtra(MobileTrafficDetailsActivity.EXTRAS_POSITION, 0);
            startActivity(intent);
        }
    }
}
