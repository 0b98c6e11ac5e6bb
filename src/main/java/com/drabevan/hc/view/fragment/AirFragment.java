/*
 * Shows one air conditioner's learned infrared commands in a grid, alongside the room's measured
 * temperature, humidity and light, and lets the user send, learn, add and delete those commands.
 * onCreateView reads the device from the arguments, binds the views, registers a receiver whose
 * broadcasts rerun initData or initTempData, and loads commands from IRCmdDAO into airList, which
 * initAdapter copies into a new DeviceAdapter. The adapter calls back into the listener methods
 * here: a tap sends a command through TaskManager, long presses open delete or learn choices, and
 * the create button learns a code and then asks for mode, temperature and fan before registering
 * it. Results come back through ModelManagerListener, and on success the local list and database
 * are changed to match.
 */
package com.drabevan.hc.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.CustomDialogListener;
import com.drabevan.hc.callback.DialogListener;
import com.drabevan.hc.callback.ModelManagerListener;
import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.custom.MarginDecoration;
import com.drabevan.hc.db.dao.IRCmdDAO;
import com.drabevan.hc.entities.Air;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.entities.IR_CMD;
import com.drabevan.hc.entities.ROOM;
import com.drabevan.hc.model.Converter;
import com.drabevan.hc.model.DeviceManager;
import com.drabevan.hc.model.TaskManager;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.adapter.DeviceAdapter;
import com.drabevan.hc.view.adapter.holder.DeviceItem;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;

/**
 * Implements DeviceAdapter.DeviceListener so the adapter's item events land here; only the on/off,
 * long-press on/off and air-command callbacks act, and the rest are empty.
 */
public class AirFragment extends BaseContainerFragment implements View.OnClickListener, DeviceAdapter.DeviceListener {

    private RecyclerView mRecyclerView;
    private DeviceAdapter mDeviceAdapter = null;
    /**
     * Set by the constructor and set again from the "device" argument in onCreateView; its ID keys
     * the command lookups, learn requests and the sensor-free parts of the grid.
     */
    private DEVICE device;
    private ArrayList<IR_CMD> irCmdList = new ArrayList<>();
    /**
     * Rebuilt by initData with the on/off entry first, followed by one Air per decodable command;
     * the add and delete callbacks later change it in place.
     */
    private ArrayList<Air> airList = new ArrayList<>();
    private TextView tvMode, tvTemp, tvFan;
    private TextView tvRealTemp, tvHum, tvLux;
    /**
     * Sensor devices of the active room, refreshed by initTempData; only their TYPE and STATE are
     * read.
     */
    ArrayList<DEVICE> tempDeviceList = new ArrayList<DEVICE>();
    private FloatingActionButton btnCreate;
    /**
     * The command last tapped; setAirParam shows it, and it is kept across state save and restore
     * under "currentAir".
     */
    private Air currentAir = null;
    /**
     * Written by the create dialog's positive handler before it calls the listener, and read by
     * createAirCmd's success callback, so they always hold the latest accepted choice.
     */
    private int mIntMode, mIntTemp, mIntFan;

    /**
     * Non-null while the receiver is registered; onDestroy clears it.
     */
    private BroadcastReceiver mBrUpdateDeviceState = null;

    public AirFragment() {
        // Do nothing
    }

    /**
     * Registers at most once per fragment lifetime, because the null check blocks a second
     * receiver on later onCreateView calls until onDestroy clears the field.
     * "update_air_state_event" reloads the whole command list, while "update_air_real_state_event"
     * only refreshes the three sensor readings.
     */
    private void initUpdateDeviceStateEvent() {
        if (mBrUpdateDeviceState == null) {
            mBrUpdateDeviceState = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if ("update_air_state_event".equals(action)) {
                            initData();
                        } else if ("update_air_real_state_event".equals(action)) {
                            initTempData();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("update_air_state_event");
            intentFilter.addAction("update_air_real_state_event");
            Utils.registerReceiver(mActivity, mBrUpdateDeviceState, intentFilter);
        }
    }

    /**
     * newInstance also keeps the device in the arguments, and onCreateView reads it back from
     * there, so a fragment the system recreates through the empty constructor has it too.
     */
    @SuppressLint("ValidFragment")
    public AirFragment(DEVICE d) {
        super();
        this.device = d;
    }

    public static AirFragment newInstance(DEVICE device) {
        AirFragment fragment = new AirFragment(device);
        Bundle b = new Bundle();
        b.putParcelable("device", device);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conditioning, container, false);
        // Overwrites whatever the constructor set, so the argument bundle decides the device; this
        // needs the fragment to have arguments, as newInstance provides.
        device = getArguments().getParcelable("device");

        // initUI must run before initData, since initData writes into the text views and the
        // recycler view that initUI binds.
        initUI(view);
        initUpdateDeviceStateEvent();

        initData();

        return view;
    }

