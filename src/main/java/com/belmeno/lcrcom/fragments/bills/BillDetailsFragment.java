/*
 * Shows a bill's PDF, taking a local file path from the fragment arguments under INTENT_FILE_NAME
 * and rendering it with PDFView. A blank path leaves the viewer empty.
 */
package com.belmeno.lcrcom.fragments.bills;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belmeno.lcrcom.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * To show PDF for selected Bill
 */
public class BillDetailsFragment extends Fragment {

    /**
     * Argument key whose value is the path of the PDF file to open.
     */
    public static final String INTENT_FILE_NAME = "fileName";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View billDetailsFragment = inflater.inflate(R.layout.bill_details_fragment, container, false);
        PDFView pdfView = billDetailsFragment.findViewById(R.id.pdfView);

        // getArguments() must be non-null, so creating the fragment without an arguments bundle
        // throws NullPointerException here.
        String fileName = getArguments().getString(INTENT_FILE_NAME);
        // TextUtils.isEmpty covers both a missing (null) and an empty path.
        if (!TextUtils.isEmpty(fileName)) {
            pdfView.fromFile(new File(fileName)).load();
        }

        return billDetailsFragment;
    }
}
