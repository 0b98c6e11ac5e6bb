/*
 * Shows the air devices of the activity's current room as ViewPager pages with a
 * CirclePageIndicator. onCreateView only binds the views; the list is fetched from DeviceManager
 * and the adapter built in onFirstTimeLaunched or onRestoreState, so the pager has no adapter
 * until one of them runs. Nothing is added to the saved state, and restore queries DeviceManager
 * again.
 */
package com.drabevan.hc.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabevan.hc.R;
import com.drabevan.hc.custom.CirclePageIndicator;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.entities.ROOM;
import com.drabevan.hc.model.DeviceManager;
import com.drabevan.hc.view.adapter.ViewpagerAirAdapter;

import java.util.ArrayList;

public class ViewpagerAirFragment extends RoomFragment {

	private ViewPager mPager;
	private CirclePageIndicator indicator;
	private ViewpagerAirAdapter mAdapter;
	
	protected ArrayList<DEVICE> airDeviceList = new ArrayList<DEVICE>();

	public static ViewpagerAirFragment newInstance() {
		ViewpagerAirFragment fragment = new ViewpagerAirFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onFirstTimeLaunched() {
		initData();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_ir, container, false);
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		mPager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		indicator.setSnap(true);
	}

	/**
	 * A null room leaves the list and the pager untouched.
	 */
	private void initData() {
		ROOM room = mActivity.getRoom();
		if (room != null) {
			airDeviceList = DeviceManager.getInstance().getAirDeviceListByRoomId(room.getID());
			initAdapter();
		}
	}

	private void initAdapter() {
		mAdapter = new ViewpagerAirAdapter(fragmentManager, airDeviceList);
		mPager.setAdapter(mAdapter);
		indicator.setViewPager(mPager);
		// Keeps every page alive; with zero devices the limit is 0, which ViewPager raises to its
		// default of 1.
		mPager.setOffscreenPageLimit(airDeviceList.size());
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		initData();
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
	}

}
