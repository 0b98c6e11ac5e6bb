package com.drabevan.hc.view.fragment;

/**
 * The Room tab. newInstance gives the device pager of the current room (ViewpagerRoomFragment);
 * the pages under the tab (and the air pager in the IR tab) share the header handling here.
 */
public class RoomFragment extends BaseContainerFragment {

    public static String TAB_TAG = "tab_room";

    public static RoomFragment newInstance() {
        return ViewpagerRoomFragment.newInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.showMenuIcon();
        mActivity.setHeaderTitle();
    }
}
