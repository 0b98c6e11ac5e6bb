/*
 * Shows one category of a room's devices in a grid (on/off lights, blinds or RGB, chosen by the
 * screen type) and turns taps into device control commands. The constructor filters the given list
 * by device-type range. newInstance stores the filtered list and the type in the arguments, and
 * onCreate reads them back. onCreateView then picks a layout and fills a DeviceAdapter, which
 * calls back into the DeviceListener methods here. Short taps build DeviceStateControl lists and
 * send them through DeviceMessage on a new thread each time. Long taps push a
 * ScheduleCreaterFragment for the device onto the RoomFragment.TAB_TAG stack.
 */
package com.drabevan.hc.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabevan.hc.R;
import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.custom.MarginDecoration;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.entities.DeviceStateControl;
import com.drabevan.hc.model.DeviceMessage;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.adapter.DeviceAdapter;
import com.drabevan.hc.view.adapter.holder.DeviceItem;

import java.util.ArrayList;
import java.util.Collections;

public class RoomDeviceFragment extends BaseContainerFragment implements
		DeviceAdapter.DeviceListener {

	private RecyclerView mRecyclerView;
	private DeviceAdapter mDeviceAdapter = null;

	/**
	 * Starts empty so the constructor can add to it; onCreate later replaces it with the list from
	 * the arguments.
	 */
	private ArrayList<DEVICE> deviceList = new ArrayList<DEVICE>();

	/**
	 * One of the DeviceConfig.SCREEN_DEVICE_* values; it selects both the filter range and the
	 * layout.
	 */
	private int mType;

	/**
	 * The system recreates the fragment this way; onCreate reads the list and type back from the
	 * arguments newInstance set.
	 */
	public RoomDeviceFragment() {

	}

	/**
	 * Each device is kept only if its type is in the range for the screen: 1 to 80 or
	 * BTN_ON_OFF_TYPE for on/off, 81 to 100 for blinds, 101 to 110 for RGB. For example, a device
	 * of type 90 is kept on the blind screen and dropped on the on/off screen. Any other screen
	 * type keeps no devices.
	 */
	@SuppressLint("ValidFragment")
	public RoomDeviceFragment(ArrayList<DEVICE> deviceList, int type) {
		this.mType = type;
		// 1 = lights, 2 = blinds, 3 = RGB
		for (DEVICE device : deviceList) {
			int deviceType = device.getTYPE();
			switch (type) {
			case DeviceConfig.SCREEN_DEVICE_ON_OFF_TYPE:
				if ((deviceType >= 1 && deviceType <= 80)
						|| (deviceType == DeviceItem.BTN_ON_OFF_TYPE)) {
					this.deviceList.add(device);
				}
				break;
			case DeviceConfig.SCREEN_DEVICE_BLIND_TYPE:
				if (deviceType >= 81 && deviceType <= 100) {
					this.deviceList.add(device);
				}
				break;
			case DeviceConfig.SCREEN_DEVICE_RGB_TYPE:
				if ((deviceType >= 101 && deviceType <= 110)) {
					this.deviceList.add(device);
				}
				break;
			}
		}

	}

	/**
	 * The filtered list and the type go in the arguments, so a recreated fragment keeps them.
	 */
	public static RoomDeviceFragment newInstance(
			ArrayList<DEVICE> deviceListBasedOnRoom, int type) {

		RoomDeviceFragment fragment = new RoomDeviceFragment(
				deviceListBasedOnRoom, type);

		Bundle args = new Bundle();
		// Only the filtered list is stored, not the caller's full list; the call compiles because
		// DEVICE is Parcelable.
		args.putParcelableArrayList("deviceList", fragment.deviceList);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments that newInstance sets; a fragment built without them has no
		// bundle to read.
		deviceList = getArguments().getParcelableArrayList("deviceList");
		mType = getArguments().getInt("type");
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		View v;
		// Blinds get their own layout; on/off, RGB and any unknown type share
		// fragment_room_device.
		switch (mType) {
		case DeviceConfig.SCREEN_DEVICE_ON_OFF_TYPE:
			v = inflater.inflate(R.layout.fragment_room_device, container,
					false);
			break;
		case DeviceConfig.SCREEN_DEVICE_BLIND_TYPE:
			v = inflater.inflate(R.layout.fragment_room_blind_device, container,
					false);
			break;
		case DeviceConfig.SCREEN_DEVICE_RGB_TYPE:
			v = inflater.inflate(R.layout.fragment_room_device, container,
					false);
			break;
		default:
			v = inflater.inflate(R.layout.fragment_room_device, container,
					false);
			break;
		}

		// initUI must run first, because initData uses mRecyclerView.
		initUI(v);
		initData();

		return v;
	}

	@Override
	public void onRGBLongClicked(Object obj) {
		DEVICE device = (DEVICE) obj;
		if (device != null) {
			mActivity.pushFragments(RoomFragment.TAB_TAG,
					ScheduleCreaterFragment.newInstance(null, device), true,
					true);
		}
	}

	private void initUI(View v) {
		mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
	}

	private void initData() {
		mDeviceAdapter = new DeviceAdapter(mActivity, this, true);
		for (DEVICE device : deviceList) {
			mDeviceAdapter.addItem(device);
		}

		// The cast requires the layout to give the RecyclerView a GridLayoutManager.
		final GridLayoutManager manager = (GridLayoutManager) mRecyclerView
				.getLayoutManager();
		// Dimmer, RGB and fan items fill a whole row; every other item takes 4 spans on a small
		// screen and 3 otherwise. With a span count of 12, for example, that is three tiles per
		// row on a small screen and four otherwise.
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				switch (mDeviceAdapter.getItemViewType(position)) {
				case DeviceItem.DYMMER_TYPE:
					return manager.getSpanCount();
				case DeviceItem.RGB_TYPE:
					return manager.getSpanCount();
				case DeviceItem.FAN_TYPE:
					return manager.getSpanCount();
				default:

					return Utils.isSmallScreen(mActivity) ? 4 : 3;
				}
			}
		});

		mRecyclerView.addItemDecoration(new MarginDecoration(mActivity));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(mDeviceAdapter);
	}

	// Device Action Listener
	@Override
	public void onLightClicked(final Object object) {
		int deviceStatus;
		final int controlState;
		final DEVICE device = (DEVICE) object;
		if (device != null) {
			// Toggles the device: state 2 sends 1, and any other state, 1 included, sends 2.
			if (device.getSTATE() == 2) {
				deviceStatus = 1;
			} else {
				deviceStatus = 2;
			}

			controlState = deviceStatus;

			// The command is sent on a new thread, away from the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					int deviceId = device.getID();
					ArrayList<DeviceStateControl> deviceStateControlArrayList = new ArrayList<DeviceStateControl>();
					DeviceStateControl deviceStateControl = new DeviceStateControl(
							deviceId, controlState);
					deviceStateControlArrayList.add(deviceStateControl);
					DeviceMessage
							.sendDeviceControl(deviceStateControlArrayList);
				}
			}).start();

		}
	}

	@Override
	public void onDownClicked(Object obj) {
		final DEVICE device = (DEVICE) obj;
		if (device != null) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					int deviceId = device.getID();
					// The blind's status is read inside the thread, at send time: left status 1
					// sends close, and anything else sends pause.
					int state = DeviceConfig.Control.CMD_REM_PAUSE;
					if (device.getLeftStatus() == 1) {
						state = DeviceConfig.Control.CMD_REM_CLOSE;
					} else {
						state = DeviceConfig.Control.CMD_REM_PAUSE;
					}
					ArrayList<DeviceStateControl> deviceStateControlArrayList = new ArrayList<DeviceStateControl>();
					DeviceStateControl deviceStateControl = new DeviceStateControl(
							deviceId, state);
					deviceStateControlArrayList.add(deviceStateControl);
					DeviceMessage
							.sendDeviceControl(deviceStateControlArrayList);

				}
			}).start();
		}
	}

	@Override
	public void onUpClicked(Object obj) {
		final DEVICE device = (DEVICE) obj;
		if (device != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					int deviceId = device.getID();
					int state = DeviceConfig.Control.CMD_REM_PAUSE;
					// A right status of 1 sends open, and anything else sends pause.
					if (device.getRightStatus() == 1) {
						state = DeviceConfig.Control.CMD_REM_OPEN;
					} else {
						state = DeviceConfig.Control.CMD_REM_PAUSE;
					}
					ArrayList<DeviceStateControl> deviceStateControlArrayList = new ArrayList<DeviceStateControl>();
					DeviceStateControl deviceStateControl = new DeviceStateControl(
							deviceId, state);
					deviceStateControlArrayList.add(deviceStateControl);
					DeviceMessage
							.sendDeviceControl(deviceStateControlArrayList);

				}
			}).start();
		}
	}

	@Override
	public void onLeftClicked(Object obj) {
		final DEVICE device = (DEVICE) obj;
		if (device != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int deviceId = device.getID();
					int state = DeviceConfig.Control.CMD_REM_PAUSE;
					// A left status of 1 sends open, and anything else sends pause.
					if (device.getLeftStatus() == 1) {
						state = DeviceConfig.Control.CMD_REM_OPEN;
					} else {
						state = DeviceConfig.Control.CMD_REM_PAUSE;
					}
					ArrayList<DeviceStateControl> deviceStateControlArrayList = new ArrayList<DeviceStateControl>();
					DeviceStateControl deviceStateControl = new DeviceStateControl(
							deviceId, state);
					deviceStateControlArrayList.add(deviceStateControl);
					DeviceMessage
							.sendDeviceControl(deviceStateControlArrayList);

				}
			}).start();
		}
	}

	@Override
	public void oRightClicked(Object obj) {
		final DEVICE device = (DEVICE) obj;
		if (device != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					int deviceId = device.getID();
					int state = DeviceConfig.Control.CMD_REM_PAUSE;
					// A right status of 1 sends close, and anything else sends pause.
					if (device.getRightStatus() == 1) {
						state = DeviceConfig.Control.CMD_REM_CLOSE;
					} else {
						state = DeviceConfig.Control.CMD_REM_PAUSE;
					}
					ArrayList<DeviceStateControl> deviceStateControlArrayList = new ArrayList<DeviceStateControl>();
					DeviceStateControl deviceStateControl = new DeviceStateControl(
							deviceId, state);
					deviceStateControlArrayList.add(deviceStateControl);
					DeviceMessage
							.sendDeviceControl(deviceStateControlArrayList);
				}
			}).start();
		}
	}

	@Override
	public void onDimmerSeekbarChanged(final int deviceId, final int progress) {
		// The seek bar progress is sent unchanged as the state value. Each change starts its own
		// thread, so this code does not order sends from rapid changes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<DeviceStateControl> deviceStateControlArrayList = new ArrayList<DeviceStateControl>();
				DeviceStateControl deviceStateControl = new DeviceStateControl(
						deviceId, progress);
				deviceStateControlArrayList.add(deviceStateControl);
				DeviceMessage.sendDeviceControl(deviceStateControlArrayList);
			}
		}).start();

	}

	@Override
	public void onFanSeekbarChanged(final int deviceId, final int progress) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<DeviceStateControl> deviceStateControlArrayList = new ArrayList<DeviceStateControl>();
				DeviceStateControl deviceStateControl = new DeviceStateControl(
						deviceId, progress);
				deviceStateControlArrayList.add(deviceStateControl);
				DeviceMessage.sendDeviceControl(deviceStateControlArrayList);

			}
		}).start();

	}

	@Override
	public void onTickChanged(Object obj, boolean isChecked) {
	}

	@Override
	public void onAirCmdClicked(Object obj) {

	}

	@Override
	public void onAirCmdLongClicked(Object obj) {

	}

	@Override
	public void onRGBSelected(Object obj) {
		final DEVICE device = (DEVICE) obj;
		if (device != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					ArrayList<DeviceStateControl> deviceStateControlArrayList = new ArrayList<DeviceStateControl>();
					DeviceStateControl deviceStateControl = new DeviceStateControl(
							device.getID(), device.getSTATE());
					deviceStateControlArrayList.add(deviceStateControl);

					DeviceMessage
							.sendDeviceControlRGB(deviceStateControlArrayList);
				}
			}).start();
		}
	}

	@Override
	public void onTurnOnClicked() {
		final ArrayList<DeviceStateControl> deviceStateControlArrayList = new ArrayList<DeviceStateControl>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The list is copied before sorting, so deviceList keeps its order. The sort sends
				// commands in ascending ID order as one batch.
				ArrayList<DEVICE> list = new ArrayList<DEVICE>(deviceList);
				Collections.sort(list, DEVICE.ASCENDING_COMPARATOR_ID);
				int state = 2;
				for (DEVICE device : list) {
					if (device != null) {
						int tpye = device.getTYPE();
						// The on-state depends on type: ICON_DIMMER sends 4, ICON_QUAT sends 3,
						// and any other type sends 2. For example, a dimmer with ID 5 and a light
						// with ID 2 produce [(2, 2), (5, 4)].
						switch (tpye) {
						case DeviceConfig.ICON_DIMMER:
							state=4;
							break;
						case DeviceConfig.ICON_QUAT:
							state=3;
							break;
						default:
							state = 2;
						}
						// Button-type entries are left out of the batch, and an empty device list
						// sends an empty batch.
						if (tpye != DeviceItem.BTN_ON_OFF_TYPE) {
							int deviceId = device.getID();							
							deviceStateControlArrayList.add(new DeviceStateControl(deviceId, state));
						}
					}
				}	
				DeviceMessage
						.sendDeviceControl(deviceStateControlArrayList);
			}
		}).start();
	}

	@Override
	public void onTurnOffClicked() {
		final ArrayList<DeviceStateControl> deviceStateControlArrayList = new ArrayList<DeviceStateControl>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Every device except button-type entries gets state 1, also sent in ascending ID
				// order as one batch.
				int state = 1;
				ArrayList<DEVICE> list = new ArrayList<DEVICE>(deviceList);
				Collections.sort(list, DEVICE.ASCENDING_COMPARATOR_ID);
				for (DEVICE device : list) {
					if (device != null) {
						if (device.getTYPE() != DeviceItem.BTN_ON_OFF_TYPE) {
							int deviceId = device.getID();
							deviceStateControlArrayList.add(new DeviceStateControl(deviceId, state));
						}
					}
				}
				DeviceMessage
						.sendDeviceControl(deviceStateControlArrayList);
			}
		}).start();
	}

	@Override
	public void onTurnOnLongClicked() {

	}

	@Override
	public void onTurnOffLongClicked() {

	}

	@Override
	public void onLightLongClicked(Object obj) {
		// This long-press handler and the ones below all open the same schedule screen for the
		// device; a null device does nothing.
		DEVICE device = (DEVICE) obj;
		if (device != null) {
			mActivity.pushFragments(RoomFragment.TAB_TAG,
					ScheduleCreaterFragment.newInstance(null, device), true,
					true);
		}
	}

	@Override
	public void onDimmerLongClicked(Object obj) {
		DEVICE device = (DEVICE) obj;
		if (device != null) {
			mActivity.pushFragments(RoomFragment.TAB_TAG,
					ScheduleCreaterFragment.newInstance(null, device), true,
					true);
		}
	}

	@Override
	public void onFanLongClicked(Object obj) {
		DEVICE device = (DEVICE) obj;
		if (device != null) {
			mActivity.pushFragments(RoomFragment.TAB_TAG,
					ScheduleCreaterFragment.newInstance(null, device), true,
					true);
		}
	}

	@Override
	public void onBlindHoLongClicked(Object obj) {
		DEVICE device = (DEVICE) obj;
		if (device != null) {
			mActivity.pushFragments(RoomFragment.TAB_TAG,
					ScheduleCreaterFragment.newInstance(null, device), true,
					true);
		}
	}

	@Override
	public void onBlindVeLongClicked(Object obj) {
		DEVICE device = (DEVICE) obj;
		if (device != null) {
			mActivity.pushFragments(RoomFragment.TAB_TAG,
					ScheduleCreaterFragment.newInstance(null, device), true,
					true);
		}
	}

}
