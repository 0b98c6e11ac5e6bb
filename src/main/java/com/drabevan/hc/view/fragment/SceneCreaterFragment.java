/*
 * Builds the screen for creating a scene, or editing one when a rule time input is passed in.
 * InitDeviceDataAsync loads the current room's devices off the UI thread. In edit mode it also
 * restores the saved name, avatar, weekdays, time and device values, and initAdapter then shows
 * the devices in a grid. Device callbacks and the picker dialogs change the shared fields
 * deviceList, days, hour, min and mAvatar in place. On save, validateForm gates SaveSceneAsync,
 * which sends a create request and polls the result field until a broadcast fills it. It then
 * rewrites the local rule records under the returned id.
 */
package com.drabevan.hc.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.common.primitives.Ints;
import com.drabevan.hc.R;
import com.drabevan.hc.callback.CustomDialogListener;
import com.drabevan.hc.callback.DialogListener;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.custom.MarginDecoration;
import com.drabevan.hc.db.dao.RuleDeviceOutputDAO;
import com.drabevan.hc.db.dao.RuleTimeInputDAO;
import com.drabevan.hc.db.dao.RuleUserDAO;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.entities.ROOM;
import com.drabevan.hc.entities.RULE_DEVICE_OUTPUT;
import com.drabevan.hc.entities.RULE_TIME_INPUT;
import com.drabevan.hc.entities.RULE_USER;
import com.drabevan.hc.model.DeviceManager;
import com.drabevan.hc.model.HCMessage;
import com.drabevan.hc.model.Rule;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.util.NetworkUtil;
import com.drabevan.hc.util.TypeFaceProvider;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.util.WakeLocker;
import com.drabevan.hc.view.adapter.DeviceAdapter;
import com.drabevan.hc.view.adapter.holder.DeviceItem;
import com.drabevan.hc.view.widget.ProgressDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.TimePickerDialog;
import com.rey.material.widget.CheckBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that acts as both the device grid's listener and the click handler for the save button,
 * the time label, the repeat label and the avatar image.
 */