    private void initUI(View view) {
        tvMode = (TextView) view.findViewById(R.id.tv_mode_conditioning);
        tvTemp = (TextView) view.findViewById(R.id.tv_temperature_conditioning);
        tvFan = (TextView) view.findViewById(R.id.tv_fan_conditioning);

        tvRealTemp = (TextView) view.findViewById(R.id.tv_temperature_real);
        tvHum = (TextView) view.findViewById(R.id.tv_humidity);
        tvLux = (TextView) view.findViewById(R.id.tv_lux);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        btnCreate = (FloatingActionButton) view.findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(this);

        /**
         * Set number column for GridView
         */
        GridLayoutManager manager = (GridLayoutManager) mRecyclerView
                .getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Each item spans 4 grid columns on small screens and 3 otherwise, so how many
                // items fit per row follows from the span count set on the layout manager.
                return Utils.isSmallScreen(mActivity) ? 4 : 3;
            }
        });
        mRecyclerView.addItemDecoration(new MarginDecoration(mActivity));
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Does nothing without a device. If the DAO returns null, no adapter is built, so the grid
     * keeps its previous adapter or stays empty.
     */
    private void initData() {
        if (device != null) {
            initTempData();

            airList = new ArrayList<>();

            // The on/off entry always sits at position 0, ahead of the learned commands.
            airList.add(new Air(DeviceItem.BTN_ON_OFF_TYPE));

            IRCmdDAO irCmdDAO = new IRCmdDAO(mActivity);
            irCmdList = irCmdDAO.getIRAirListById(device.getID());
            irCmdDAO.close();

            if (irCmdList != null) {
                for (IR_CMD irCmd : irCmdList) {
                    // A command that fails to decode or build is logged and skipped, so one bad
                    // row doesn't hide the rest.
                    try {
                        int cmdDesc = irCmd.getCMD_DESC();
                        int[] descs = Converter.inttoDesc(cmdDesc);
                        // The four decoded values go to Air in position order, in the same slots
                        // createAirCmd fills with mode, temperature, fan and 0.
                        Air air = new Air(irCmd.getID(), descs[0], descs[1], descs[2], descs[3]);
                        airList.add(air);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                initAdapter();
            }
        }
    }

    /**
     * Reads the room from the host activity and writes each sensor's latest state into its text
     * view. With no room, or no matching sensors, the views keep their old text; if several
     * sensors share a type, the last one in the list wins.
     */
    private void initTempData() {
        ROOM room = mActivity.getRoom();
        if (room != null) {
            tempDeviceList = DeviceManager.getInstance().getTempDeviceListByRoomId(room.getID());
            for (DEVICE device : tempDeviceList) {
                int type = device.getTYPE();
                String content = "";
                int state = device.getSTATE();
                switch (type) {
                    case DeviceConfig.ICON_TEMP:
                        // The high bits hold the whole part and the low byte the fraction: state
                        // 0x1A05 (6661) gives 26 and 5, shown as "26.5". The low byte is printed
                        // as a plain number, so 0x1A0C shows "26.12".
                        content = "" + (state >> 8) + "." + (state & 0x00FF);
                        Logger.e("initTempData", "temp == " + content);
                        tvRealTemp.setText(content);
                        break;
                    case DeviceConfig.ICON_HUMIDITY:
                        // Same split as temperature, but the low byte goes through "%.2s", which
                        // keeps at most its first two characters: state 0x3A7B (14971) gives 58
                        // and 123, shown as "58.12".
                        content = "" + (state >> 8) + "." + String.format("%.2s", state & 0x00FF);
                        Logger.e("initTempData", "hum == " + content);
                        tvHum.setText(content);
                        break;
                    case DeviceConfig.ICON_LUX:
                        // Light level is shown as the raw state number, with no split.
                        content = "" + device.getSTATE();
                        Logger.e("initTempData", "lux == " + content);
                        tvLux.setText(content);
                        break;
                }
            }
        }
    }

    /**
     * Builds a fresh adapter on every call rather than updating the old one, tagging every Air
     * with the device ID before adding it, then swaps the new adapter into the grid.
     */
    private void initAdapter() {
        mDeviceAdapter = new DeviceAdapter(mActivity, this, true);
        for (Air air : airList) {
            air.setDeviceId(device.getID());
            mDeviceAdapter.addItem(air);
        }
        mRecyclerView.setAdapter(mDeviceAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity it was registered with and clears the field, so a
        // repeated onDestroy won't unregister twice.
        if (mBrUpdateDeviceState != null) {
            mActivity.unregisterReceiver(mBrUpdateDeviceState);
            mBrUpdateDeviceState = null;
        }
    }

    @Override
    public void onLightClicked(Object object) {
        // Do nothing
    }

    @Override
    public void onDownClicked(Object object) {
        // Do nothing
    }

    @Override
    public void onUpClicked(Object object) {
        // Do nothing
    }

    @Override
    public void onLeftClicked(Object object) {
        // Do nothing
    }

    @Override
    public void oRightClicked(Object object) {
        // Do nothing
    }

    @Override
    public void onDimmerSeekbarChanged(int id, int level) {
        // Do nothing
    }

    @Override
    public void onFanSeekbarChanged(int deviceId, int progress) {
        // Do nothing
    }

    @Override
    public void onTickChanged(Object object, boolean isChecked) {
        // Do nothing
    }

    @Override
    public void onRGBSelected(Object object) {
        // Do nothing
    }

    /**
     * A tap sends whatever code was learned for this button order, if any, through activeCommand.
     */
    @Override
    public void onTurnOnClicked() {
        // Mo thiet bi
        activeCommand(DeviceConfig.DH.BUTTON_ON);
    }

    @Override
    public void onTurnOffClicked() {
        //Tat thiet bi
        activeCommand(DeviceConfig.DH.BUTTON_OFF);
    }

    /**
     * A long press lets the user learn or delete the code for this button instead of sending it.
     */
    @Override
    public void onTurnOnLongClicked() {
        showDialogChoice(DeviceConfig.DH.BUTTON_ON);
    }

    @Override
    public void onTurnOffLongClicked() {
        showDialogChoice(DeviceConfig.DH.BUTTON_OFF);
    }

    @Override
    public void onLightLongClicked(Object object) {
        // Do nothing
    }

    @Override
    public void onDimmerLongClicked(Object object) {
        // Do nothing
    }

    @Override
    public void onFanLongClicked(Object object) {
        // Do nothing
    }

    @Override
    public void onBlindHoLongClicked(Object object) {
        // Do nothing
    }

    @Override
    public void onBlindVeLongClicked(Object object) {
        // Do nothing
    }

    @Override
    public void onRGBLongClicked(Object object) {
        // Do nothing
    }

    @Override
    public void onAirCmdClicked(Object object) {
        // The adapter passes the tapped Air as a plain Object; a null skips both display and
        // sending.
        currentAir = (Air) object;
        if (currentAir != null) {
            setAirParam();

            // Sends by the stored command ID. Both outcomes are ignored, and the settings were
            // already shown above, so the display changes whether or not sending works.
            new TaskManager().activeCommandIR(mActivity, true, new ModelManagerListener() {

                @Override
                public void onSuccess(Object object) {
                    // Do nothing
                }

                @Override
                public void onError() {
                    // Do nothing
                }
            }, currentAir.getId());
        }
    }

    /**
     * Asks for confirmation, then deletes through TaskManager first. Only a non-negative Integer
     * result removes the entry from airList, refreshes the adapter and deletes the local row, so a
     * failed request leaves both the list and the database as they were.
     */
    @Override
    public void onAirCmdLongClicked(final Object object) {
        final Air air = (Air) object;
        if (air != null) {
            String title = getString(R.string.app_name);
            new DialogUtils().showDialog(mActivity, title,
                    getString(R.string.msg_delete_air_cmd_confirm), R.string.button_close,
                    R.string.button_ok, false, new DialogListener() {

                        @Override
                        public void onClickOk() {
                            new TaskManager().deleteCommandIR(mActivity, true, new ModelManagerListener() {

                                @Override
                                public void onSuccess(Object object) {
                                    if (object != null) {
                                        int result = (Integer) object;
                                        if (result >= 0) {
                                            // List errors are caught here so the local database
                                            // row is still deleted afterwards.
                                            try {
                                                airList.remove(air);
                                                if (mDeviceAdapter != null) {
                                                    mDeviceAdapter.notifyDataSetChanged();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            IRCmdDAO irCmdDAO = new IRCmdDAO(mActivity);
                                            irCmdDAO.deleteCmdToDB(air.getId());
                                            irCmdDAO.close();
                                        }
                                    }
                                }

                                @Override
                                public void onError() {
                                    // Do nothing
                                }
                            }, air.getId());
                        }

                        @Override
                        public void onClickCancel() {
                            // Do nothing
                        }
                    }, fragmentManager);
        }
    }

    /**
     * Fills the three setting views from currentAir. An unknown mode shows the same text as NONE,
     * and a fan value outside 0 to 3 shows as auto; with no current command the views are left as
     * they are.
     */
    private void setAirParam() {
        if (currentAir != null) {
            // set temp
            tvTemp.setText("" + currentAir.getTemp());

            // set mode
            String mode = "";
            switch (currentAir.getMode()) {
                case DeviceConfig.DH.NONE:
                    mode = getString(R.string.txt_air_none);
                    break;
                case DeviceConfig.DH.Auto:
                    mode = getString(R.string.txt_air_auto);
                    break;
                case DeviceConfig.DH.Cool:
                    mode = getString(R.string.txt_air_cool);
                    break;
                case DeviceConfig.DH.Dry:
                    mode = getString(R.string.txt_air_dry);
                    break;
                case DeviceConfig.DH.Fan:
                    mode = getString(R.string.txt_air_fan);
                    break;
                case DeviceConfig.DH.Heat:
                    mode = getString(R.string.txt_air_heat);
                    break;
                default:
                    mode = getString(R.string.txt_air_none);
                    break;
            }
            tvMode.setText(mode);

            // set fan
            String fan = "";
            switch (currentAir.getFan()) {
                case 0:
                    fan = getString(R.string.txt_fan_auto);
                    break;
                case 1:
                    fan = getString(R.string.txt_fan_1);
                    break;
                case 2:
                    fan = getString(R.string.txt_fan_2);
                    break;
                case 3:
                    fan = getString(R.string.txt_fan_3);
                    break;
                default:
                    fan = getString(R.string.txt_fan_auto);
                    break;
            }
            tvFan.setText(fan);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Restores the last tapped command and redraws its settings; a null value leaves the views
        // untouched.
        currentAir = savedInstanceState.getParcelable("currentAir");
        setAirParam();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // currentAir must be Parcelable for this; after storing it, the save also purges unused
        // commands from the database.
        outState.putParcelable("currentAir", currentAir);

        // close sits in finally so the DAO is released even when the purge throws.
        IRCmdDAO irCmdDAO = new IRCmdDAO(mActivity);
        try {
            irCmdDAO.deleteCmdsNotUse();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            irCmdDAO.close();
        }
    }

    @Override
    public void onClick(View v) {
        // Starts learning a new code for this device, passing 1 and 0 where the long-press path
        // passes 2 and a button order. Only a non-negative Integer ID moves on to createAirCmd, so
        // failures and negative IDs end quietly.
        if (v == btnCreate) {
            // Create Air Conditioning 
            new TaskManager().learnIR(mActivity, true, new ModelManagerListener() {

                @Override
                public void onSuccess(Object object) {
                    if (object != null) {
                        int id = (Integer) object;
                        if (id >= 0) {
                            createAirCmd(id);
                        }
                    }
                }

                @Override
                public void onError() {
                    // Do nothing
                }
            }, device.getID(), 1, 0);
        }
    }

    /**
     * Takes the ID of the code just learned and asks for mode, temperature and fan. On Create, the
     * dialog has already stored them in the fields, so addInfoIR sends them with that ID and with
     * an empty string and 0 in the other slots. On success, a matching Air is appended so the grid
     * shows it without a reload from the database.
     */
    private void createAirCmd(final int ID) {
        String title = getString(R.string.app_name);
        showCreateCondiDialog(mActivity, title, R.string.button_cancel, R.string.button_create, false, new CustomDialogListener() {

            @Override
            public void onClickOk(int avatar) {
                new TaskManager().addInfoIR(mActivity, true, new ModelManagerListener() {

                    @Override
                    public void onSuccess(Object object) {
                        try {
                            // Argument order is ID, mode, temperature, fan and 0, the same slots
                            // initData fills from the decoded description.
                            Air air = new Air(ID, mIntMode, mIntTemp, mIntFan, 0);
                            airList.add(air);
                            mDeviceAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError() {
                        // Do nothing
                    }
                }, ID, "", 0, mIntFan, mIntTemp, mIntMode);
            }

            @Override
            public void onClickCancel() {
                // Do nothing
            }
        }, fragmentManager);
    }

    /**
     * Builds a SimpleDialog from layout_dialog_conditioning and shows it in the given fragment
     * manager; passing -1 for either text ID leaves that button out. The builder fills the
     * spinners once the dialog is built, checks the input when the positive button is hit, and
     * reports through dialogListener.
     */
    public void showCreateCondiDialog(Context mContext, String titleDialog,
                                      int nativeText,
                                      int positiveText, boolean isCanceledOnTouchOutside,
                                      final CustomDialogListener dialogListener, FragmentManager fragmentManager) {

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

            private int mAvatar = 1;

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextInputLayout tilTemp = (TextInputLayout) dialog.findViewById(R.id.til_temp);
                EditText edtTemp = (EditText) dialog.findViewById(R.id.edt_temp);
                Spinner spnMode = (Spinner) dialog.findViewById(R.id.spinner_mode);
                Spinner spnFan = (Spinner) dialog.findViewById(R.id.spinner_fan);

                // Spinner entries come from these arrays, and the selected position becomes the
                // stored value below, so the array order must match the values the device expects.
                String[] arr_mode = getResources().getStringArray(R.array.arr_mode);
                String[] arr_fan = getResources().getStringArray(R.array.arr_fan);

                ArrayAdapter<String> adapter_model = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, arr_mode);
                adapter_model.setDropDownViewResource(R.layout.row_spn_dropdown);
                spnMode.setAdapter(adapter_model);

                ArrayAdapter<String> adapter_fan = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, arr_fan);
                adapter_fan.setDropDownViewResource(R.layout.row_spn_dropdown);
                spnFan.setAdapter(adapter_fan);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                Dialog dialog = (Dialog) fragment.getDialog();
                if (dialog != null) {

                    TextInputLayout tilTemp = (TextInputLayout) dialog.findViewById(R.id.til_temp);
                    EditText edtTemp = (EditText) dialog.findViewById(R.id.edt_temp);
                    Spinner spnMode = (Spinner) dialog.findViewById(R.id.spinner_mode);
                    Spinner spnFan = (Spinner) dialog.findViewById(R.id.spinner_fan);

                    // Empty input counts as 0, which is out of range.
                    String strTemp = edtTemp.getText().toString().trim();
                    mIntTemp = strTemp.length() > 0 ? Integer.parseInt(strTemp) : 0;
                    // Accepts 15 through 32 inclusive: 15 and 32 pass, while 14 or 33 show the
                    // error. Returning here skips both the listener and the super call, so nothing
                    // is created.
                    if (mIntTemp < 15 || mIntTemp > 32) {
                        Toast.makeText(mActivity, getString(R.string.msg_error_air_temp_invalid), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int posMode = spnMode.getSelectedItemPosition();
                    int posFan = spnFan.getSelectedItemPosition();

                    // Spinner position maps straight to the stored value, so position 3 gives mode
                    // 3. A position outside 0 to 5 leaves mIntMode at its previous value, which
                    // starts at 0.
                    switch (posMode) {
                        case 0:
                            mIntMode = 0;
                            break;
                        case 1:
                            mIntMode = 1;
                            break;
                        case 2:
                            mIntMode = 2;
                            break;
                        case 3:
                            mIntMode = 3;
                            break;

                        case 4:
                            mIntMode = 4;
                            break;
                        case 5:
                            mIntMode = 5;
                            break;

                        default:
                            break;
                    }

                    // Same mapping for fan, positions 0 to 3; any other position keeps the
                    // previous mIntFan.
                    switch (posFan) {
                        case 0:
                            mIntFan = 0;
                            break;
                        case 1:
                            mIntFan = 1;
                            break;
                        case 2:
                            mIntFan = 2;
                            break;
                        case 3:
                            mIntFan = 3;
                            break;
                        default:
                            break;
                    }

                    Logger.e("", "mMode == " + mMode + " mIntTemp == " + mIntTemp + " mIntFan == " + mIntFan);

                    // The fields are set before this call, which createAirCmd's callback relies
                    // on; the -1 is not read by that listener.
                    dialogListener.onClickOk(-1);
                    super.onPositiveActionClicked(fragment);
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                // Closes the dialog first, then tells the listener.
                super.onNegativeActionClicked(fragment);
                dialogListener.onClickCancel();
            }
        };

        builder.title(titleDialog).contentView(R.layout.layout_dialog_conditioning);

        if (positiveText != -1)
            builder.positiveAction(mContext.getString(positiveText));
        if (nativeText != -1)
            builder.negativeAction(mContext.getString(nativeText));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(fragmentManager, null);
    }

    /**
     * Looks up the ID of the code learned for this device and button order, and sends it only if
     * one exists.
     */
    private void activeCommand(int order) {
        IRCmdDAO irCmdDAO = new IRCmdDAO(mActivity);
        int id = irCmdDAO.getIDByOrder(device.getID(), order);
        irCmdDAO.close();

        // -1 means nothing was learned for this order, so the tap only logs.
        if (id == -1) {
            Logger.e("activeCommand", "chua hoc lenh ---> return");
        } else {
            new TaskManager().activeCommandIR(mActivity, true, new ModelManagerListener() {

                @Override
                public void onSuccess(Object object) {
                    // Do nothing
                }

                @Override
                public void onError() {
                    // Do nothing
                }
            }, id);
        }
    }

    /**
     * Always lists "learn", and lists "delete" only when a code exists for this order, so choice
     * position 0 is learn and 1 is delete. Learning passes 2 and the order to learnIR; deleting
     * looks up the ID, asks TaskManager to delete it, and on a non-negative result removes the
     * local row. Both success paths refresh the adapter, though neither changes airList.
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
                R.string.button_close, R.string.button_select, false, new CustomDialogListener() {


                    @Override
                    public void onClickOk(int position) {
                        switch (position) {
                            case 0:
                                new TaskManager().learnIR(mActivity, true, new ModelManagerListener() {

                                    @Override
                                    public void onSuccess(Object object) {
                                        if (object != null) {
                                            int result = (Integer) object;
                                            if (result >= 0) {
                                                if (mDeviceAdapter != null) {
                                                    mDeviceAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        // Do nothing
                                    }
                                }, device.getID(), 2, order);

                                break;
                            case 1:
                                try {
                                    IRCmdDAO irCmdDAO = new IRCmdDAO(mActivity);
                                    // The ID is looked up before the request and made final, so
                                    // the callback deletes the same row that was sent for
                                    // deletion.
                                    final int id = irCmdDAO.getIDByOrder(device.getID(), order);
                                    irCmdDAO.close();

                                    new TaskManager().deleteCommandIR(mActivity, true, new ModelManagerListener() {

                                        @Override
                                        public void onSuccess(Object object) {
                                            if (object != null) {
                                                int result = (Integer) object;
                                                if (result >= 0) {
                                                    if (mDeviceAdapter != null) {
                                                        mDeviceAdapter.notifyDataSetChanged();
                                                    }
                                                    IRCmdDAO irCmdDAO = new IRCmdDAO(mActivity);
                                                    irCmdDAO.deleteCmdToDB(id);
                                                    irCmdDAO.close();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            // Do nothing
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
                        // Do nothing
                    }
                }, fragmentManager);
    }

    /**
     * Opens a short-lived DAO through getActivity() and closes it before returning whether a code
     * is stored for this device and order.
     */
    private boolean isOrderExist(int order) {
        IRCmdDAO irCmdDAO = new IRCmdDAO(getActivity());
        boolean isExist = irCmdDAO.isCmdExist(device.getID(), order);
        irCmdDAO.close();
        return isExist;
    }
}
