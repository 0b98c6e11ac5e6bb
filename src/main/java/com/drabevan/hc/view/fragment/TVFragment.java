/*
 * Shows one TV device as a remote control of image buttons, each tied to a command order from
 * DeviceConfig.TV. A short tap looks up the stored command for that order in the local IR command
 * table and asks TaskManager to send it. A long press opens a dialog to learn the command or, when
 * one is stored, to delete it. Button alpha shows which orders have a stored command; initData
 * rebuilds it on view creation, on an update broadcast and after a learn succeeds. The receiver
 * for those broadcasts is registered in onCreateView and unregistered in onDestroy.
 */
package com.drabevan.hc.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.CustomDialogListener;
import com.drabevan.hc.callback.ModelManagerListener;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.db.dao.IRCmdDAO;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.entities.IR_CMD;
import com.drabevan.hc.model.IRMessage;
import com.drabevan.hc.model.TaskManager;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.widget.NumberDialog;

import java.util.ArrayList;

/**
 * Listens to its own buttons for both click and long click, and implements NumberDialog's callback
 * with an empty body.
 */
public class TVFragment extends BaseContainerFragment implements View.OnClickListener, View.OnLongClickListener, NumberDialog.NumberDialogCallback {

	/**
	 * One button per remote key; initUI binds them to the inflated layout, so they stay null until
	 * onCreateView runs.
	 */
	private ImageButton imgSwitch, imgPower, imgBack, imgVolumeUp, imgVolumeDown, imgMute, imgNumber;
	private ImageButton imgChannelUp, imgChannelDown, imgExit, imgMenu, imgMore, imgUp, imgLeft;
	private ImageButton imgOk, imgRight , imgDown;
	
	/**
	 * Read back in onCreateView from the arguments that newInstance sets, so a fragment the system
	 * recreates through the no-arg constructor has it too.
	 */
	private DEVICE device = null;
	/**
	 * Stored commands for this device, replaced on each initData call; each entry's order selects
	 * which button is brightened.
	 */
	private ArrayList<IR_CMD> irTVList = new ArrayList<IR_CMD>();

	private TextView mTvName;

	/**
	 * Constructor the system uses when it recreates the fragment; the device then comes only from
	 * the arguments.
	 */
	public TVFragment() {

	}
	
	/**
	 * Keeps the device before the arguments are read; newInstance also stores it in the arguments,
	 * and onCreateView overwrites this field from them.
	 */
	@SuppressLint("ValidFragment")
	public TVFragment(DEVICE device) {
		this.device = device;
	}

	/**
	 * Created and registered once in initCancelLearnEvent and set back to null in onDestroy, so
	 * null means no receiver is registered.
	 */
	private BroadcastReceiver mBrCancelLearnState = null;

