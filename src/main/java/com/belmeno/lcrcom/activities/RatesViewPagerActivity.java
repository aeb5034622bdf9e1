package com.belmeno.lcrcom.activities;

import android.os.Bundle;

import com.belmeno.lcrcom.fragments.rates.AllRatesFragment;
import com.belmeno.lcrcom.fragments.rates.CurrentRatesFragment;

/**
 * Rates screens: the current rate ("childExtras" = "currentTarifa"), and from its buttons the
 * contract screen where a rate is changed or a bonus activated.
 */
public class RatesViewPagerActivity extends MobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ("currentTarifa".equals(getIntent().getStringExtra(CHILD_FRAGMENT_EXTRAS))) {
            replaceFragment(new CurrentRatesFragment(), CurrentRatesFragment.class.getSimpleName());
        }
    }

    public void setVisibleFragment() {
        replaceFragment(new AllRatesFragment(), AllRatesFragment.class.getSimpleName());
    }
}
