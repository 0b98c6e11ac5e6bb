/*
 * Shows the TV devices of the activity's current room as ViewPager pages. It keeps its list across
 * state loss: onSaveState writes tvDeviceList under "tvDeviceList", and onRestoreState rebuilds
 * the adapter from that list without querying DeviceManager. A fresh start in onFirstTimeLaunched
 * fetches the list for the room instead.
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
import com.drabevan.hc.view.adapter.ViewpagerTVAdapter;

import java.util.ArrayList;

public class ViewpagerTVFragment extends BaseContainerFragment {

	private ViewPager mPager;
	private CirclePageIndicator indicator;
	private ViewpagerTVAdapter mAdapter;
	protected ArrayList<DEVICE> tvDeviceList = new ArrayList<DEVICE>();

	public static ViewpagerTVFragment newInstance() {
		ViewpagerTVFragment fragment = new ViewpagerTVFragment();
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

	private void initData() {
		ROOM room = mActivity.getRoom();
		// A null room leaves the list and the pager untouched.
		if (room != null) {
			tvDeviceList = DeviceManager.getInstance().getTVDeviceListByRoomId(room.getID());
			initAdapter();
		}
	}

	private void initAdapter() {
		mAdapter = new ViewpagerTVAdapter(fragmentManager, tvDeviceList);
		mPager.setAdapter(mAdapter);
		indicator.setViewPager(mPager);
		// Keeps every TV page alive; an empty list gives a limit of 0, which ViewPager raises to
		// its default of 1.
		mPager.setOffscreenPageLimit(tvDeviceList.size());
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// Reads back the list written by onSaveState under the same key.
		tvDeviceList = savedInstanceState.getParcelableArrayList("tvDeviceList");
		initAdapter();
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		// The list goes in under the key that onRestoreState reads; putParcelableArrayList accepts
		// it because DEVICE is Parcelable.
		outState.putParcelableArrayList("tvDeviceList", tvDeviceList);
	}

}
