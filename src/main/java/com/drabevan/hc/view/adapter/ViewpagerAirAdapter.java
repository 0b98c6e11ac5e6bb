/*
 * Gives a ViewPager one AirFragment page per device in the constructor's list, in list order, with
 * the page count equal to the list size. FragmentPagerAdapter calls getItem only when no fragment
 * exists yet for a position.
 */
package com.drabevan.hc.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.view.fragment.AirFragment;

import java.util.ArrayList;

public class ViewpagerAirAdapter extends FragmentPagerAdapter {

    protected ArrayList<DEVICE> airDeviceList = new ArrayList<>();

    public ViewpagerAirAdapter(FragmentManager fm, ArrayList<DEVICE> airList) {
        super(fm);
        airDeviceList = airList;
    }

    @Override
    public Fragment getItem(int position) {
        return AirFragment.newInstance(airDeviceList.get(position));
    }

    @Override
    public int getCount() {
        return airDeviceList.size();
    }
}
