/*
 * Shows three detail pages for calls, data and SMS in a swipeable ViewPager with matching tabs,
 * opening on the page index passed under EXTRAS_POSITION. setupViewPager creates the three
 * fragments once and hands them to a private adapter that serves them by position. The TabLayout
 * takes its labels from the adapter's titles.
 */
package com.belmeno.lcrcom.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.fragments.mobile.CallFragmentDetails;
import com.belmeno.lcrcom.fragments.mobile.DataFragmentDetails;
import com.belmeno.lcrcom.fragments.mobile.SmsDetailsFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MobileTrafficDetailsActivity extends AppCompatActivity {
    private String TAG = MobileTrafficDetailsActivity.class.getSimpleName();
    public static final String EXTRAS_POSITION = "positionViewPager";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_traffic_details);

        /*
         * customize the toolbar
         */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(null);

        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("ON MÓVIL");

        ImageView navToolbarImage = findViewById(R.id.navToolbarImage);

        navToolbarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        ViewPager viewPager = findViewById(R.id.viewpager); // set up the view Pager
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs); // set up the tabLayout
        tabLayout.setupWithViewPager(viewPager);

        // Runs after the adapter is set so the pager has pages to select. A missing
        // EXTRAS_POSITION reads as 0, which is the calls page.
        viewPager.setCurrentItem(this.getIntent().getExtras().getInt(EXTRAS_POSITION));


    }




    /*
     * Custom ViewPager Adapter
     *
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * These are parallel lists: index i in both belongs to the same page, and addFragment
         * appends to both together to keep them aligned.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupViewPager instead of building a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount(){
            return mFragmentList.size();
        }

        private void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE tells the pager that every page has changed whenever the
            // data set is notified, so all pages get rebuilt.
            return POSITION_NONE;
        }

    }



    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new CallFragmentDetails(), "LLAMADAS");
        adapter.addFragment(new DataFragmentDetails(), "DATOS");
        adapter.addFragment(new SmsDetailsFragment(), "SMS");

        // With only three pages, a limit of three keeps every page alive while swiping instead of
        // destroying and recreating it.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

    }


    /**
     * Keeps the default behaviour, which closes this screen just as the toolbar arrow does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    }
