/*
 * Shows the home's devices in a ViewPager, using the static HomeActivity.deviceList shared with
 * the activity. A broadcast with the action "update_device_state_event" makes the adapter refresh
 * its pages in place without rebuilding. The adapter is created in onFirstTimeLaunched or
 * onRestoreState and the receiver in onCreateView. The receiver and the page-change listener are
 * both removed in onDestroy.
 */
package com.drabevan.hc.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabevan.hc.R;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.custom.CirclePageIndicator;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.activities.HomeActivity;
import com.drabevan.hc.view.adapter.ViewpagerRoomAdapter;

public class ViewpagerRoomFragment extends RoomFragment implements
		ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private CirclePageIndicator indicator;
	private ViewpagerRoomAdapter mAdapter;

	private BroadcastReceiver mBrUpdateDeviceState = null;

	/**
	 * The null check stops a rebuilt view from registering the receiver a second time.
	 */
	private void initUpdateDeviceStateEvent() {
		if (mBrUpdateDeviceState == null) {
			mBrUpdateDeviceState = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null) {
						String action = intent.getAction();
						if ("update_device_state_event"
								.equals(action)) {
							notifyDeviceAdapter();
						}
					}

				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("update_device_state_event");
			Utils.registerReceiver(mActivity, mBrUpdateDeviceState, intentFilter);
		}
	}

	public static ViewpagerRoomFragment newInstance() {
		ViewpagerRoomFragment fragment = new ViewpagerRoomFragment();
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
		View view = inflater.inflate(R.layout.viewpager_room, container, false);
		initUI(view);
		initUpdateDeviceStateEvent();
		return view;
	}

	private void initUI(View view) {
		mPager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		indicator.setSnap(true);
	}

	private void initData() {
		mAdapter = new ViewpagerRoomAdapter(fragmentManager);
		// When the shared list is null or empty, the activity's initDeviceData is called before
		// the list is handed to the adapter.
		if (HomeActivity.deviceList == null
				|| HomeActivity.deviceList.size() == 0) {
			mActivity.initDeviceData();
		}
		mAdapter.setDeviceList(HomeActivity.deviceList);
		mPager.setAdapter(mAdapter);
		indicator.setViewPager(mPager);
		// Up to three pages on each side of the current one stay built.
		mPager.setOffscreenPageLimit(3);
		// The Handler binds to the current thread's looper, so initData must run on a thread that
		// has one; the listener is attached on a later pass of that queue, after this method has
		// returned.
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				mPager.addOnPageChangeListener(ViewpagerRoomFragment.this);
			}
		});
	}

	private void notifyDeviceAdapter() {
		// A broadcast can arrive before initData has built the adapter; it is ignored then.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBrUpdateDeviceState != null) {
			mActivity.unregisterReceiver(mBrUpdateDeviceState);
			mBrUpdateDeviceState = null;
		}
		if (mPager != null) {
			mPager.removeOnPageChangeListener(this);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only logs the selected index.
		Logger.e("ViewpagerRoomFragment",
				"mCurrentPosition == " + position);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
