/*
 * Builds the side navigation menu: an expandable list whose groups are floors, with their rooms as
 * children, followed by fixed entries for select house, settings and logout. Choices are passed to
 * the host activity through NavigationDrawerCallbacks, which the host must implement (checked in
 * onAttach). The host must also call setUp with its DrawerLayout before the open, close and lock
 * calls have any effect. onCreateView starts InitDeviceDataAsync, whose background step fills
 * listDataHeader and listDataChild and whose UI step binds them to the list through a
 * MenubarAdapter.
 */
package com.drabevan.hc.view.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.entities.FLOOR;
import com.drabevan.hc.entities.ROOM;
import com.drabevan.hc.model.FloorManager;
import com.drabevan.hc.model.HCMessage;
import com.drabevan.hc.model.RoomManager;
import com.drabevan.hc.view.adapter.MenubarAdapter;
import com.drabevan.hc.view.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

	/**
	 * Bundle key that onSaveInstanceState writes mCurrentSelectedPosition under and onCreate reads
	 * back.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Key in the default shared preferences, read in onCreate with false as the value when nothing
	 * was stored.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	/**
	 * Assigned in onCreateView, so it is null before the view exists.
	 */
	public ExpandableListView mDrawerListView;
	private View mFragmentContainerView;

	private int mCurrentSelectedPosition = 0;
	private boolean mUserLearnedDrawer;
	private boolean mFromSavedInstanceState;

	MenubarAdapter listAdapter;
	/**
	 * Group titles in display order: floor names first, then the three fixed menu titles appended
	 * by prepareListData.
	 */
	List<String> listDataHeader;
	/**
	 * Rooms keyed by floor name; the fixed menu titles have no entry, and neither does a floor
	 * whose room query returned null.
	 */
	HashMap<String, List<ROOM>> listDataChild;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

		// Only a recreated fragment restores the position; a new one starts at 0 with
		// mFromSavedInstanceState false.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_navigation_drawer,
				container, false);
		mDrawerListView = (ExpandableListView) v.findViewById(R.id.expanded_listview);

		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.menu_headerview, mDrawerListView, false);
		// Passing false for isSelectable makes the header show the user name without acting as a
		// clickable list item.
		mDrawerListView.addHeaderView(header, null, false);
		TextView tvUser = (TextView) header.findViewById(R.id.tv_user);

		String userName = HCMessage.getInstance().getHcName();
		// A null or blank name leaves the header text the layout already supplies.
		if (userName != null && userName.trim().length() > 0) {
			tvUser.setText(userName);
		}

		// The list has no adapter until the task's onPostExecute runs, so the listeners set below
		// cannot fire before the data exists.
		new InitDeviceDataAsync().execute();

		// ExpandableListView Group expanded listener
		mDrawerListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {

					}
				});

		// ExpandableListView Group collapsed listener
		mDrawerListView
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {

					}
				});

		mDrawerListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				ImageView img_indicator = (ImageView) v
						.findViewById(R.id.img_indicator);

				// 1 = settings, 2 = logout, 3 = select house
				String groupTitle = listDataHeader.get(groupPosition);
				// The action is chosen by comparing the group's title text, so any group whose
				// title equals one of these strings, a floor included, triggers that action.
				if (getString(R.string.txt_item_setting).equals(groupTitle)) {
					selectItem(Constant.TYPE_SETTING);
				} else if (getString(R.string.txt_item_logout).equals(
						groupTitle)) {
					selectItem(Constant.TYPE_LOGOUT);

				} else if(getString(R.string.txt_item_select_house).equals(
						groupTitle)){
					selectItem(Constant.TYPE_SELECT_HOUSE);
				}

				// Expansion is toggled here so the indicator image can follow it; returning true
				// stops the list from toggling the group a second time.
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
					img_indicator.setImageResource(R.drawable.ic_indicator_down);
				} else {
					parent.expandGroup(groupPosition);
					img_indicator.setImageResource(R.drawable.ic_indicator_up);
				}

				return true;
			}
		});
		// ExpandableListView on child click listener
		mDrawerListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Rooms are found through the floor name shown as the group title, the same key
				// prepareListData stored them under.
				String key = listDataHeader.get(groupPosition);
				final ROOM roomSelected = listDataChild.get(key).get(
						childPosition);
				listAdapter.setChildPositionSelected(childPosition);
				listAdapter.notifyDataSetChanged();
				mCallbacks.onRoomSelected(roomSelected);
				closeDrawer();
				return false;
			}
		});

		return v;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation: 3 dips at density 1.5 give 4.5
	 * + 0.5 = 5.0, returned as 5.
	 */
	public int getPixelsFromDips(float dips) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}

	/**
	 * Called on the task's worker thread and replaces both collections with new ones. An exception
	 * stops the floor loop, but the floors added so far are kept.
	 */
	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<ROOM>>();

		try {
			ArrayList<FLOOR> floorList = FloorManager.getInstance()
					.getAllFloorFromDB();
			if (floorList != null) {
				for (FLOOR floor : floorList) {
					final int floorId = floor.getID();
					final String floorName = floor.getNAME();

					listDataHeader.add(floorName);
					ArrayList<ROOM> roomList = RoomManager.getInstance()
							.getRoomListByFloorIdFromDB(floorId);
					if (roomList != null) {
						// When two floors share a name, both headers are added but only one map
						// entry survives, holding the later floor's rooms.
						listDataChild.put(floorName, roomList);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Added even when reading the floors or rooms failed, so logout stays reachable.
		listDataHeader.add(getString(R.string.txt_item_select_house));
		listDataHeader.add(getString(R.string.txt_item_setting));
		listDataHeader.add(getString(R.string.txt_item_logout));
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null
				&& mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * fragmentId must be the id of the view holding this fragment inside drawerLayout, because the
	 * open, close and isDrawerOpen calls address the drawer through that view.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

	}

	/**
	 * This method, closeDrawer, lockDrawer and unlockDrawer do nothing until setUp has supplied
	 * the DrawerLayout.
	 */
	public void openDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}
	}

	public void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	public void lockDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public void unlockDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout
					.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	/**
	 * position is one of the Constant.TYPE_* codes, not a list index; the callback is skipped once
	 * the fragment has been detached.
	 */
	private void selectItem(int position) {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onGroupSelected(position);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Rethrows with a message naming the interface the host activity is missing.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);

		void onGroupSelected(int groupPosition);

		void onRoomSelected(ROOM room);

	}

	private class InitDeviceDataAsync extends AsyncTask<Void, Void, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be closed neither by back nor by an outside touch, so it stays up
			// until onPostExecute dismisses it.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread, which keeps the database reads in prepareListData from
			// blocking the UI.
			prepareListData();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			listAdapter = new MenubarAdapter(getActivity(), listDataHeader,
					listDataChild);
			mDrawerListView.setAdapter(listAdapter);

			try {
				// The dialog is checked and the dismiss is wrapped, so an error during dismiss
				// cannot cut the callback short after the adapter is bound.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
