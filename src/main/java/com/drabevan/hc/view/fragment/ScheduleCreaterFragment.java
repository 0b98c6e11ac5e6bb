/*
 * Shows, creates, edits and deletes the time schedules of one device. onCreateView binds the
 * editor views and registers the colour receiver. initData, run on first launch or after a
 * restore, picks the value control from the device type, loads the device's schedules from the
 * local database and fills the editor. The editor state (hour, min, days, mColor and mEditInput)
 * changes through the time, day and colour dialogs and through list clicks. Saving runs
 * SaveScheduleAsync: onPreExecute reads the value and repeat on the UI thread, saveScheduleToDB
 * sends the rule and polls the result field in the background, and onPostExecute reloads the list
 * and resets the editor.
 */
package com.drabevan.hc.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.drabevan.hc.R;
import com.drabevan.hc.callback.DialogListener;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.db.dao.RuleDeviceOutputDAO;
import com.drabevan.hc.db.dao.RuleTimeInputDAO;
import com.drabevan.hc.db.dao.RuleUserDAO;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.entities.ROOM;
import com.drabevan.hc.entities.RULE_DEVICE_OUTPUT;
import com.drabevan.hc.entities.RULE_TIME_INPUT;
import com.drabevan.hc.entities.RULE_USER;
import com.drabevan.hc.model.HCMessage;
import com.drabevan.hc.model.Rule;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.util.NetworkUtil;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.util.WakeLocker;
import com.drabevan.hc.view.adapter.ScheduleListAdapter;
import com.drabevan.hc.view.widget.ProgressDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.TimePickerDialog;

import java.util.ArrayList;

/**
 * A device's schedules (rules of type 1 with one time input and one output for the device): the
 * list with enable, edit and delete, and an editor for the time, the days and the value. Saving
 * sends the rule to the hub and stores it under the id the hub answers on DISPLAY_MESSAGE, as
 * SceneCreaterFragment does; an edit deletes the old rule first.
 */
