/*
 * Shows one screen picked by the launching intent. onCreate reads a name from the FRAGMENT_EXTRAS
 * extra, and callFragment maps that name either to a fragment placed in the container frame or,
 * for consumption details, to a separate tabbed activity. Values under CHILD_FRAGMENT_EXTRAS and
 * FRAGMENT_ERROR are passed on as fragment arguments or as a tab index. The system back button and
 * the toolbar arrow both go through handleBack, which either pops the fragment back stack or
 * closes the activity. Hosted fragments can call the two public toolbar methods to switch between
 * two colour schemes.
 */
package com.belmeno.lcrcom.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.custom.PrintException;
import com.belmeno.lcrcom.fragments.FAQFragment.FAQFragment;
import com.belmeno.lcrcom.fragments.bills.BillDetailsFragment;
import com.belmeno.lcrcom.fragments.bills.BillsGraphFragment2;
import com.belmeno.lcrcom.fragments.descarga.DescargaFragment;
import com.belmeno.lcrcom.fragments.mobile.MobileTrafficTwo;
import com.belmeno.lcrcom.fragments.onlineContacts.ContactUsFragment;
import com.belmeno.lcrcom.fragments.rates.CurrentRatesFragment;
import com.belmeno.lcrcom.fragments.rates.ErrorContratarFragment;
import com.belmeno.lcrcom.fragments.rates.SuccessContratar;
import com.belmeno.lcrcom.fragments.settings.SettingsFragment;
import com.belmeno.lcrcom.fragments.userProfile.UserProfileFragment;

public class MobileActivity extends AppCompatActivity {

    private String TAG = MobileActivity.class.getSimpleName();
    /**
     * Intent extra keys read by onCreate and callFragment; the code that launches this activity
     * has to use these same constants.
     */
    public static final String FRAGMENT_EXTRAS = "fragmentExtras";
    public static final String CHILD_FRAGMENT_EXTRAS = "childExtras";
    public static final String FRAGMENT_ERROR = "fragmentError";


