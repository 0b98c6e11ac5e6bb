/*
 * Routes each launch: a stored flag sends returning users straight on, and otherwise a three-page
 * pager with a snapping dot indicator is shown.
 */
package com.drabevan.hc.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.drabevan.hc.R;
import com.drabevan.hc.custom.CirclePageIndicator;
import com.drabevan.hc.util.PreferenceUtils;
import com.drabevan.hc.view.fragment.WelcomeFragment;

/**
 * Launcher. The first run pages through the three WelcomeFragment pages (the last one's button
 * stores first_launcher_key and opens MainActivity); later runs go straight to MainActivity.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a returning user never inflates the welcome layout.
        // finish drops this activity so Back does not come back to it, and return keeps the rest
        // of onCreate from running.
        if (PreferenceUtils.getBoolean(mContext, "first_launcher_key")) {
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return WelcomeFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // Three pages, so positions 0 to 2 are passed to WelcomeFragment.newInstance.
                return 3;
            }
        });
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setSnap(true);
    }
}
