/*
 * Splits a room's devices into up to three pages by TYPE range: 1–80, 81–100 and 101–110.
 * setDeviceList sets one flag for each range it finds and passes the number of flags to setCount,
 * which stores it and notifies the pager. Each page is a RoomDeviceFragment that gets the whole
 * list and the screen constant of its group. Pages come in the order on/off, blind, RGB, with
 * absent groups skipped. getItemPosition and getItemId together make a new list or a new group set
 * rebuild the pages.
 */
package com.drabevan.hc.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.view.fragment.RoomDeviceFragment;

import java.util.ArrayList;

public class ViewpagerRoomAdapter extends FragmentPagerAdapter {
    private ArrayList<DEVICE> deviceList = new ArrayList<>();
    /**
     * Stays zero until setDeviceList finds a group, so the pager starts with no pages.
     */
    private int mCount = 0;
    /**
     * These flags are only ever set to true and never cleared, so a group found in an earlier list
     * stays counted.
     */
    private boolean isType1;
    private boolean isType2;
    private boolean isType3;

    public ViewpagerRoomAdapter(FragmentManager fm) {
        super(fm);
    }


    /**
     * POSITION_NONE makes every page come back through instantiateItem on notifyDataSetChanged.
     * The kept fragment is reattached only while its item id still matches, see getItemId.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The id follows the list, the present groups and the position, so a new list or a new group
     * gets a page built from getItem instead of the fragment kept under the old id.
     */
    @Override
    public long getItemId(int position) {
        // The shift leaves five low bits: 16, 8 and 4 hold the flags and 0–2 holds the position,
        // so the parts never overlap. For example, with groups 1 and 3 present, page 1 gets base +
        // 16 + 4 + 1 = base + 21. The cast to long happens before the shift, so no hash bits are
        // lost.
        return ((long) System.identityHashCode(deviceList) << 5) + (isType1 ? 16 : 0) + (isType2 ? 8 : 0) + (isType3 ? 4 : 0) + position;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Position matters only when two or more groups exist. A position outside the cases of its
        // combination returns null.
        if (isType1 == false && isType2 == false && isType3 == true) {
            fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_RGB_TYPE);
        } else if (isType1 == false && isType2 == true && isType3 == false) {
            fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_BLIND_TYPE);
        } else if (isType1 == false && isType2 == true && isType3 == true)  {
            switch (position) {
                case 0:
                    fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_BLIND_TYPE);
                    break;
                case 1:
                    fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_RGB_TYPE);
                    break;

            }
        } else if (isType1 == true && isType2 == false && isType3 == false) {
            fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_ON_OFF_TYPE);
        } else if (isType1 == true && isType2 == false && isType3 == true) {
            switch (position) {
                case 0:
                    fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_ON_OFF_TYPE);
                    break;
                case 1:
                    fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_RGB_TYPE);
                    break;

            }
        } else if (isType1 == true && isType2 == true && isType3 == false) {
            switch (position) {
                case 0:
                    fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_ON_OFF_TYPE);
                    break;
                case 1:
                    fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_BLIND_TYPE);
                    break;
            }
        } else if (isType1 == true && isType2 == true && isType3 == true) {
            switch (position) {
                case 0:
                    fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_ON_OFF_TYPE);
                    break;
                case 1:
                    fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_BLIND_TYPE);
                    break;
                case 2:
                    fragment = RoomDeviceFragment.newInstance(deviceList, DeviceConfig.SCREEN_DEVICE_RGB_TYPE);
                    break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    private void setCount(int count) {
        // A zero count is dropped, so mCount and the pages stay as they were and nothing is
        // notified.
        if (count > 0) {
            this.mCount = count;
            notifyDataSetChanged();
        }
    }

    public void setDeviceList(ArrayList<DEVICE> devList) {
        // A null or empty list keeps the previous one, and the previous list's devices are scanned
        // again.
        if (devList != null && devList.size() > 0) {
            this.deviceList = devList;
        }
        int count = 0;
        if (deviceList != null) {
            for (DEVICE dv : deviceList) {
                int type = dv.getTYPE();
                // A type outside the three ranges, such as 0, counts toward no page.
                if (type >= 1 && type <= 80) {
                    isType1 = true;
                } else if (type >= 81 && type <= 100) {
                    isType2 = true;
                } else if (type >= 101 && type <= 110) {
                    isType3 = true;
                }
            }
        }
        if (isType1) {
            count++;
        }
        if (isType2) {
            count++;
        }
        if (isType3) {
            count++;
        }
        setCount(count);
    }
}
