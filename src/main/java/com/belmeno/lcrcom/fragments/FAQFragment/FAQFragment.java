/*
 * Shows the frequently asked questions. It inflates the layout, sets the host activity's toolbar
 * title, and loads a bundled HTML page into a WebView with JavaScript turned on.
 */
package com.belmeno.lcrcom.fragments.FAQFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.activities.MobileActivity;

/**
 * Fragment to show FAQ
 */
public class FAQFragment extends Fragment {

    /**
     * Casts the host to MobileActivity, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View faqFragmentView = inflater.inflate(R.layout.faq_fragment, container, false);
        ((MobileActivity) getActivity()).changeInToolbarNew("Preguntas Frecuentes");

        //show FAQ html page
        WebView faqContentWebview = faqFragmentView.findViewById(R.id.faqContentWebview);
        faqContentWebview.getSettings().setJavaScriptEnabled(true);
        faqContentWebview.loadUrl("file:///android_asset/faqcontent.html");

        return faqFragmentView;
    }
}
