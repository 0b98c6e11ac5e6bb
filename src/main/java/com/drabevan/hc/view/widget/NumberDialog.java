/*
 * Shows a dialog of nine number buttons for one device, whose id comes from the "deviceId"
 * argument. onCreateDialog inflates the layout, wires every button for click and long click,
 * registers a broadcast receiver, and calls initData. initData dims all buttons and brightens
 * those with a stored IR command read through IRCmdDAO. A click looks up the stored command id for
 * that button's order and asks TaskManager to send it; a long click opens a list to learn a
 * command or, when one is stored, delete it. Broadcasts cancel a running learn or reload the
 * button states, and the receiver is unregistered in onDestroy.
 */
package com.drabevan.hc.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.CustomDialogListener;
import com.drabevan.hc.callback.ModelManagerListener;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.db.dao.IRCmdDAO;
import com.drabevan.hc.entities.IR_CMD;
import com.drabevan.hc.model.IRMessage;
import com.drabevan.hc.model.TaskManager;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.util.Utils;

import java.util.ArrayList;

public class NumberDialog extends DialogFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Fixed tag under which each instance is added, so closeDialog can find a dialog already
     * showing under it.
     */
    private final static String TAG = "confirm_dialog_tag";

    private ImageButton number1;
    private ImageButton number2;
    private ImageButton number3;
    private ImageButton number4;
    private ImageButton number5;
    private ImageButton number6;
    private ImageButton number7;
    private ImageButton number8;
    private ImageButton number9;

    private ArrayList<IR_CMD> irTVList = new ArrayList<IR_CMD>();
    /**
     * Set in onAttach from the host activity; attaching to an activity that does not implement
     * NumberDialogCallback throws.
     */
    NumberDialogCallback callback;

    /**
     * Read from the arguments in onCreateDialog; every DAO query, learn, delete and cancel below
     * uses it, so it must be set before initData runs.
     */
    private int deviceId;
    
    public interface NumberDialogCallback {
        void onClickButton(int action);
    }

    /**
     * Final, and ignores the tag passed in, so every show goes through show(manager) and the fixed
     * TAG.
     */
    @Override
    public final void show(final FragmentManager manager, final String tag) {
        show(manager);
    }

    /**
     * Dismisses a dialog already showing under TAG before adding this one, so two dialogs opened
     * this way do not stack.
     */
    public void show(final FragmentManager manager) {
        closeDialog(manager);
        super.show(manager, TAG);
    }

    private void closeDialog(FragmentManager manager) {
        final NumberDialog shownDialog = (NumberDialog) manager.findFragmentByTag(TAG);
        if (shownDialog != null) {
            final Dialog dialog = shownDialog.getDialog();
            // Dismisses only when the earlier fragment has a dialog window that is on screen.
            if (dialog != null && dialog.isShowing()) {
                shownDialog.dismiss();
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            callback = (NumberDialogCallback) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NumberDialogCallback");
        }
    }

    /**
     * When shown as a dialog, the content is built in onCreateDialog and the superclass view is
     * returned; only when the fragment is embedded does it inflate and wire the layout here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v;
        if (getShowsDialog()) {
            v = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            final View customView = inflater.inflate(R.layout.layout_dialog_custom, container, false);
            v = configureDialogView(customView);
        }
        return v;
    }

    /**
     * Binds the nine buttons to the given view and sets this object as click and long-click
     * listener, so the fields point at the most recently configured layout.
     */
    private View configureDialogView(final View v) {
        number1 = (ImageButton) v.findViewById(R.id.imgNumber1);
        number2 = (ImageButton) v.findViewById(R.id.imgNumber2);
        number3 = (ImageButton) v.findViewById(R.id.imgNumber3);
        number4 = (ImageButton) v.findViewById(R.id.imgNumber4);
        number5 = (ImageButton) v.findViewById(R.id.imgNumber5);
        number6 = (ImageButton) v.findViewById(R.id.imgNumber6);
        number7 = (ImageButton) v.findViewById(R.id.imgNumber7);
        number8 = (ImageButton) v.findViewById(R.id.imgNumber8);
        number9 = (ImageButton) v.findViewById(R.id.imgNumber9);

        number1.setOnClickListener(this);
        number1.setOnLongClickListener(this);
        number2.setOnClickListener(this);
        number2.setOnLongClickListener(this);
        number3.setOnClickListener(this);
        number3.setOnLongClickListener(this);
        number4.setOnClickListener(this);
        number4.setOnLongClickListener(this);
        number5.setOnClickListener(this);
        number5.setOnLongClickListener(this);
        number6.setOnClickListener(this);
        number6.setOnLongClickListener(this);
        number7.setOnClickListener(this);
        number7.setOnLongClickListener(this);
        number8.setOnClickListener(this);
        number8.setOnLongClickListener(this);
        number9.setOnClickListener(this);
        number9.setOnLongClickListener(this);
        initCancelLearnEvent();

        return v;
    }

    private BroadcastReceiver mBrCancelLearnState = null;

    /**
     * The null check means repeated calls register one receiver only; onDestroy clears the field.
     */
    private void initCancelLearnEvent() {

        if (mBrCancelLearnState == null) {
            mBrCancelLearnState = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (intent != null) {
                        final String action = intent.getAction();
                        // cancel_learning_event stops learning on this device;
                        // update_tv_state_event re-reads stored commands and refreshes the button
                        // alpha.
                        if ("cancel_learning_event".equals(action)) {
                            IRMessage.cancelLearnIR(deviceId);
                        } else if ("update_tv_state_event".equals(action)) {
                            initData();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cancel_learning_event");
            intentFilter.addAction("update_tv_state_event");
            Utils.registerReceiver(getActivity(), mBrCancelLearnState, intentFilter);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final android.view.Window window = dialog.getWindow();
        // Window features must be requested before content is set, which is why this comes before
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_dialog_custom, null);
		configureDialogView(view);
		dialog.setContentView(view);
        // Read after the views are wired but before initData, which needs it for the query; a
        // Bundle with no "deviceId" key yields 0, and null arguments throw here.
        deviceId = getArguments().getInt("deviceId");
        initData();
        return dialog;
    }

    /**
     * Resets all nine buttons to the no-command alpha, then brightens each button whose order
     * appears in the device's stored commands. Example: stored orders for buttons two and seven
     * leave only those two at ALPHA_BUTTON_HAVE_CMD. A null or empty list leaves every button
     * dimmed.
     */
    private synchronized void initData() {
        initState();

        IRCmdDAO irCmdDAO = new IRCmdDAO(getActivity());
        irTVList = irCmdDAO.getIRListById(deviceId);
        irCmdDAO.close();

        if (irTVList != null && irTVList.size() > 0) {
            for (IR_CMD irCmd : irTVList) {
                int order = irCmd.get_ORDER();
                initControl(order, true);
            }
        }
    }

    private void initState() {
        number1.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
        number2.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
        number3.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
        number4.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
        number5.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
        number6.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
        number7.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
        number8.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
        number9.setAlpha(Constant.ALPHA_BUTTON_NO_CMD);
    }

    /**
     * Maps a command order to its button and applies the have-command or no-command alpha; orders
     * other than the nine TV number constants are ignored.
     */
    private void initControl(int order, boolean isLearn) {

        switch (order) {
        case DeviceConfig.TV.BUTTON_ONE:
            number1.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
            break;

        case DeviceConfig.TV.BUTTON_TWO:
            number2.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
            break;

        case DeviceConfig.TV.BUTTON_THREE:
            number3.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
            break;

        case DeviceConfig.TV.BUTTON_FOUR:
            number4.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
            break;

        case DeviceConfig.TV.BUTTON_FIVE:
            number5.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
            break;

        case DeviceConfig.TV.BUTTON_SIX:
            number6.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
            break;

        case DeviceConfig.TV.BUTTON_SEVEN:
            number7.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
            break;

        case DeviceConfig.TV.BUTTON_EIGHT:
            number8.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
            break;

        case DeviceConfig.TV.BUTTON_NINE:
            number9.setAlpha(isLearn ? Constant.ALPHA_BUTTON_HAVE_CMD : Constant.ALPHA_BUTTON_NO_CMD);
            break;

        default:
            break;
        }
    }

    /**
     * Unregisters from the activity and clears the field, so a later initCancelLearnEvent would
     * register a new receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBrCancelLearnState != null) {
            getActivity().unregisterReceiver(mBrCancelLearnState);
            mBrCancelLearnState = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // -1 marks a view that is not one of the nine buttons; nothing is sent for it.
        int order = -1;
        switch (id) {
        case R.id.imgNumber1:
            order = DeviceConfig.TV.BUTTON_ONE;
            break;

        case R.id.imgNumber2:
            order = DeviceConfig.TV.BUTTON_TWO;
            break;

        case R.id.imgNumber3:
            order = DeviceConfig.TV.BUTTON_THREE;
            break;

        case R.id.imgNumber4:
            order = DeviceConfig.TV.BUTTON_FOUR;
            break;

        case R.id.imgNumber5:
            order = DeviceConfig.TV.BUTTON_FIVE;
            break;

        case R.id.imgNumber6:
            order = DeviceConfig.TV.BUTTON_SIX;
            break;

        case R.id.imgNumber7:
            order = DeviceConfig.TV.BUTTON_SEVEN;
            break;

        case R.id.imgNumber8:
            order = DeviceConfig.TV.BUTTON_EIGHT;
            break;

        case R.id.imgNumber9:
            order = DeviceConfig.TV.BUTTON_NINE;
            break;

        default:
            break;
        }
        // A tap only sends a command that is already stored; learning and deleting are reached by
        // long press.
        if (order != -1) {
            activeCommand(order);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        int order = -1;
        switch (id) {
        case R.id.imgNumber1:
            order = DeviceConfig.TV.BUTTON_ONE;
            break;

        case R.id.imgNumber2:
            order = DeviceConfig.TV.BUTTON_TWO;
            break;

        case R.id.imgNumber3:
            order = DeviceConfig.TV.BUTTON_THREE;
            break;

        case R.id.imgNumber4:
            order = DeviceConfig.TV.BUTTON_FOUR;
            break;

        case R.id.imgNumber5:
            order = DeviceConfig.TV.BUTTON_FIVE;
            break;

        case R.id.imgNumber6:
            order = DeviceConfig.TV.BUTTON_SIX;
            break;

        case R.id.imgNumber7:
            order = DeviceConfig.TV.BUTTON_SEVEN;
            break;

        case R.id.imgNumber8:
            order = DeviceConfig.TV.BUTTON_EIGHT;
            break;

        case R.id.imgNumber9:
            order = DeviceConfig.TV.BUTTON_NINE;
            break;

        default:
            break;
        }
        if (order != -1) {
            showDialogChoice(order);
        }
        // Returning true consumes the long press, so no click event follows it and no command is
        // sent.
        return true;
    }

    /**
     * Kiểm tra lệnh đã học chưa
     * 
     * @param order
     */
    private boolean isOrderExist(int order) {
        IRCmdDAO irCmdDAO = new IRCmdDAO(getActivity());
        boolean isExist = irCmdDAO.isCmdExist(deviceId, order);
        irCmdDAO.close();
        return isExist;
    }

    private void showDialogChoice(final int order) {
        final DialogUtils dialogUtils = new DialogUtils();
        String title = getString(R.string.app_name);
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(getString(R.string.txt_item_learn_cmd));
        // The delete item is added only when a command is stored, so list index 0 is always learn
        // and index 1 can only be delete.
        if (isOrderExist(order)) {
            arrayList.add(getString(R.string.txt_item_delete_cmd));
        }
        final String[] items = arrayList.toArray(new String[arrayList.size()]);
        dialogUtils.showDialogChoice(getActivity(), title, items, R.string.button_close, R.string.button_select, false, new CustomDialogListener() {

            @Override
            public void onClickOk(int index) {
                switch (index) {
                case 0:
                    // Asks TaskManager to learn a command for this device at this button's order.
                    // On success the returned Integer is an order, and a non-negative value
                    // brightens that button; errors change nothing.
                    new TaskManager().learnIR(getActivity(), true, new ModelManagerListener() {

                        @Override
                        public void onSuccess(Object object) {
                            if (object != null) {
                                int order = (Integer) object;
                                if (order >= 0) {
                                    initControl(order, true);
                                }
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    }, deviceId, 2, order);
                    break;

                case 1:
                    try {

                        IRCmdDAO irCmdDAO = new IRCmdDAO(getActivity());
                        // The stored row id is read before the delete request, so the callback
                        // removes the same local row once TaskManager reports success.
                        final int id = irCmdDAO.getIDByOrder(deviceId, order);
                        irCmdDAO.close();
                        new TaskManager().deleteCommandIR(getActivity(), true, new ModelManagerListener() {

                            @Override
                            public void onSuccess(Object object) {
                                if (object != null) {
                                    int result = (Integer) object;
                                    // The button is dimmed and the local row deleted only for a
                                    // non-negative result; an error or a negative result leaves
                                    // both unchanged.
                                    if (result >= 0) {
                                        initControl(order, false);

                                        IRCmdDAO irCmdDAO = new IRCmdDAO(getActivity());
                                        irCmdDAO.deleteCmdToDB(id);
                                        irCmdDAO.close();

                                    }
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        }, id);

                    } catch (Exception e) {
                        // Any exception while looking up the id or starting the delete is printed,
                        // and the choice has no further effect.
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
        }, getChildFragmentManager());
    }

    /**
     * Looks up the stored command id for this button's order and asks TaskManager to send it; an
     * id of -1, meaning nothing stored, sends nothing. Both callbacks are empty, so the buttons do
     * not change after a send.
     */
    private void activeCommand(int order) {
        IRCmdDAO irCmdDAO = new IRCmdDAO(getActivity());
        int id = irCmdDAO.getIDByOrder(deviceId, order);
        irCmdDAO.close();

        if (id != -1) {
            new TaskManager().activeCommandIR(getActivity(), true, new ModelManagerListener() {

                @Override
                public void onSuccess(Object object) {
                }

                @Override
                public void onError() {

                }
            }, id);
        }

    }
}