    private ImageView navToolbarImage;
    private ImageView toolbarLogo;
    private TextView toolbarTitle;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_1);

        toolbar = findViewById(R.id.toolbar);
        // Removes the built-in toolbar logo before the toolbar becomes the action bar, because the
        // logo, title and back arrow are shown through the separate views found below.
        toolbar.setLogo(null);
        setSupportActionBar(toolbar);

        navToolbarImage = findViewById(R.id.navToolbarImage);
        toolbarLogo = findViewById(R.id.toolbarLogo);
        toolbarTitle = findViewById(R.id.toolbarTitle);


        // The custom arrow uses the same back logic as the system back button, so both behave the
        // same way.
        navToolbarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });


        //called the fragment based on the string passed through the intent
        String fragmentName = this.getIntent().getExtras().getString(FRAGMENT_EXTRAS);
        String error = this.getIntent().getExtras().getString(FRAGMENT_ERROR);

        if(fragmentName != null) {

            // A missing error extra becomes an empty string, so the errorRate fragment always gets
            // a non-null error argument.
            if(error != null) {
                callFragment(fragmentName, error);
            }else {
                callFragment(fragmentName, "");
            }

        }


    }


    // Replace the fragment
    protected void replaceFragment(Fragment fragment, String tag){

        try{

            // Each replacement is pushed onto the back stack under the fragment's class name, so
            // the first fragment shown already counts as one back stack entry; handleBack relies
            // on this count.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.containerFrame, fragment)
                    .addToBackStack(tag)
                    .commit();


        }catch (Exception e) {
            // A failed transaction is only logged, and the screen keeps whatever it showed before.
            PrintException.printException(e);
        }

    }


    // To call the fragment based on the string passed
    private void callFragment(String fragmentName, String error) {

        // A name that matches no case does nothing, so no fragment is added to the container
        // frame.
        switch (fragmentName) {

            case "consumo":
                Fragment fragment = new MobileTrafficTwo();
                String className = MobileTrafficTwo.class.getSimpleName();
                Bundle args = new Bundle();
                // The child extra is passed on unchanged as the typeExtras argument; the settings
                // case does the same.
                args.putString("typeExtras", this.getIntent().getExtras().getString(CHILD_FRAGMENT_EXTRAS));
                fragment.setArguments(args);
                replaceFragment(fragment, className);
                break;
            case "consumoDetails":
                // The index set here picks the opening tab in MobileTrafficDetailsActivity, which
                // adds its tabs in the order calls, data, SMS. Any other child value puts no
                // index, and the tab then defaults to 0.
                Intent intent = new Intent(MobileActivity.this, MobileTrafficDetailsActivity.class);
                String fragmentExtra = this.getIntent().getExtras().getString(CHILD_FRAGMENT_EXTRAS);
                if(fragmentExtra.equals("llamadas")) {
                    intent.putExtra(MobileTrafficDetailsActivity.EXTRAS_POSITION, 0);
                }else if(fragmentExtra.equals("data")) {
                    intent.putExtra(MobileTrafficDetailsActivity.EXTRAS_POSITION, 1);
                }else if(fragmentExtra.equals("sms")) {
                    intent.putExtra(MobileTrafficDetailsActivity.EXTRAS_POSITION, 2);
                }
                startActivity(intent);
                // Finishing here means that going back from the details screen returns to whatever
                // opened this activity, not to an empty instance of it.
                finish();
                break;
            case "userProfile":
                replaceFragment(new UserProfileFragment(), UserProfileFragment.class.getSimpleName());
                break;
            case "settings":
                Fragment settingsFragment = new SettingsFragment();
                String settingsClassName = SettingsFragment.class.getSimpleName();
                Bundle settingsArgs = new Bundle();
                settingsArgs.putString("typeExtras", this.getIntent().getExtras().getString(CHILD_FRAGMENT_EXTRAS));
                settingsFragment.setArguments(settingsArgs);
                replaceFragment(settingsFragment, settingsClassName);
                break;
            case "bills":
                replaceFragment(new BillsGraphFragment2(), BillsGraphFragment2.class.getSimpleName());
                break;
            case "faq":
                replaceFragment(new FAQFragment(), FAQFragment.class.getSimpleName());
                break;
            case "contactUs":
                replaceFragment(new ContactUsFragment(), ContactUsFragment.class.getSimpleName());
                break;
            case "descarga":
                replaceFragment(new DescargaFragment(), DescargaFragment.class.getSimpleName());
                break;
            case "errorRate":
                Fragment errorFragment = new ErrorContratarFragment();
                String errorClassName = ErrorContratarFragment.class.getSimpleName();
                Bundle errorArgs = new Bundle();
                // Carries the text from FRAGMENT_ERROR, or an empty string when that extra was
                // absent.
                errorArgs.putString("error", error);
                errorFragment.setArguments(errorArgs);
                replaceFragment(errorFragment, errorClassName);
                break;
            case "successRate":
                replaceFragment(new SuccessContratar(), SuccessContratar.class.getSimpleName());
                break;
            case "tuTarifa":
                replaceFragment(new CurrentRatesFragment(), CurrentRatesFragment.class.getSimpleName());
                break;

        }

    }



    @Override
    public void onBackPressed() {
        handleBack();
    }


    private void handleBack() {

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.containerFrame);

        // Because && binds tighter than ||, a BillDetailsFragment always pops the back stack,
        // while a DescargaFragment pops only when there is more than one entry. For example,
        // descarga opened straight from the intent gives one entry, so the activity finishes
        // instead of popping to an empty container. Every other fragment closes the whole
        // activity.
        if (f instanceof BillDetailsFragment || f instanceof DescargaFragment && getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            this.finish();
        }

    }


    /**
     * Hides the soft keyboard only when some view has focus, since the window token is taken from
     * that view.
     */
    private void dismissKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }


    /**
     * Switches to the dark background with a white title, logo and arrow. It sets the same five
     * properties as changeInToolbarOld, so calling either one fully replaces the other's look.
     */
    public void changeInToolbarNew(String title) {

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.text_color_app));
        toolbarLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.toolbar_logo));
        navToolbarImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.toolbar_arrow_white));
        toolbarTitle.setText(title);
        toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.white_color));

    }


    /**
     * Restores the light scheme: the window background colour, the mobile icon, the original arrow
     * and the title text in the app colour.
     */
    public void changeInToolbarOld(String title) {

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackground));
        toolbarLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.toolbar_mobile_icon));
        navToolbarImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.toolbar_arrow_original));
        toolbarTitle.setText(title);
        toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.text_color_app));

    }



}
