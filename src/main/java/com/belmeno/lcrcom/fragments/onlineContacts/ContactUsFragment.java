/*
 * Builds the contact screen inside MobileActivity: it inflates the layout, retitles the toolbar
 * and reads the stored company code from shared preferences once, when the view is created. One
 * onClick handles all three clickable views. The condition text opens a web page, and the
 * next-screen image swaps DescargaFragment into the activity's container. The rates button opens
 * RatesViewPagerActivity only when the stored code is 1.
 */
package com.belmeno.lcrcom.fragments.onlineContacts;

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
import com.belmeno.lcrcom.fragments.descarga.DescargaFragment;
import com.belmeno.lcrcom.user.UserUtil;

public class ContactUsFragment extends Fragment implements View.OnClickListener {

    /**
     * These fields are set in onCreateView and read later by onClick, which tells the clicked view
     * apart by comparing object identity against each field.
     */
    private Button contactUsRatesButton;
    private ImageView nextScreenContact;
    private String codeEmpresa;
    private TextView conditionContactUs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.contact_us_fragment, container, false);

        ((MobileActivity)getActivity()).changeInToolbarNew("Contacto");

        conditionContactUs = myView.findViewById(R.id.conditionContactUs);
        contactUsRatesButton = myView.findViewById(R.id.contactUsRatesButton);
        nextScreenContact = myView.findViewById(R.id.nextScreenContact);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
        // A user with no stored code gets "-1", which parses to -1 and therefore always takes the
        // limited-access branch in onClick.
        codeEmpresa = sharedPreferences.getString(UserUtil.USER_CODE_EMPRESA,"-1");

        conditionContactUs.setOnClickListener(this);
        nextScreenContact.setOnClickListener(this);
        contactUsRatesButton.setOnClickListener(this);

        return myView;
    }

    @Override
    public void onClick(View clickedView) {
        Intent intent = null;
        if (clickedView == conditionContactUs){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.mobile-operator.example/caracteristicas-producto"));
            startActivity(intent);
        }else if(clickedView == nextScreenContact){
            DescargaFragment fragment = new DescargaFragment();
            String tag = DescargaFragment.class.getSimpleName();

            // The fragment replaces whatever fills containerFrame, and the transaction is recorded
            // under the class name, so Back pops the user back to this contact screen.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.containerFrame, fragment )
                    .addToBackStack(tag)
                    .commit();
        }else if(clickedView == contactUsRatesButton){
            // Only a stored code of exactly 1 opens the rates pager. For example "1" opens it,
            // while "2" or the default "-1" shows a short limited-access toast.
            if(Integer.parseInt(codeEmpresa)==1){
                intent = new Intent(getActivity(), RatesViewPagerActivity.class);
                intent.putExtra("childExtras","currentTarifa");
                startActivity(intent);
            }else{
                CustomLog.makeShortToast(getActivity(), "Tienes acceso limitado");
            }

        }

    }
}