public class SceneCreaterFragment extends BaseContainerFragment implements
        View.OnClickListener, DeviceAdapter.DeviceListener {
    private Typeface tf;
    private RecyclerView mRecyclerView;
    private DeviceAdapter mDeviceAdapter = null;
    /**
     * Devices of the current room; selection and the STATE value of each entry become the scene's
     * outputs when saving.
     */
    private ArrayList<DEVICE> deviceList = new ArrayList<>();
    private RULE_USER ruleUser;
    private EditText edtSceneName;
    private ImageView ivAvatar;
    private FloatingActionButton btnSave;
    private TextView tvSelect, tvTime;
    private TextInputLayout til;
    private CheckBox mCbRepeat;

    /**
     * Non-null only in edit mode; besides time fields it also supplies the scene name, avatar and
     * rule user id shown when editing.
     */
    private RULE_TIME_INPUT timeInput;

    /**
     * -1 marks a scene that has no server id yet; in edit mode it holds the id of the scene being
     * replaced until the save succeeds.
     */
    private int mRuleUserId = -1;
    private int mAvatar = 1;
    /**
     * Id sent back through mHandleMessageReceiver; -1 means no reply yet and is what the save loop
     * polls for.
     */
    private int result = -1;

    /**
     * Built during save with the rule user id of the old scene, then switched to the id returned
     * for the new scene before being stored.
     */
    private RULE_TIME_INPUT newTimeInput;
    /**
     * Outputs gathered for the save request; every one gets the same id, one above the largest
     * stored, and is later re-pointed at the returned rule user id.
     */
    private ArrayList<RULE_DEVICE_OUTPUT> deviceOutputs = new ArrayList<>();

    /**
     * Repeat days as binary digits: index 0 is a placeholder that is dropped when saving, index 1
     * is the highest bit and index 8 the lowest. The default string "10000000" equals 128, which
     * the days dialog restores when no weekday is picked.
     */
    private String[] days = {"", "1", "0", "0", "0", "0", "0", "0", "0"};
    /**
     * Scene time in 24-hour form, shown through setTime and written into the new time input on
     * save.
     */
    private int hour = 0, min = 0;

    private String name = "";

    public SceneCreaterFragment() {
    }

    /**
     * Edit-mode constructor; a non-null time input puts the fragment into edit mode by copying the
     * id of the rule user it belongs to.
     */
    @SuppressLint("ValidFragment")
    public SceneCreaterFragment(RULE_TIME_INPUT timeInput) {
        this.timeInput = timeInput;
        if (timeInput != null) {
            mRuleUserId = timeInput.getRULE_USER_ID();
        }

    }


    /**
     * The arguments bundle is empty, so the time input reaches the fragment only through the
     * constructor and, after recreation, through onSaveState.
     */
    public static SceneCreaterFragment newInstance(RULE_TIME_INPUT timeInput) {
        SceneCreaterFragment fragment = new SceneCreaterFragment(timeInput);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Device loading runs only on the first launch; a restored fragment rebuilds its list in
     * onRestoreState instead.
     */
    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();
        new InitDeviceDataAsync().execute();

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here, before any background load starts, because initData and
        // initAdapter write to them.
        View mRootView = inflater.inflate(R.layout.fragment_scene_create, container, false);
        initUI(mRootView);

        initReceiveColorEvent();
        return mRootView;
    }

    private BroadcastReceiver mBrReceiveColor = null;

    /**
     * Registers the colour receiver only once, guarded by the null check; onDestroy unregisters it
     * and clears the field so a later call can register it again.
     */
    private void initReceiveColorEvent() {
        if (mBrReceiveColor == null) {
            mBrReceiveColor = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        // A colour broadcast is applied to the RGB device picked last through
                        // onRGBSelected and is ignored when none is set. The colour is stored as
                        // that device's STATE, with 1 used when the extra is absent.
                        if ("scene_color_event".equals(action)) {
                            int mColor = intent.getIntExtra("color", 1);
                            if (mCurrentRGBDevice != null) {
                                mCurrentRGBDevice.setSTATE(mColor);
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("scene_color_event");
            Utils.registerReceiver(mActivity, mBrReceiveColor, intentFilter);
        }
    }

    /**
     * Set by onRGBSelected so that the colour broadcast, which carries no device id, knows which
     * device to update.
     */
    private DEVICE mCurrentRGBDevice = null;

    private void initUI(View mRootView) {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        mCbRepeat = (CheckBox) mRootView.findViewById(R.id.switches_cb);
        til = (TextInputLayout) mRootView.findViewById(R.id.tilSceneName);
        ivAvatar = (ImageView) mRootView.findViewById(R.id.iv_avatar);
        edtSceneName = (EditText) mRootView.findViewById(R.id.edt_scene_name);
        tvSelect = (TextView) mRootView.findViewById(R.id.repeat);
        tvTime = (TextView) mRootView.findViewById(R.id.time);
        tvSelect.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        ivAvatar.setImageResource(R.drawable.bg_scene_1);
        tf = TypeFaceProvider.get(mActivity, "fonts/helveticaneuelight.ttf");
        btnSave = (FloatingActionButton) mRootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        // Enabling repeat makes the day and time labels fully opaque and clickable; disabling it
        // dims them to 40% and ignores their clicks.
        mCbRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (buttonView.isChecked()) {
                    tvSelect.setAlpha(1f);
                    tvSelect.setEnabled(true);
                    tvTime.setAlpha(1f);
                    tvTime.setEnabled(true);
                } else {
                    tvSelect.setAlpha(0.4f);
                    tvSelect.setEnabled(false);
                    tvTime.setAlpha(0.4f);
                    tvTime.setEnabled(false);
                }
            }
        });
        // A stored REPEAT of 0 or -1 means the scene has no schedule, so the repeat box starts
        // unchecked. The views are also set directly here, so the first look does not rely on the
        // listener firing.
        if (timeInput != null && timeInput.getREPEAT() != 0 && timeInput.getREPEAT() != -1) {
            mCbRepeat.setChecked(true);
            tvSelect.setAlpha(1f);
            tvSelect.setEnabled(true);
            tvTime.setAlpha(1f);
            tvTime.setEnabled(true);

        } else {
            mCbRepeat.setChecked(false);
            tvSelect.setAlpha(0.4f);
            tvSelect.setEnabled(false);
            tvTime.setAlpha(0.4f);
            tvTime.setEnabled(false);

        }
    }

    @Override
    public void onClick(View v) {
        // Saving runs on a background task because saveSceneInfoToDB blocks while it polls for the
        // server reply.
        if (v == btnSave) {
            if (validateForm()) {
                new SaveSceneAsync().execute();
            }
        } else if (v == tvTime) {
            showTimeDialog();

        } else if (v == ivAvatar) {
            showAvatarDialog();
        } else if (v == tvSelect) {
            showDaysDialog();
        }
    }

    /**
     * Checks in order: the room must have devices, then the name must be non-blank, then at least
     * one device must be ticked. Only the first failure found is reported, through a dialog, a
     * field error or a toast, and the method returns true only when all three pass.
     */
    private boolean validateForm() {
        boolean ok = false;
        // With no devices at all the dialog offers only a close button, and both callbacks do
        // nothing.
        if (deviceList == null || deviceList.size() == 0) {
            String title = getString(R.string.app_name);
            new DialogUtils().showDialog(mActivity, title, getString(R.string.msg_no_device), R.string.button_close, -1, false, new DialogListener() {
                @Override
                public void onClickOk() {

                }

                @Override
                public void onClickCancel() {

                }
            }, fragmentManager);
            return ok;
        }
        // Blank or whitespace-only names show an error in the TextInputLayout, drawn in the light
        // typeface loaded in initUI.
        if (edtSceneName.getText().toString().trim().isEmpty()) {
            SpannableString errorText = Utils.setErrorFont(tf,
                    getString(R.string.msg_edittext_error_scene_name_not_input));
            til.setError(errorText);
        } else {
            // Clears any earlier name error before the device check, so a correct name no longer
            // shows the old message.
            til.setErrorEnabled(false);
            // Validate Device
            if (!isHasDeviceTicked()) {
                Toast.makeText(mActivity, getString(R.string.txt_title_not_select_device), Toast.LENGTH_SHORT).show();
            } else {
                ok = true;
            }
        }
        return ok;
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            mActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }


    /**
     * Receives the id of the rule created on the server.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

        // Runs on the main thread while the save loop sleeps on the worker thread and reads result
        // between naps. Bundle.getInt returns 0 for a missing key, and the loop accepts any value
        // other than -1 as a reply.
        @Override
        public void onReceive(Context context, Intent intent) {
            int message = intent.getExtras().getInt("message");
            try {
                result = message;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Acquires the wake lock and releases it right away through WakeLocker.
            WakeLocker.acquire(mActivity);
            WakeLocker.release();

        }
    };

    /**
     * Runs on the SaveSceneAsync worker thread. It builds the rule user, time input and outputs,
     * sends the create request, then polls every 500 ms until a reply, a lost network or the
     * timeout. After a reply it deletes the old scene when editing, adopts the returned id and
     * writes the new records. The DAOs are closed and the receiver removed in every case.
     */
    private void saveSceneInfoToDB() {
        RuleUserDAO ruleUserDAO = new RuleUserDAO(mActivity);
        RuleTimeInputDAO timeInputDAO = new RuleTimeInputDAO(mActivity);
        RuleDeviceOutputDAO ruleDeviceOutputDAO = new RuleDeviceOutputDAO(mActivity);

        try {

            int idUser = HCMessage.getInstance().getIdUser();
            int condition = 2;
            ROOM room = mActivity.getRoom();
            int FLOOR_ID = room.getFLOOR_ID();
            int ROOM_ID = room.getID();
            int ENABLED = 1;
            // The rule user keeps the old id, or -1, for now; its id is replaced with the server's
            // reply before it is inserted.
            ruleUser = new RULE_USER(mRuleUserId, idUser, edtSceneName.getText().toString().trim(), condition, mAvatar,
                    FLOOR_ID, ROOM_ID, ENABLED);
            // New ids are one above the largest stored id, for example 41 when the largest is 40.
            int TIME_ID = timeInputDAO.getLastRuleTimeInputId() + 1;
            int COMBINE = 1;
            int ACTIVE = 1;
            String dayValues = "";

            StringBuilder builder = new StringBuilder();

            // Empty placeholders are skipped. The default days give "10000000", and Monday plus
            // Sunday give "00000011".
            for (String s : days) {
                if (s.trim().length() > 0) {
                    builder.append(s);
                }
            }
            dayValues = builder.toString();
            // Parsed as base 2: "00000011" becomes 3 and "10000000" becomes 128. A string of
            // non-binary digits would throw here, which lands in the outer catch and shows the
            // save-failed toast.
            int repeat = Integer.parseInt(dayValues, 2);
            Logger.d("dayValues", "dayValues == " + dayValues + " --- repeat == " + repeat);
            // An unchecked repeat box stores -1 whatever days were picked, and initUI reads -1
            // back as no schedule.
            if (!mCbRepeat.isChecked()) {
                repeat = -1;
            }
            // hour and min come from the time dialog, or from the edited scene.
            newTimeInput = new RULE_TIME_INPUT(TIME_ID, mRuleUserId, COMBINE, ACTIVE, hour, min, repeat);
            int DEVICE_OUT_ID = ruleDeviceOutputDAO.getLastRuleDeviceOutId() + 1;
            // Each ticked device is saved with its current STATE as the output value, including a
            // colour set through the picker.
            for (DEVICE device : deviceList) {
                if (device.isSelected()) {
                    int deviceId = device.getID();
                    int VALUE = device.getSTATE();
                    RULE_DEVICE_OUTPUT deviceOutput = new RULE_DEVICE_OUTPUT(DEVICE_OUT_ID, mRuleUserId, deviceId, VALUE);
                    deviceOutputs.add(deviceOutput);
                }
            }

            // Create new scene
            ArrayList<RULE_TIME_INPUT> ruleTimeInputs = new ArrayList<>();
            // The time input goes into the request only when repeat is on, so a scene without a
            // schedule is sent with an empty time list.
            if (mCbRepeat.isChecked()) {
                ruleTimeInputs.add(newTimeInput);
            }

            // Registered before the request is sent, so a fast reply cannot arrive before anything
            // is listening for it.
            Utils.registerReceiver(mActivity, mHandleMessageReceiver, new IntentFilter(
                    "com.drabevan.hc.action.DISPLAY_MESSAGE"));
            // Only the name, condition, avatar, location, time inputs and device outputs are
            // filled; the other list arguments are sent empty.
            Rule.sendCreateRuleUserOne(edtSceneName.getText().toString().trim(),
                    condition, mAvatar, FLOOR_ID, ROOM_ID, new ArrayList<>(),
                    ruleTimeInputs, deviceOutputs, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            // Each pass sleeps 500 ms, so the wait lasts about (Constant.TIMEOUT + 1) half-seconds
            // before the timeout toast. Losing the network ends the wait at once.
            int timeout = 0;
            while (true) {
                if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                    Logger.d("sendCreateRuleUserOne", "network error");
                    showToastError(getString(R.string.msg_network_error));
                    break;
                }
                // The timeout and network branches leave without writing anything locally;
                // SaveSceneAsync still navigates back afterwards.
                if (timeout > Constant.TIMEOUT) {
                    Logger.d("sendCreateRuleUserOne", "timeout");
                    showToastError(getString(R.string.msg_login_timeout));
                    break;
                }
                timeout++;

                // An interrupt only cuts the current nap short, and the loop carries on polling.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Any reply other than -1 is taken as the id of the newly created rule user.
                if (result != -1) {
                    Logger.d("result", "result == " + result);
                    // The edited scene is deleted only now that the hub has created the new one.
                    ruleDeviceOutputDAO.deleteRuleDeviceOutputByRuleUserIdToDB(mRuleUserId);
					/* Delete scene */
                    if (mRuleUserId != -1) {
                        // Send delete scene to the server
                        Rule.sendDeleteRuleUser(mRuleUserId);

                        // Delete scene from local DB
                        ruleUserDAO.deleteRuleUserById(mRuleUserId);
                        // Removes the old scene's time inputs, so the edited scene does not keep
                        // its old schedule next to the new one.
                        timeInputDAO.deleteRuleTimeInputByRuleUserId(mRuleUserId);
                        // This sleep is inside the outer try, so an interrupt here jumps to the
                        // save-failed toast and skips the inserts below.
                        Thread.sleep(1000);
                        mRuleUserId = -1;
                    }
                    // Reached with -1 both for new scenes and for edited scenes after the reset
                    // above, so both adopt the server id.
                    if (mRuleUserId == -1) {
                        mRuleUserId = result;
                        // The rule user and time input were built with the old id or -1, so both
                        // are re-pointed before they are inserted.
                        ruleUser.setID(mRuleUserId);
                        newTimeInput.setRULE_USER_ID(mRuleUserId);
                        Logger.d("mRuleUserId", "mRuleUserId == " + mRuleUserId);
                    }
					/*
					 * Insert Rule User to DB
					 */
                    ruleUserDAO.insertRuleUserToDB(ruleUser);
					/*
					 * Insert New TimeInput to DB
					 */
                    if (mCbRepeat.isChecked()) {
                        // Matches the request: a time input is stored only when repeat was on.
                        timeInputDAO.insertRuleTimeInputToDB(newTimeInput);
                    }

					/*
					 * Insert Rule Device Output to DB
					 */
                    for (RULE_DEVICE_OUTPUT deviceOutput : deviceOutputs) {
                        // Each output gets the new rule user id, since it was built with the old
                        // one.
                        deviceOutput.setRULE_USER_ID(mRuleUserId);
                        ruleDeviceOutputDAO.insertRuleDeviceOutputToDB(deviceOutput);
                    }

                    // Leaves the poll loop after a successful write.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToastError(getString(R.string.msg_scene_save_fail));
        } finally {
            // Runs on success, failure and timeout alike, so the DAOs are always closed and the
            // scene list is always flagged as changed.
            ruleUserDAO.close();
            timeInputDAO.close();
            ruleDeviceOutputDAO.close();
            SceneFragment.isEdited = true;
            try {
                // Unregistering fails when the receiver was never registered, for example when
                // building the request threw first; the error is logged and ignored.
                mActivity.unregisterReceiver(mHandleMessageReceiver);
            } catch (Exception ex) {
                Logger.e("UnRegister Receiver Error", "> fail", true);
            }
        }
    }

    /**
     * Runs on the InitDeviceDataAsync worker thread, which is why each view change is posted to
     * the UI thread. When the activity has no room, deviceList stays as it was and no edit data is
     * loaded.
     */
    private void initData() {
        // Init device list
        ROOM room = mActivity.getRoom();
        if (room != null) {
            // Replaces the list, so any earlier ticks are dropped before the edited scene's
            // outputs are applied.
            deviceList = DeviceManager.getInstance().getAllDeviceSceneFomDB(room.getID());
            if (timeInput != null) {
                name = timeInput.getNAME();
                mAvatar = timeInput.getAVATAR();
                // The name field is updated on the UI thread because this method runs in the
                // background.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        edtSceneName.setText(name);
                    }
                });
                setAvatar();

                // Only a stored schedule overwrites days; 0 or -1 keep the default "10000000".
                final int repeat = timeInput.getREPEAT();
                if (repeat != 0 && repeat != -1) {
                    String bin;
                    try {
                        // OR-ing 0x100 forces nine binary digits and substring(1) drops the forced
                        // one, leaving eight zero-padded digits. For 3 that gives "00000011", and
                        // for 128 it gives "10000000"; bits above the low eight are masked off.
                        bin = Integer.toBinaryString(repeat & 0xFF | 0x100).substring(1);
                        Logger.d("", "bin == " + bin);
                        // The leading space adds a placeholder ahead of the eight digits, and the
                        // save step drops it because it trims to empty.
                        days = (" " + bin).split("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Ticks every device that has a saved output and restores its value, so the grid
                // opens showing the scene as it was stored.
                RuleDeviceOutputDAO OutputDao = new RuleDeviceOutputDAO(mActivity);
                try {
                    ArrayList<RULE_DEVICE_OUTPUT> ruleDeviceOutputArr =
                            OutputDao.getRuleDeviceOutputByRuleUserId(timeInput.getRULE_USER_ID());
                    if (ruleDeviceOutputArr != null && ruleDeviceOutputArr.size() > 0) {
                        for (RULE_DEVICE_OUTPUT ruleDeviceOutput : ruleDeviceOutputArr) {
                            if (ruleDeviceOutput != null) {
                                int deviceId = ruleDeviceOutput.getDEVICE_ID();
                                int value = ruleDeviceOutput.getVALUE();
                                // Outputs whose device is no longer in the room are silently
                                // skipped by setDeviceTick.
                                setDeviceTick(deviceId, value);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    OutputDao.close();
                }

                // Restored last; initAdapter then shows this time through setTime.
                hour = timeInput.getHOUR();
                min = timeInput.getMIN();
            }
        }
    }

    /**
     * Posted to the UI thread because it is also called from initData in the background.
     */
    private void setAvatar() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (mAvatar) {
                    case 1:
                        ivAvatar.setImageResource(R.drawable.bg_scene_1);
                        break;
                    case 2:
                        ivAvatar.setImageResource(R.drawable.bg_scene_2);
                        break;
                    case 3:
                        ivAvatar.setImageResource(R.drawable.bg_scene_3);
                        break;
                    // Any id other than 1, 2 or 3 shows the third image, while mAvatar itself
                    // keeps the out-of-range value.
                    default:
                        ivAvatar.setImageResource(R.drawable.bg_scene_3);
                        break;
                }
            }
        });
    }

    /**
     * Formats with the Vietnamese or English 12-hour pattern, chosen by the current locale. Any
     * formatting error is only printed, and the label keeps its old text.
     */
    private void setTime(final int hour, final int min) {
        try {
            final String time12 = Utils.getFormattedTime(Utils.isVietnameseLocate() ?
                            Constant.format12vi : Constant.format12en,
                    hour, min);
            System.out.println(time12);
            Logger.d("", "time 12 == " + time12);
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tvTime.setText(time12);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on device id and stops at the first match, so a duplicate id in the list only ever
     * has its first entry ticked.
     */
    private void setDeviceTick(int deviceId, int value) {
        if (deviceList != null && deviceList.size() != 0) {
            for (DEVICE device : deviceList) {
                if (deviceId == device.getID()) {
                    device.setSTATE(value);
                    // Ticking here is what makes saveSceneInfoToDB include the device as an
                    // output.
                    device.setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * True as soon as one selected device is found; an empty or null list gives false.
     */
    private boolean isHasDeviceTicked() {
        boolean isTicked = false;
        if (deviceList != null && deviceList.size() != 0) {
            for (DEVICE device : deviceList) {
                if (device.isSelected()) {
                    isTicked = true;
                    break;
                }
            }
        }
        return isTicked;
    }

    /**
     * Must run on the UI thread after deviceList is loaded, because it copies the list into a new
     * adapter. It also relies on the RecyclerView already having a GridLayoutManager.
     */
    private void initAdapter() {
        mDeviceAdapter = new DeviceAdapter(mActivity, this, false);
        for (DEVICE device : deviceList) {
            mDeviceAdapter.addItem(device);
        }
        // The cast depends on the layout manager set for the RecyclerView in the layout.
        final GridLayoutManager manager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // View types 2 and 3 take a full row
                switch (mDeviceAdapter.getItemViewType(position)) {
                    case DeviceItem.DYMMER_TYPE:
                        return manager.getSpanCount();
                    case DeviceItem.FAN_TYPE:
                        return manager.getSpanCount();
                    default:
                        // Other device types take 4 columns on a small screen and 3 otherwise; how
                        // many share a row depends on the grid's span count.
                        return Utils.isSmallScreen(mActivity) ? 4 : 3;
                }
            }
        });
        mRecyclerView.addItemDecoration(new MarginDecoration(mActivity));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mDeviceAdapter);
        // Shows the loaded or restored time once the grid is ready.
        setTime(hour, min);
    }

    private void notifyAdapter() {
        if (mDeviceAdapter != null) {
            mDeviceAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mActivity.showBackIcon();
        mActivity.setHeaderTitle(getString(R.string.title_create_scene));
    }

    /**
     * Unregisters the colour receiver and clears it, matching the single registration in
     * initReceiveColorEvent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBrReceiveColor != null) {
            mActivity.unregisterReceiver(mBrReceiveColor);
            mBrReceiveColor = null;
        }
    }

    @Override
    public void onDimmerSeekbarChanged(int deviceId, int level) {

    }

    @Override
    public void onFanSeekbarChanged(int deviceId, int level) {
    }

    @Override
    public void onTickChanged(Object device, boolean selected) {
    }

    /**
     * Toggles a light between states 1 and 2: 2 becomes 1, and any other value, including 1,
     * becomes 2.
     */
    @Override
    public void onLightClicked(Object object) {
        DEVICE device = (DEVICE) object;
        if (device != null) {
            int state = device.getSTATE();
            // Only the stored STATE changes; the new value is saved as the output when the scene
            // is saved.
            device.setSTATE(state == 2 ? 1 : 2);
            notifyAdapter();
        }
    }

    /**
     * Down raises STATE by one, capped at 8; for example 8 stays 8 and 3 becomes 4.
     */
    @Override
    public void onDownClicked(Object object) {
        DEVICE device = (DEVICE) object;
        if (device != null) {
            int state = device.getSTATE();
            state++;
            if (state > 8) state = 8;
            device.setSTATE(state);
            notifyAdapter();
        }
    }

    /**
     * Up lowers STATE by one with a floor of 1, so 1 stays 1 and 5 becomes 4.
     */
    @Override
    public void onUpClicked(Object object) {
        DEVICE device = (DEVICE) object;
        if (device != null) {
            int state = device.getSTATE();
            state--;
            if (state < 1) state = 1;
            device.setSTATE(state);
            notifyAdapter();
        }
    }

    /**
     * Same step as onUpClicked: one lower, never below 1.
     */
    @Override
    public void onLeftClicked(Object object) {
        DEVICE device = (DEVICE) object;
        if (device != null) {
            int state = device.getSTATE();
            state--;
            if (state < 1) state = 1;
            device.setSTATE(state);
            notifyAdapter();
        }

    }

    /**
     * Same step as onDownClicked: one higher, never above 8.
     */
    @Override
    public void oRightClicked(Object object) {
        DEVICE device = (DEVICE) object;
        if (device != null) {
            int state = device.getSTATE();
            state++;
            if (state > 8) state = 8;
            device.setSTATE(state);
            notifyAdapter();
        }
    }

    /**
     * Remembers the device so the colour broadcast from the picker can be applied to it.
     */
    @Override
    public void onRGBSelected(Object device) {
        mCurrentRGBDevice = (DEVICE) device;
        if (mCurrentRGBDevice != null)
            showColorPickerDialog(mCurrentRGBDevice);
    }

    @Override
    public void onTurnOnClicked() {

    }

    @Override
    public void onTurnOffClicked() {

    }

    @Override
    public void onTurnOnLongClicked() {

    }

    @Override
    public void onTurnOffLongClicked() {

    }

    @Override
    public void onLightLongClicked(Object object) {
    }

    @Override
    public void onDimmerLongClicked(Object object) {

    }

    @Override
    public void onFanLongClicked(Object object) {

    }

    @Override
    public void onBlindHoLongClicked(Object object) {

    }

    @Override
    public void onBlindVeLongClicked(Object object) {

    }

    @Override
    public void onRGBLongClicked(Object object) {

    }

    @Override
    public void onAirCmdClicked(Object object) {
    }

    @Override
    public void onAirCmdLongClicked(Object object) {

    }

    /**
     * The picker opens with the device's STATE as its start colour; the chosen colour comes back
     * through the scene_color_event broadcast.
     */
    private void showColorPickerDialog(DEVICE device) {
        int mColor = device.getSTATE();
        ColorPickerDialogFragment dialogFragment = ColorPickerDialogFragment.newInstance(Constant.SCENE_COLOR_DIALOG_ID, null,
                null, mColor, true);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.LightPickerDialogTheme);
        dialogFragment.show(mActivity.getFragmentManager(), "d");
    }


    /**
     * Restores every field that onSaveState wrote, under the same keys, then rebuilds the grid and
     * the avatar from them.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        deviceList = savedInstanceState.getParcelableArrayList("deviceList");
        timeInput = savedInstanceState.getParcelable("timeInput");
        name = savedInstanceState.getString("name");
        mAvatar = savedInstanceState.getInt("mAvatar");
        hour = savedInstanceState.getInt("hour");
        min = savedInstanceState.getInt("min");
        mRuleUserId = savedInstanceState.getInt("mRuleUserId");
        days = savedInstanceState.getStringArray("days");

        edtSceneName.setText(name);
        // Also redraws the time label through setTime.
        initAdapter();
        setAvatar();
    }

    /**
     * Saves the device list with its ticks and values, the edit target and the form fields, so a
     * recreated fragment does not lose them.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putParcelableArrayList("deviceList", deviceList);
        outState.putParcelable("timeInput", timeInput);
        outState.putString("name", name);
        outState.putInt("mAvatar", mAvatar);
        outState.putInt("hour", hour);
        outState.putInt("min", min);
        outState.putInt("mRuleUserId", mRuleUserId);
        outState.putStringArray("days", days);

    }

    /**
     * In edit mode the dialog starts from the edited scene's time, which the OK handler keeps
     * updated.
     */
    private void showTimeDialog() {
        if (timeInput != null) {
            hour = timeInput.getHOUR();
            min = timeInput.getMIN();
        }
        Dialog.Builder builder = new TimePickerDialog.Builder(
                R.style.Material_App_Dialog_TimePicker_Light, hour, min) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // OK copies the picked time into hour and min, and into the edited scene's time
                // input when there is one.
                TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
                hour = dialog.getHour();
                min = dialog.getMinute();
                if (timeInput != null) {
                    timeInput.setHOUR(hour);
                    timeInput.setMIN(min);
                }
                // The label shows the 12-hour form with an AM/PM marker, while hour and min keep
                // the 24-hour values.
                SimpleDateFormat formatSource = new SimpleDateFormat("hh:mm aa");
                String time12 = dialog.getFormattedTime(formatSource);
                tvTime.setText(time12);
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.positiveAction(getString(R.string.button_ok))
                .negativeAction(getString(R.string.button_cancel));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);

    }

    /**
     * The chosen avatar id replaces mAvatar and redraws the image; cancel leaves both unchanged.
     */
    private void showAvatarDialog() {
        String title = getString(R.string.app_name);
        new DialogUtils().showAvatarDialog(mActivity, title, R.string.button_close, -1, false, new CustomDialogListener() {
            @Override
            public void onClickOk(int avatarId) {
                mAvatar = avatarId;
                setAvatar();
            }

            @Override
            public void onClickCancel() {

            }
        }, fragmentManager);
    }

    /**
     * Maps the seven dialog choices, Monday at index 0 to Sunday at index 6, onto days indices:
     * Monday is 7, Tuesday 6 and so on down to Saturday at 2, with Sunday at 8. For example,
     * Monday and Sunday set days[7] and days[8].
     */
    private void showDaysDialog() {
        Dialog.Builder builder = new SimpleDialog.Builder(
                R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                int[] selectedIndices = getSelectedIndexes();

                // Each OK starts from the default array, so days that were unticked are cleared.
                days = new String[]{"", "1", "0", "0", "0", "0", "0", "0", "0"};
                if (selectedIndices != null) {
                    for (int i = 0; i < selectedIndices.length; i++) {
                        //Chủ nhật
                        if (selectedIndices[i] == 6) {
                            // Sunday takes the lowest bit at index 8, so a Sunday-only choice is
                            // worth 1.
                            days[8] = "1";
                        } else {
                            // For example, Wednesday (index 2) maps to days[5], which is worth 8
                            // when saved.
                            days[7 - selectedIndices[i]] = "1";
                        }
                    }
                    // With no weekday picked, index 1 is set, which gives the default value 128;
                    // otherwise it is cleared so only weekday bits remain.
                    if (days[2].equals("0") && days[3].equals("0") && days[4].equals("0") && days[5].equals("0")
                            && days[6].equals("0") && days[7].equals("0") && days[8].equals("0")) {
                        days[1] = "1";
                    } else {
                        days[1] = "0";
                    }
                }
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        // Rebuilds the dialog's pre-ticked indices from days, the reverse of the mapping applied
        // on OK.
        List<Integer> dayList = new ArrayList<>();
        int day;
        // Index 0 is the placeholder and index 1 the no-day flag, so only indices 2 to 8 stand for
        // weekdays.
        for (int i = 2; i < 9; i++) {
            try {
                // Index 8 is Sunday, the last choice in the dialog.
                if (i == 8) {
                    if (Integer.parseInt(days[i]) == 1) {
                        dayList.add(6);
                    }
                } else if (Integer.parseInt(days[i]) == 1) {
                    // For example, days[7] gives choice 0, Monday, and days[2] gives choice 5,
                    // Saturday.
                    day = 7 - i;
                    dayList.add(day);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Converted to an int array because multiChoiceItems takes the pre-ticked indices that
        // way.
        int[] ints = Ints.toArray(dayList);
        ((SimpleDialog.Builder) builder)
                .multiChoiceItems(
                        new String[]{
                                getString(R.string.txt_monday),
                                getString(R.string.txt_tuesday),
                                getString(R.string.txt_wednesday),
                                getString(R.string.txt_thursday),
                                getString(R.string.txt_friday),
                                getString(R.string.txt_saturday),
                                getString(R.string.txt_sunday)}, ints)
                .title(getString(R.string.txt_title_select_day_dialog))
                .positiveAction(getString(R.string.button_ok))
                .negativeAction(getString(R.string.button_cancel));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Shows a non-cancellable progress dialog while initData runs in the background, then builds
     * the grid on the UI thread.
     */
    private class InitDeviceDataAsync extends AsyncTask<Void, Void, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... strings) {
            // Blocking database reads run here, off the UI thread.
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs before the dialog is dismissed, so the grid is in place when the progress
            // dialog disappears.
            initAdapter();
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the blocking save off the UI thread behind a non-cancellable progress dialog.
     */
    private class SaveSceneAsync extends AsyncTask<Void, Void, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... strings) {
            saveSceneInfoToDB();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Goes back whatever the save's outcome; failures have already been shown as toasts by
            // saveSceneInfoToDB.
            onBackFragment();
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
