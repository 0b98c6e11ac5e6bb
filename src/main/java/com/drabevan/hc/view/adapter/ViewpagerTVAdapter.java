package com.drabevan.hc.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.view.fragment.TVFragment;

import java.util.ArrayList;

/**
 * Gives a ViewPager one TVFragment page per device in the constructor's list, in list order, with
 * the page count equal to the list size. FragmentPagerAdapter calls getItem only for positions
 * that have no fragment yet.
 */
public class ViewpagerTVAdapter extends FragmentPagerAdapter {

    protected ArrayList<DEVICE> tvDeviceList = new ArrayList<>();

    public ViewpagerTVAdapter(FragmentManager fm, ArrayList<DEVICE> tvList) {
        super(fm);
        tvDeviceList = tvList;
    }

    @Override
    public Fragment getItem(int position) {
        return TVFragment.newInstance(tvDeviceList.get(position));
    }

    @Override
    public int getCount() {
        return tvDeviceList.size();
    }
}