public class ScheduleCreaterFragment extends BaseContainerFragment implements
        View.OnClickListener, ScheduleListAdapter.ScheduleListener {

    /**
     * Rule type passed both to the local RULE_USER row and to sendCreateRuleUserOne, so the two
     * stay the same.
     */
    private static final int TYPE_SCHEDULE = 1;
    // days[] index of Monday .. Sunday, in the order of the days dialog.
    private static final int[] DAY_INDEX = {7, 6, 5, 4, 3, 2, 8};
    /**
     * Index i names the day whose flag is days[DAY_INDEX[i]], so both arrays must keep the same
     * order. For example, i = 6 is Sunday, days[8], the last binary digit.
     */
    private static final int[] DAY_NAME = {R.string.txt_monday, R.string.txt_tuesday, R.string.txt_wednesday,
            R.string.txt_thursday, R.string.txt_friday, R.string.txt_saturday, R.string.txt_sunday};

    /**
     * Must be non-null before initData, setEditInput, levelMax and onResume run. It comes from the
     * constructor or from the saved state.
     */
    private DEVICE mDevice;
    /**
     * The schedule being edited, or null for a new one. saveScheduleToDB deletes its rule before
     * sending the new one and then sets it to null.
     */
    private RULE_TIME_INPUT mEditInput;
    /**
     * Shared with the adapter. loadSchedules clears and refills it and deleteSchedule removes from
     * it, and each then notifies the adapter.
     */
    private ArrayList<RULE_TIME_INPUT> scheduleList = new ArrayList<>();
    private ScheduleListAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private TextView tvMode, tvTime, tvRepeat, tvColor;
    private CheckBox cbOn;
    private SeekBar seekLevel;
    private FloatingActionButton btnSave;

    // Same layout as SceneCreaterFragment: "" then REPEAT bits 7..0 (bit 7: no day ticked,
    // bits 6..1: Saturday..Monday, bit 0: Sunday).
    private String[] days = {"", "1", "0", "0", "0", "0", "0", "0", "0"};
    private int hour = 0, min = 0;
    private int mColor = 0;
    /**
     * Written by mHandleMessageReceiver on the main thread and polled by saveScheduleToDB on the
     * background thread; volatile makes the write visible to the loop. -1 means no id has arrived.
     */
    private volatile int result = -1;

    public ScheduleCreaterFragment() {
    }

    /**
     * The Bundle from newInstance is empty, so these two fields survive recreation only through
     * onSaveState and onRestoreState.
     */
    @SuppressLint("ValidFragment")
    public ScheduleCreaterFragment(RULE_TIME_INPUT timeInput, DEVICE device) {
        mEditInput = timeInput;
        mDevice = device;
    }

    public static ScheduleCreaterFragment newInstance(RULE_TIME_INPUT timeInput, DEVICE device) {
        ScheduleCreaterFragment fragment = new ScheduleCreaterFragment(timeInput, device);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_create, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.schedule_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        tvMode = (TextView) view.findViewById(R.id.tv_schedule_mode);
        tvTime = (TextView) view.findViewById(R.id.time);
        tvRepeat = (TextView) view.findViewById(R.id.repeat);
        tvColor = (TextView) view.findViewById(R.id.tv_schedule_color);
        cbOn = (CheckBox) view.findViewById(R.id.cb_schedule_on);
        seekLevel = (SeekBar) view.findViewById(R.id.seekbar_schedule_level);
        btnSave = (FloatingActionButton) view.findViewById(R.id.btnSave);
        tvTime.setOnClickListener(this);
        tvRepeat.setOnClickListener(this);
        tvColor.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Registered once per instance because of the null check; onDestroy unregisters it.
        initReceiveColorEvent();
        return view;
    }

    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();
        initData();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Restored before initData because initData, levelMax and setEditInput all read mDevice.
        mDevice = savedInstanceState.getParcelable("device");
        mEditInput = savedInstanceState.getParcelable("editInput");
        initData();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putParcelable("device", mDevice);
        outState.putParcelable("editInput", mEditInput);
    }

    /**
     * The adapter is set before loadSchedules because loadSchedules calls
     * mAdapter.notifyDataSetChanged. setEditInput runs last so the editor reflects the chosen
     * control.
     */
    private void initData() {
        mAdapter = new ScheduleListAdapter(mActivity, scheduleList, this);
        mRecyclerView.setAdapter(mAdapter);
        int levelMax = levelMax();
        // At most one of the checkbox, seek bar and colour box is visible. The checkbox shows only
        // for non-RGB devices whose levelMax is 0.
        cbOn.setVisibility(!isRGB() && levelMax == 0 ? View.VISIBLE : View.GONE);
        seekLevel.setVisibility(levelMax > 0 ? View.VISIBLE : View.GONE);
        tvColor.setVisibility(isRGB() ? View.VISIBLE : View.GONE);
        if (levelMax > 0) {
            // Progress 0 stands for level 1, so the maximum is levelMax - 1. For levelMax 8,
            // progress 0..7 maps to values 1..8 in readValue.
            seekLevel.setMax(levelMax - 1);
        }
        loadSchedules();
        setEditInput(mEditInput);
    }

    private void loadSchedules() {
        scheduleList.clear();
        RuleTimeInputDAO timeInputDAO = new RuleTimeInputDAO(mActivity);
        try {
            // A null result leaves the list empty.
            ArrayList<RULE_TIME_INPUT> list = timeInputDAO.getScheduleListByDeviceIdFromDB(mDevice.getID());
            if (list != null) {
                scheduleList.addAll(list);
            }
        } finally {
            // Closed in finally so the DAO is released even if the query throws.
            timeInputDAO.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the editor from a schedule, or for a new one from the device's current state.
     */
    private void setEditInput(RULE_TIME_INPUT timeInput) {
        mEditInput = timeInput;
        // Starts from the default flags with bit 7 set, so a new schedule, or one whose repeat is
        // 0 or -1, shows no ticked day.
        days = new String[]{"", "1", "0", "0", "0", "0", "0", "0", "0"};
        int value = mDevice.getSTATE();
        if (timeInput != null) {
            hour = timeInput.getHOUR();
            min = timeInput.getMIN();
            value = timeInput.getVALUE();
            int repeat = timeInput.getREPEAT();
            if (repeat != 0 && repeat != -1) {
                for (int i = 1; i < 9; i++) {
                    // Index i reads bit 8 - i, so days[1] is bit 7 and days[8] is bit 0. For
                    // example, repeat 3 (binary 00000011) sets days[7] and days[8], which showDays
                    // lists as Monday and Sunday.
                    days[i] = ((repeat >> (8 - i)) & 1) == 1 ? "1" : "0";
                }
            }
        }
        tvMode.setText(timeInput != null ? R.string.schedule_title_edit : R.string.schedule_title_new);
        // The one value feeds all three controls whatever the device type: 2 ticks the checkbox,
        // value - 1 becomes the seek bar progress (SeekBar clamps it to its range), and value is
        // taken as the colour.
        cbOn.setChecked(value == 2);
        seekLevel.setProgress(value - 1);
        mColor = value;
        tvColor.setBackgroundColor(mColor);
        showTime();
        showDays();
    }

    /**
     * Returns the number of levels: 8 for dimmers and types 81 to 100, 5 for ICON_QUAT, and 0 for
     * plain on/off devices.
     */
    private int levelMax() {
        int type = mDevice.getTYPE();
        if (type == DeviceConfig.ICON_DIMMER || (type >= 81 && type <= 100)) {
            return 8;
        } else if (type == DeviceConfig.ICON_QUAT) {
            return 5;
        }
        return 0;
    }

    private boolean isRGB() {
        // Both bounds are inclusive: ICON_RGB through 110.
        return mDevice.getTYPE() >= DeviceConfig.ICON_RGB && mDevice.getTYPE() <= 110;
    }

    /**
     * The output value: the colour for RGB, the level (1..max) for dimmers, fans and blinds, and
     * 2 (on) or 1 (off) for the others.
     */
    private int readValue() {
        // RGB is tested before levelMax, so a type that matches both is saved as a colour.
        if (isRGB()) {
            return mColor;
        } else if (levelMax() > 0) {
            return seekLevel.getProgress() + 1;
        }
        return cbOn.isChecked() ? 2 : 1;
    }

    /**
     * Joins the eight non-empty flags (days[0] is skipped) and parses them as binary, giving a
     * value from 0 to 255. The defaults give 10000000 = 128; Monday and Sunday alone give 00000011
     * = 3.
     */
    private int readRepeat() {
        StringBuilder builder = new StringBuilder();
        for (String s : days) {
            if (s.trim().length() > 0) {
                builder.append(s);
            }
        }
        return Integer.parseInt(builder.toString(), 2);
    }

    private void showTime() {
        try {
            // The time format follows the locale. A formatting exception is only logged and leaves
            // the old text.
            tvTime.setText(Utils.getFormattedTime(Utils.isVietnameseLocate() ?
                    Constant.format12vi : Constant.format12en, hour, min));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bit 7 is not read here. With no day ticked, the text falls back to the select-day prompt.
     */
    private void showDays() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ("1".equals(days[DAY_INDEX[i]])) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(getString(DAY_NAME[i]));
            }
        }
        tvRepeat.setText(builder.length() > 0 ? builder.toString() : getString(R.string.txt_title_select_day_dialog));
    }

    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            // The progress dialog shown in onPreExecute cannot be cancelled, so it covers the
            // screen until onPostExecute.
            new SaveScheduleAsync().execute();
        } else if (v == tvTime) {
            showTimeDialog();
        } else if (v == tvRepeat) {
            showDaysDialog();
        } else if (v == tvColor) {
            // mColor is passed as the picker's starting colour. The fragment changes mColor only
            // in the schedule_color_event receiver below.
            ColorPickerDialogFragment dialogFragment = ColorPickerDialogFragment.newInstance(Constant.SCHEDULE_COLOR_DIALOG_ID, null,
                    null, mColor, true);
            dialogFragment.setStyle(android.app.DialogFragment.STYLE_NORMAL, R.style.LightPickerDialogTheme);
            dialogFragment.show(mActivity.getFragmentManager(), "d");
        }
    }

    private BroadcastReceiver mBrReceiveColor = null;

    private void initReceiveColorEvent() {
        if (mBrReceiveColor == null) {
            mBrReceiveColor = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("schedule_color_event".equals(intent.getAction())) {
                        // If the extra is missing, the current colour is kept.
                        mColor = intent.getIntExtra("color", mColor);
                        tvColor.setBackgroundColor(mColor);
                    }
                }
            };
            Utils.registerReceiver(mActivity, mBrReceiveColor, new IntentFilter("schedule_color_event"));
        }
    }

    /**
     * Receives the id of the rule created on the server.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While registered, the int extra "message" of any DISPLAY_MESSAGE_ACTION broadcast is
            // taken as the new rule id. Registration lasts only for the wait in saveScheduleToDB.
            result = intent.getExtras().getInt("message");
            WakeLocker.acquire(mActivity);
            WakeLocker.release();
        }
    };

    /**
     * Runs on the AsyncTask's background thread with the value and repeat read on the UI thread.
     * It needs mActivity.getRoom() to be non-null, and any exception is only logged.
     */
    private void saveScheduleToDB(int value, int repeat) {
        RuleUserDAO ruleUserDAO = new RuleUserDAO(mActivity);
        RuleTimeInputDAO timeInputDAO = new RuleTimeInputDAO(mActivity);
        RuleDeviceOutputDAO ruleDeviceOutputDAO = new RuleDeviceOutputDAO(mActivity);
        boolean registered = false;
        try {
            ROOM room = mActivity.getRoom();
            String name = mDevice.getNAME();
            RULE_USER ruleUser = new RULE_USER(-1, HCMessage.getInstance().getIdUser(), name, TYPE_SCHEDULE, 1,
                    room.getFLOOR_ID(), room.getID(), 1);
            // Local ids continue from the last stored ones. The rule user id starts at -1 and is
            // set to the hub's id only once that id arrives.
            RULE_TIME_INPUT timeInput = new RULE_TIME_INPUT(timeInputDAO.getLastRuleTimeInputId() + 1, -1, 1, 1,
                    hour, min, repeat);
            RULE_DEVICE_OUTPUT deviceOutput = new RULE_DEVICE_OUTPUT(ruleDeviceOutputDAO.getLastRuleDeviceOutId() + 1,
                    -1, mDevice.getID(), value);

            // An edit replaces the old rule.
            if (mEditInput != null) {
                int oldId = mEditInput.getRULE_USER_ID();
                Rule.sendDeleteRuleUser(oldId);
                ruleUserDAO.deleteRuleUserById(oldId);
                timeInputDAO.deleteRuleTimeInputByRuleUserId(oldId);
                ruleDeviceOutputDAO.deleteRuleDeviceOutputByRuleUserIdToDB(oldId);
                Thread.sleep(1000);
                // Cleared so that a later save creates a schedule instead of deleting this rule
                // again.
                mEditInput = null;
            }

            ArrayList<RULE_TIME_INPUT> timeInputs = new ArrayList<>();
            timeInputs.add(timeInput);
            ArrayList<RULE_DEVICE_OUTPUT> deviceOutputs = new ArrayList<>();
            deviceOutputs.add(deviceOutput);
            // Reset before registering, so an id left from an earlier save is not mistaken for
            // this answer.
            result = -1;
            // The receiver is registered before the rule is sent, so an answer that arrives
            // quickly is not missed.
            Utils.registerReceiver(mActivity, mHandleMessageReceiver, new IntentFilter(Constant.DISPLAY_MESSAGE_ACTION));
            registered = true;
            Rule.sendCreateRuleUserOne(name, TYPE_SCHEDULE, 1, room.getFLOOR_ID(), room.getID(), new ArrayList<>(),
                    timeInputs, deviceOutputs, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            // Polls every 500 ms and checks the network on each pass. With Constant.TIMEOUT = n,
            // the loop sleeps at most n + 1 times, about (n + 1) × 0.5 s, before it shows the
            // timeout message.
            int timeout = 0;
            while (true) {
                if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                    Logger.d("sendCreateRuleUserOne", "network error");
                    showToastError(getString(R.string.msg_network_error));
                    break;
                }
                if (timeout > Constant.TIMEOUT) {
                    Logger.d("sendCreateRuleUserOne", "timeout");
                    showToastError(getString(R.string.msg_login_timeout));
                    break;
                }
                timeout++;
                Thread.sleep(500);
                // The three rows are stored only when an id has arrived, all under that id. On
                // network loss or timeout nothing is written locally.
                if (result != -1) {
                    ruleUser.setID(result);
                    timeInput.setRULE_USER_ID(result);
                    deviceOutput.setRULE_USER_ID(result);
                    ruleUserDAO.insertRuleUserToDB(ruleUser);
                    timeInputDAO.insertRuleTimeInputToDB(timeInput);
                    ruleDeviceOutputDAO.insertRuleDeviceOutputToDB(deviceOutput);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ruleUserDAO.close();
            timeInputDAO.close();
            ruleDeviceOutputDAO.close();
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // so the flag limits the call to receivers that were registered.
            if (registered) {
                mActivity.unregisterReceiver(mHandleMessageReceiver);
            }
        }
    }

    @Override
    public void onEditClicked(Object object) {
        // Loads the schedule into the editor; the next save replaces its rule.
        setEditInput((RULE_TIME_INPUT) object);
    }

    @Override
    public void onEnableRule(Object object) {
        SceneFragment.enableRule(mActivity, (RULE_TIME_INPUT) object);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteClicked(Object object) {
        final RULE_TIME_INPUT timeInput = (RULE_TIME_INPUT) object;
        // The schedule is deleted only when OK is pressed; cancel does nothing.
        new DialogUtils().showDialog(mActivity, getString(R.string.app_name),
                getString(R.string.msg_delete_schedule_confirm), R.string.button_cancel, R.string.button_ok, false,
                new DialogListener() {
                    @Override
                    public void onClickOk() {
                        deleteSchedule(timeInput);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }, fragmentManager);
    }

    private void deleteSchedule(RULE_TIME_INPUT timeInput) {
        final int ruleUserId = timeInput.getRULE_USER_ID();
        SceneFragment.deleteRule(mActivity, ruleUserId);
        // Removes by equals on the clicked object, so the list row goes away without reloading
        // from the database.
        scheduleList.remove(timeInput);
        mAdapter.notifyDataSetChanged();
        // If the schedule being edited is deleted, the editor resets to a new schedule, so a later
        // save does not try to replace a removed rule.
        if (mEditInput != null && mEditInput.getRULE_USER_ID() == ruleUserId) {
            setEditInput(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.showBackIcon();
        mActivity.setHeaderTitle(mDevice.getNAME());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered and set to null here, so the receiver is registered and unregistered once
        // each per instance.
        if (mBrReceiveColor != null) {
            mActivity.unregisterReceiver(mBrReceiveColor);
            mBrReceiveColor = null;
        }
    }

    private void showTimeDialog() {
        Dialog.Builder builder = new TimePickerDialog.Builder(
                R.style.Material_App_Dialog_TimePicker_Light, hour, min) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
                hour = dialog.getHour();
                min = dialog.getMinute();
                showTime();
                super.onPositiveActionClicked(fragment);
            }
        };
        builder.positiveAction(getString(R.string.button_ok))
                .negativeAction(getString(R.string.button_cancel));
        DialogFragment.newInstance(builder).show(getFragmentManager(), null);
    }

    private void showDaysDialog() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                int[] selectedIndices = getSelectedIndexes();
                // The flags are rebuilt from scratch. Ticking any day clears days[1] (bit 7). For
                // example, Monday and Friday set days[7] and days[3], giving 00100010 = 34. With
                // nothing ticked the value stays 128.
                days = new String[]{"", "1", "0", "0", "0", "0", "0", "0", "0"};
                if (selectedIndices != null && selectedIndices.length > 0) {
                    for (int index : selectedIndices) {
                        days[DAY_INDEX[index]] = "1";
                    }
                    days[1] = "0";
                }
                showDays();
                super.onPositiveActionClicked(fragment);
            }
        };
        // Pre-selects in the dialog the days that are currently ticked, in Monday-to-Sunday order.
        ArrayList<Integer> dayList = new ArrayList<>();
        String[] names = new String[7];
        for (int i = 0; i < 7; i++) {
            names[i] = getString(DAY_NAME[i]);
            if ("1".equals(days[DAY_INDEX[i]])) {
                dayList.add(i);
            }
        }
        int[] selected = new int[dayList.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = dayList.get(i);
        }
        ((SimpleDialog.Builder) builder).multiChoiceItems(names, selected)
                .title(getString(R.string.txt_title_select_day_dialog))
                .positiveAction(getString(R.string.button_ok))
                .negativeAction(getString(R.string.button_cancel));
        DialogFragment.newInstance(builder).show(getFragmentManager(), null);
    }

    /**
     * An inner class that reads and writes the fragment's fields, so each run works with the
     * editor state at the moment Save was clicked.
     */
    private class SaveScheduleAsync extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private int value, repeat;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The views are read here on the UI thread, because doInBackground must not touch
            // them.
            value = readValue();
            repeat = readRepeat();
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            saveScheduleToDB(value, repeat);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs after success, failure and timeout alike, so the list always reloads from the
            // database and the editor always resets to a new schedule.
            loadSchedules();
            setEditInput(null);
            try {
                // An exception from dismiss is only logged.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
