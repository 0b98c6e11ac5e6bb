/*
 * Hosts a two-tab screen, a TV tab and an air conditioning tab, which show ViewpagerTVFragment and
 * ViewpagerAirFragment inside a FragmentTabHost driven by the base class's fragmentManager. The
 * selected tab is kept in the static currentTab. onSaveState stores the host's current tab under
 * "tabState", onRestoreState reads it back into currentTab, and initUI selects it whenever the
 * view is built.
 */
package com.drabevan.hc.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevan.hc.R;

public class IRFragment extends BaseContainerFragment {

    public static String TAB_TAG = "tab_room";
    private FragmentTabHost mTabHost;
    /**
     * Static, so the chosen tab is shared by all instances and outlives any single one within the
     * process. It starts at 0, the TV tab.
     */
    protected static int currentTab = 0;

    // newInstance constructor for creating fragment with arguments
    public static IRFragment newInstance() {
        IRFragment fragment = new IRFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFirstTimeLaunched() {
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ir, container, false);
        initUI(view);

        return view;
    }

    private void initUI(View view){
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup(Context, FragmentManager, int)
        mTabHost.setup(mActivity, fragmentManager,
                android.R.id.tabcontent);

        // Tab indexes follow the order of the addTab calls, so index 0 is the TV tab and 1 is the
        // air conditioning tab, matching the values saved under "tabState".
        mTabHost.addTab(
                mTabHost.newTabSpec("tab1").setIndicator(getTabIndicator(mActivity, R.string.title_tv_tab)),
                ViewpagerTVFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(
                getTabIndicator(mActivity,R.string.title_conditioning_tab)),
                ViewpagerAirFragment.class, null);
        mTabHost.setCurrentTab(currentTab);
    }

    /**
     * Builds a tab label from tab_layout with no parent and shows the string resource whose id is
     * passed as title.
     */
    private View getTabIndicator(Context context, int title) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.showMenuIcon();
        mActivity.setHeaderTitle();
    }

    private void initData(){

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Without a saved "tabState" entry, getInt returns 0, which selects the TV tab.
        currentTab = savedInstanceState.getInt("tabState");
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Skipped before the view is built, so in that case the saved bundle has no tab entry.
        if (mTabHost != null) {
            outState.putInt("tabState", mTabHost.getCurrentTab());
        }
    }
}
