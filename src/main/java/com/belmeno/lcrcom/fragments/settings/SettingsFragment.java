package com.belmeno.lcrcom.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.MobileActivity;

/**
 * Holds one settings screen, chosen by the "typeExtras" argument: "buzon", "pinPuk" or "roaming".
 * Its own R.id.containerFrame is where the inner screens' FAQ arrow puts the FAQ.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        String type = getArguments().getString("typeExtras");
        Fragment fragment;
        String title;

        if ("pinPuk".equals(type)) {
            fragment = new SettingsInnerFragment();
            title = "PIN/PUK";
        } else if ("roaming".equals(type)) {
            fragment = new RoamingSettingsFragment();
            title = "ROAMING Y AJUSTES";
        } else {
            fragment = new VoiceMailBoxFragment();
            title = "BUZÓN DE VOZ Y DESVÍOS";
        }

        ((MobileActivity) getActivity()).changeInToolbarNew(title);
        getChildFragmentManager().beginTransaction().replace(R.id.containerFrame, fragment).commit();

        return view;
    }
}