	/**
	 * The null check stops a second onCreateView, after the view is rebuilt, from registering a
	 * second receiver.
	 */
	private void initCancelLearnEvent() {
		if (mBrCancelLearnState == null) {
			mBrCancelLearnState = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null) {
						String action = intent.getAction();
						// A cancel broadcast tells IRMessage to stop learning for this device's
						// ID; an update broadcast reloads the button states from the table.
						if ("cancel_learning_event".equals(action)) {
							IRMessage.cancelLearnIR(device.getID());
						} else if ("update_tv_state_event".equals(action)) {
							initData();
						}
					}

				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cancel_learning_event");
			intentFilter.addAction("update_tv_state_event");
			Utils.registerReceiver(mActivity, mBrCancelLearnState, intentFilter);
		}
	}

	/**
	 * Puts the device in the arguments under the key "device", the same key onCreateView reads
	 * back.
	 */
	public static TVFragment newInstance(DEVICE device) {
		TVFragment fragment = new TVFragment(device);
		Bundle bundle = new Bundle();
		bundle.putParcelable("device", device);
		fragment.setArguments(bundle);
		return fragment;

	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tv, container, false);
		// The arguments win over the constructor value, so a recreated fragment gets its device
		// back here.
		device = getArguments().getParcelable("device");
		initUI(view);
		// Wiring listeners and setting alpha both need the buttons that initUI has just bound, and
		// initData needs mTvName too, so initUI has to come first.
		initControl();
		initCancelLearnEvent();
		initData();
		return view;
	}

	private void initUI(View view) {
		mTvName = (TextView) view.findViewById(R.id.tv_name);
		imgSwitch = (ImageButton) view.findViewById(R.id.tv_switch);
		imgPower = (ImageButton) view.findViewById(R.id.tv_power);
		imgBack = (ImageButton) view.findViewById(R.id.tv_back);
		imgVolumeUp = (ImageButton) view.findViewById(R.id.tv_volume_up);
		imgVolumeDown = (ImageButton) view.findViewById(R.id.tv_volume_down);
		imgMute = (ImageButton) view.findViewById(R.id.tv_mute);
		imgNumber = (ImageButton) view.findViewById(R.id.tv_number);
		imgChannelUp = (ImageButton) view.findViewById(R.id.tv_chanel_up);
		imgChannelDown = (ImageButton) view.findViewById(R.id.tv_chanel_down);
		imgExit = (ImageButton) view.findViewById(R.id.tv_exit);
		imgMenu = (ImageButton) view.findViewById(R.id.tv_menu);
		imgMore = (ImageButton) view.findViewById(R.id.tv_more);
		imgUp = (ImageButton) view.findViewById(R.id.tv_up);
		imgLeft = (ImageButton) view.findViewById(R.id.tv_left);
		imgRight = (ImageButton) view.findViewById(R.id.tv_right);
		imgDown = (ImageButton) view.findViewById(R.id.tv_down);
		imgOk = (ImageButton) view.findViewById(R.id.tv_ok);
	}

	private void initControl() {
		imgSwitch.setOnClickListener(this);
		imgSwitch.setOnLongClickListener(this);
		imgPower.setOnClickListener(this);
		imgPower.setOnLongClickListener(this);
		imgBack.setOnClickListener(this);
		imgBack.setOnLongClickListener(this);
		imgVolumeUp.setOnClickListener(this);
		imgVolumeUp.setOnLongClickListener(this);
		imgVolumeDown.setOnClickListener(this);
		imgVolumeDown.setOnLongClickListener(this);
		imgMute.setOnClickListener(this);
		imgMute.setOnLongClickListener(this);
		imgNumber.setOnClickListener(this);
		imgNumber.setOnLongClickListener(this);
		imgChannelUp.setOnClickListener(this);
		imgChannelUp.setOnLongClickListener(this);
		imgChannelDown.setOnClickListener(this);
		imgChannelDown.setOnLongClickListener(this);
		imgExit.setOnClickListener(this);
		imgExit.setOnLongClickListener(this);
		imgMenu.setOnClickListener(this);
		imgMenu.setOnLongClickListener(this);
		imgMore.setOnClickListener(this);
		imgMore.setOnLongClickListener(this);
		imgUp.setOnClickListener(this);
		imgUp.setOnLongClickListener(this);
		imgLeft.setOnClickListener(this);
		imgLeft.setOnLongClickListener(this);
		imgRight.setOnClickListener(this);
		imgRight.setOnLongClickListener(this);
		imgDown.setOnClickListener(this);
		imgDown.setOnLongClickListener(this);
		imgOk.setOnClickListener(this);
		imgOk.setOnLongClickListener(this);
	}

	/**
	 * Rebuilds alpha state from scratch: all seventeen buttons are dimmed, then each stored
	 * command's order brightens its button, so a command gone from the table leaves its button
	 * dimmed. Synchronized on this fragment, so two calls cannot interleave their reset and
	 * brighten steps. With a null device nothing changes.
	 */
	private synchronized void initData() {
		if (device != null) {
			initState();
			mTvName.setText(device.getNAME());
			// The DAO is opened for this call and closed as soon as the list is read.
			IRCmdDAO irCmdDAO = new IRCmdDAO(mActivity);
			irTVList = irCmdDAO.getIRListById(device.getID());
			irCmdDAO.close();
			// Example: if the table holds rows with BUTTON_POWER and BUTTON_MUTE, only imgPower
			// and imgMute end at ALPHA_BUTTON_HAVE_CMD. A duplicate order just sets the same alpha
			// twice.
			for (IR_CMD irCmd : irTVList) {
				int order = irCmd.get_ORDER();
				initControl(order, true);
			}
		}

	}

	private void initState() {
		imgSwitch.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgPower.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgBack.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgVolumeUp.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgVolumeDown.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgMute.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgNumber.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgChannelUp.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgChannelDown.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgExit.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgMenu.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgMore.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgUp.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgLeft.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgRight.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgDown.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
		imgOk.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
	}

	/**
	 * Overload of the listener-wiring initControl: sets one button's alpha from an order, bright
	 * when isLearn is true and dim when false. Orders with no matching case are ignored.
	 */
	private void initControl(int order, boolean isLearn) {
		switch (order) {
		case DeviceConfig.TV.BUTTON_INPUT:
			imgSwitch.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_POWER:
			imgPower.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_BACK:
			imgBack.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_VOLUME_UP:
			imgVolumeUp.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_VOLUME_DOWN:
			imgVolumeDown.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_MUTE:
			imgMute.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_NUMBER:
			imgNumber.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_CHANNEL_UP:
			imgChannelUp.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_CHANNEL_DOWN:
			imgChannelDown.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_EXIT:
			imgExit.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_MENU:
			imgMenu.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_MORE:
			imgMore.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_UP:
			imgUp.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_LEFT:
			imgLeft.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_RIGHT:
			imgRight.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_DOWN:
			imgDown.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		case DeviceConfig.TV.BUTTON_OK:
			imgOk.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
			break;
		default:
			break;
		}
	}

	/**
	 * Unregisters in onDestroy, matching the once-per-fragment registration that
	 * initCancelLearnEvent guards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBrCancelLearnState != null) {
			mActivity.unregisterReceiver(mBrCancelLearnState);
			mBrCancelLearnState = null;
		}
	}

	/**
	 * Asks the table whether this device has a command stored for the order; decides whether the
	 * long-press dialog offers a delete item.
	 */
	private boolean isOrderExist(int order) {
		IRCmdDAO irCmdDAO = new IRCmdDAO(getActivity());
		boolean isExist = irCmdDAO.isCmdExist(device.getID(), order);
		irCmdDAO.close();
		return isExist;
	}

	@Override
	public void onClick(View v) {
		// -1 marks a view with no sendable order; the number button leaves it at -1, so it opens
		// its dialog and sends nothing.
		int order = -1;
		switch (v.getId()) {
		case R.id.tv_switch:
			order = DeviceConfig.TV.BUTTON_INPUT;
			break;
		case R.id.tv_power:
			order = DeviceConfig.TV.BUTTON_POWER;
			break;
		case R.id.tv_back:
			order = DeviceConfig.TV.BUTTON_BACK;
			break;
		case R.id.tv_volume_up:
			order = DeviceConfig.TV.BUTTON_VOLUME_UP;
			break;
		case R.id.tv_volume_down:
			order = DeviceConfig.TV.BUTTON_VOLUME_DOWN;
			break;
		case R.id.tv_mute:
			order = DeviceConfig.TV.BUTTON_MUTE;
			break;
		case R.id.tv_number:
			// The number key sends nothing itself; it opens NumberDialog with the device ID under
			// "deviceId".
			NumberDialog numberDialog = new NumberDialog();
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", device.getID());
			numberDialog.setArguments(bundle);
			numberDialog.show(fragmentManager);
			break;
		case R.id.tv_chanel_up:
			order = DeviceConfig.TV.BUTTON_CHANNEL_UP;
			break;
		case R.id.tv_chanel_down:
			order = DeviceConfig.TV.BUTTON_CHANNEL_DOWN;
			break;
		case R.id.tv_exit:
			order = DeviceConfig.TV.BUTTON_EXIT;
			break;
		case R.id.tv_menu:
			order = DeviceConfig.TV.BUTTON_MENU;
			break;
		case R.id.tv_more:
			order = DeviceConfig.TV.BUTTON_MORE;
			break;
		case R.id.tv_up:
			order = DeviceConfig.TV.BUTTON_UP;
			break;
		case R.id.tv_left:
			order = DeviceConfig.TV.BUTTON_LEFT;
			break;
		case R.id.tv_ok:
			order = DeviceConfig.TV.BUTTON_OK;
			break;
		case R.id.tv_right:
			order = DeviceConfig.TV.BUTTON_RIGHT;
			break;
		case R.id.tv_down:
			order = DeviceConfig.TV.BUTTON_DOWN;
			break;
		default:
			break;
		}
		if (order != -1) {
			activeCommand(order);
		}
	}

	/**
	 * Resolves the order to a command row ID for this device; -1 from getIDByOrder means no
	 * command is stored, so the tap is dropped. The send result is not used, as both callbacks are
	 * empty.
	 */
	private void activeCommand(int order) {
		IRCmdDAO irCmdDAO = new IRCmdDAO(mActivity);
		final int id = irCmdDAO.getIDByOrder(device.getID(), order);
		irCmdDAO.close();
		if (id != -1) {
			TaskManager task = new TaskManager();
			task.activeCommandIR(mActivity, true, new ModelManagerListener() {

				@Override
				public void onSuccess(Object object) {
				}

				@Override
				public void onError() {
				
				}
			}, id);

		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Same view-to-order mapping as onClick but without the number button, so a long press on
		// it stays at -1 and shows no dialog.
		int order = -1;
		switch (v.getId()) {
		case R.id.tv_switch:
			order = DeviceConfig.TV.BUTTON_INPUT;
			break;
		case R.id.tv_power:
			order = DeviceConfig.TV.BUTTON_POWER;
			break;
		case R.id.tv_back:
			order = DeviceConfig.TV.BUTTON_BACK;
			break;
		case R.id.tv_volume_up:
			order = DeviceConfig.TV.BUTTON_VOLUME_UP;
			break;
		case R.id.tv_volume_down:
			order = DeviceConfig.TV.BUTTON_VOLUME_DOWN;
			break;
		case R.id.tv_mute:
			order = DeviceConfig.TV.BUTTON_MUTE;
			break;
		case R.id.tv_chanel_up:
			order = DeviceConfig.TV.BUTTON_CHANNEL_UP;
			break;
		case R.id.tv_chanel_down:
			order = DeviceConfig.TV.BUTTON_CHANNEL_DOWN;
			break;
		case R.id.tv_exit:
			order = DeviceConfig.TV.BUTTON_EXIT;
			break;
		case R.id.tv_menu:
			order = DeviceConfig.TV.BUTTON_MENU;
			break;
		case R.id.tv_more:
			order = DeviceConfig.TV.BUTTON_MORE;
			break;
		case R.id.tv_up:
			order = DeviceConfig.TV.BUTTON_UP;
			break;
		case R.id.tv_left:
			order = DeviceConfig.TV.BUTTON_LEFT;
			break;
		case R.id.tv_ok:
			order = DeviceConfig.TV.BUTTON_OK;
			break;
		case R.id.tv_right:
			order = DeviceConfig.TV.BUTTON_RIGHT;
			break;
		case R.id.tv_down:
			order = DeviceConfig.TV.BUTTON_DOWN;
			break;

		default:
			break;
		}
		if (order != -1) {
			showDialogChoice(order);
		}
		// Returning true consumes the long press, so Android does not also deliver a click for it.
		return true;
	}

	/**
	 * Builds the items so positions match the switch in onClickOk: position 0 is always learn, and
	 * position 1, delete, is added only when isOrderExist finds a stored command for the order.
	 */
	private void showDialogChoice(final int order) {
		String title = getString(R.string.app_name);
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(getString(R.string.txt_item_learn_cmd));
		if (isOrderExist(order)) {
			arrayList.add(getString(R.string.txt_item_delete_cmd));
		}

		String[] items = arrayList.toArray(new String[arrayList.size()]);
		new DialogUtils().showDialogChoice(mActivity, title, items,
				R.string.button_close, R.string.button_select, false,
				new CustomDialogListener() {

					@Override
					public void onClickOk(int which) {
						switch (which) {
						case 0:
							TaskManager task = new TaskManager();
							// The learn request carries the device ID, the literal 2 and the
							// order; a non-negative command ID in the success result means a new
							// row exists, so initData reloads and brightens the button.
							task.learnIR(mActivity, true,
									new ModelManagerListener() {

										@Override
										public void onSuccess(Object object) {
											if (object != null) {
												int idCmd = (Integer) object;
												if (idCmd >= 0) {
													initData();
												}
											}
										}

										@Override
										public void onError() {
										}
									}, device.getID(), 2,
									order);
							break;
						case 1:
							// Any exception while looking up the ID or starting the delete is
							// caught below, printed and swallowed, leaving the button state as it
							// was.
							try {
								IRCmdDAO irCmdDAO = new IRCmdDAO(mActivity);
								// The row ID is read now and captured for the callback, which
								// deletes that local row after the delete request reports a
								// non-negative result.
								final int id = irCmdDAO.getIDByOrder(
										device.getID(), order);
								irCmdDAO.close();
								TaskManager taskDelete = new TaskManager();
								taskDelete.deleteCommandIR(mActivity, true,
										new ModelManagerListener() {

											@Override
											public void onSuccess(Object object) {
												if (object != null) {
													int result = (Integer) object;
													if (result >= 0) {
														// Dims just this button instead of a full reload,
														// then removes the row so a later tap or long press
														// finds no command.
														initControl(order, false);
														IRCmdDAO irCmdDAO = new IRCmdDAO(
																mActivity);
														irCmdDAO
																.deleteCmdToDB(id);
														irCmdDAO.close();
													}
												}
											}

											@Override
											public void onError() {
											}
										}, id);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;

						default:
							break;
						}

					}

					@Override
					public void onClickCancel() {
					}
				}, fragmentManager);

	}

	@Override
	public void onClickButton(int position) {

	}

}
