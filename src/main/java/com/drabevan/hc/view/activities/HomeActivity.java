/*
 * Runs the home screen: four tabs (room, scene, camera, IR) share one container view, and each tab
 * keeps its own stack of fragments in mStacks, whose top is the fragment on screen. A fresh start
 * loads the first room's devices off the UI thread with InitDeviceDataAsync, builds the tabs once
 * and shows a RoomFragment. A recreated screen instead restores the tab, room and stacks from the
 * saved Bundle and the static mStoreStack. A broadcast receiver patches device states in the
 * shared static deviceList, and a background task does GCM registration and sends mobile info
 * through HCMessage. Back presses go first to the top fragment, then the drawer, then the tab
 * stack, then a double-tap exit.
 */
package com.drabevan.hc.view.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.gcm.GCMRegistrar;
import com.drabevan.hc.Foreground;
import com.drabevan.hc.R;
import com.drabevan.hc.callback.DialogListener;
import com.drabevan.hc.callback.ModelManagerListener;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.entities.FLOOR;
import com.drabevan.hc.entities.ROOM;
import com.drabevan.hc.model.DeviceManager;
import com.drabevan.hc.model.FloorManager;
import com.drabevan.hc.model.HCMessage;
import com.drabevan.hc.model.RoomManager;
import com.drabevan.hc.model.TaskManager;
import com.drabevan.hc.socket.LumiService;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.util.NetworkUtil;
import com.drabevan.hc.util.PreferenceUtils;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.util.WakeLocker;
import com.drabevan.hc.view.fragment.BaseContainerFragment;
import com.drabevan.hc.view.fragment.CameraFragment;
import com.drabevan.hc.view.fragment.IRFragment;
import com.drabevan.hc.view.fragment.NavigationDrawerFragment;
import com.drabevan.hc.view.fragment.RoomFragment;
import com.drabevan.hc.view.fragment.SceneFragment;
import com.drabevan.hc.view.widget.NumberDialog;
import com.drabevan.hc.view.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides the drawer and header-icon callbacks, it takes number-dialog and color-picker results,
 * and forwards picked colors to other screens as broadcasts.
 */
public class HomeActivity extends BaseActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener, NumberDialog.NumberDialogCallback,
        ColorPickerDialogFragment.ColorPickerDialogListener {
    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * -1 means no room's devices are loaded yet; initDeviceData reloads only when the room ID
     * differs from this value.
     */
    private int mCurrentRoomId = -1;
    /**
     * Set in onCreate to the most recently created activity; initData and the logout callback
     * reach the activity through it.
     */
    public static HomeActivity instance;
    /**
     * Tag of the selected tab, set by the tab-change listener; it picks the stack used by back
     * handling, popFragments and getLastElement.
     */
    private String mCurrentTab;
    private TabHost mTabHost;
    /**
     * Devices of the current room, shared statically; initDeviceData replaces the list and
     * updateDeviceState changes entries in place.
     */
    public static ArrayList<DEVICE> deviceList = new ArrayList<DEVICE>();
    public static final String TAB_ROOM_TAG = "tab_room";
    public static final String TAB_CAMERA_TAG = "tab_camera";
    public static final String TAB_SCENE_TAG = "tab_scene";
    public static final String TAB_IR_TAG = "tab_ir";
    public static final String KEY_CURRENT_TAB = "key_current_tab";
    /**
     * mStacks maps each tab tag to its fragment stack. mStoreStack keeps that same map reference
     * across recreation, because onSaveInstanceState puts no fragments into the Bundle; onCreate
     * restores from it.
     */
    private static HashMap<String, Stack<Fragment>> mStacks, mStoreStack;
    private ImageView imgMenubar;
    private TextView mTvTitle;

    /**
     * Null until initDeviceData picks a default room or onRoomSelected sets one; it drives the
     * header title and the device list.
     */
    private ROOM mRoom;

    public ROOM getRoom() {
        return mRoom;
    }

    /**
     * Tab tags in the order initTabUI adds them; removeSingleFragment walks the stacks in this
     * order.
     */
    private ArrayList<String> tagList = new ArrayList<String>();
    /**
     * True for two seconds after the first back press on a tab's root fragment; a second press
     * inside that window finishes the activity.
     */
    private boolean isExit = false;
    /**
     * Makes sure initTabUI runs only on the first InitDeviceDataAsync completion, so later room
     * changes do not add tabs again.
     */
    private boolean isFirstSetupTab = false;

    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Both callbacks do nothing; the listener is added in onCreate and removed in onDestroy.
     */
    Foreground.Listener foreListener = new Foreground.Listener() {
        public void onBecameForeground() {
        }

        public void onBecameBackground() {
        }
    };

    /**
     * The null check creates and registers the receiver only once, so a second call adds no
     * duplicate registration.
     */
    private void initReloadDeviceStateEvent() {
        if (mBrReloadDeviceState == null) {
            mBrReloadDeviceState = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        // The changed device arrives as a Parcelable extra under "device";
                        // updateDeviceState copies only its state into the matching entry.
                        if ("reload_device_state_event".equals(action)) {
                            DEVICE device = intent.getParcelableExtra("device");

                            updateDeviceState(device);
                        } else if ("select_house_event".equals(action)) {
                            // Selecting another house closes this screen.
                            finish();
                        } else if ("network_off_event".equals(action)) {
                            // nothing to do while the network is off
                        } else if ("network_on_event".equals(action)) {

                            // Unregisters and clears the field before finishing, so onDestroy sees
                            // null and skips a second unregister.
                            if (mBrReloadDeviceState != null) {
                                unregisterReceiver(mBrReloadDeviceState);
                                mBrReloadDeviceState = null;
                            }

                            finish();

                            // Asks the rest of the app to reload, then opens LoginActivity with
                            // auto-login on and the current HC id under "hcName".
                            sendBroadcast(new Intent("reload_app"));
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("auto-login", true);
                            int hcId = HCMessage.getInstance().getIdHC();
                            bundle.putInt("hcName", hcId);
                            i.putExtras(bundle);
                            startActivity(i);
                        } else if ("show_notification_event".equals(action)) {
                            try {
                                String title = intent.getStringExtra("title");
                                // Blank or missing titles show nothing. The toast is posted to the
                                // UI thread and sits at the top of the screen.
                                if (title != null && title.trim().length() > 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast hcNameToast = Toast
                                                    .makeText(getApplicationContext(), title, Toast.LENGTH_LONG);
                                            hcNameToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                                            hcNameToast.show();
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

            // Only these five actions reach the receiver above; any other action is filtered out
            // before onReceive.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("reload_device_state_event");
            intentFilter.addAction("select_house_event");
            intentFilter.addAction("network_off_event");
            intentFilter.addAction("network_on_event");
            intentFilter.addAction("show_notification_event");
            Utils.registerReceiver(this, mBrReloadDeviceState, intentFilter);
        }
    }

    private BroadcastReceiver mBrReloadDeviceState = null;
    private ImageView imgBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_home);

        // Set before initUI and data loading, because initData and the callbacks read the static
        // instance.
        instance = this;

        initUI();

        initReloadDeviceStateEvent();

        Foreground.get(this).addListener(foreListener);

        // A recreated screen starts the keep-alive again too: the old one stopped it in onDestroy.
        Intent i = new Intent(mContext, LumiService.class);
        i.setAction("com.drabevan.hc.action.SEND_KEEP_ALIVE");
        startService(i);

        // Restore path: initTabUI builds fresh tabs and empty stacks, and the saved stacks then
        // replace them when mStoreStack is set. getLastElement shows the saved tab's top fragment,
        // and only then is the saved tab selected.
        if (savedInstanceState != null) {
            initTabUI();
            mCurrentTab = savedInstanceState.getString(KEY_CURRENT_TAB);
            mCurrentRoomId = savedInstanceState.getInt("mCurrentRoomId");
            mRoom = savedInstanceState.getParcelable("mRoom");

            if (mStoreStack != null)
                mStacks = mStoreStack;
            isExit = savedInstanceState.getBoolean("isExit");
            getLastElement();
            mTabHost.setCurrentTabByTag(mCurrentTab);
        } else {
            // First start: marks the login as successful and loads device data in the background.
            initData();
        }

        // Runs on every creation, including recreation, so GCM registration is checked each time.
        new SendMobileInfoAsync().execute();
    }

    /**
     * Binds the header views, with the back icon hidden so the menu icon shows first, and attaches
     * the navigation drawer to the layout.
     */
    private void initUI() {
        imgMenubar = (ImageView) findViewById(R.id.image_button_menu);
        imgBack = (ImageView) findViewById(R.id.image_button_back);
        imgMenubar.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgBack.setVisibility(View.GONE);
        mTvTitle = (TextView) findViewById(R.id.text_title);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
                R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        PreferenceUtils.setBoolean(mContext, "authen_success_key", true);
    }

    /**
     * The four tags must match the keys in mStacks, because the tab listener and pushFragments
     * look up stacks by tag. The listener is attached before the tabs are added.
     */
    private void initTabUI() {

        tagList.add(TAB_ROOM_TAG);

        tagList.add(TAB_SCENE_TAG);
        tagList.add(TAB_CAMERA_TAG);
        tagList.add(TAB_IR_TAG);

        mStacks = new HashMap<String, Stack<Fragment>>();

        mStacks.put(TAB_ROOM_TAG, new Stack<Fragment>());
        mStacks.put(TAB_SCENE_TAG, new Stack<Fragment>());
        mStacks.put(TAB_CAMERA_TAG, new Stack<Fragment>());
        mStacks.put(TAB_IR_TAG, new Stack<Fragment>());

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(listener);
        mTabHost.setup();

        // Removes the divider drawn between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);

        initializeTabs();
    }

    /**
     * Broadcasts "authen_success", sets the login flags to true and the logout flag to false, then
     * starts the device load that also builds the tabs.
     */
    private void initData() {
        sendBroadcast(new Intent("authen_success"));
        PreferenceUtils.setBoolean(instance, "authen_success_key", true);
        PreferenceUtils.setBoolean(instance, "logout_key", false);

        new InitDeviceDataAsync().execute();

    }

    /**
     * Runs on a worker thread from InitDeviceDataAsync, and synchronously from updateDeviceState.
     * With no room set, it takes the first room of the first floor from the database. It returns
     * true only when it loaded devices for a room different from the last one. Example:
     * mCurrentRoomId -1 and room 5 loads room 5's devices, stores 5 and returns true; a second
     * call for room 5 returns false and leaves everything unchanged.
     */
    public boolean initDeviceData() {
        if (mRoom == null) {
            ArrayList<FLOOR> floorList = FloorManager.getInstance().getFloorList();
            if (floorList != null && floorList.size() > 0) {
                ArrayList<ROOM> roomList = RoomManager.getInstance().getRoomListByFloorIdFromDB(
                        floorList.get(0).getID());
                if (roomList != null && roomList.size() > 0) {

                    mRoom = roomList.get(0);

                }

            }

        }
        // No floors or no rooms leaves mRoom null; the method returns false and loads no devices.
        if (mRoom == null) {
            return false;
        }
        int roomId = mRoom.getID();

        if (mCurrentRoomId != roomId) {
            deviceList = DeviceManager.getInstance().getAllDeviceFromDB(roomId);
            Logger.e("", "size == " + deviceList.size());
            mCurrentRoomId = roomId;
            return true;
        }

        return false;
    }

    /**
     * Inflates one footer tab indicator holding the given label and icon.
     */
    private View createTabView(final int id, final String text, final int iconResId) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_footer, null);

        TextView tv = (TextView) view.findViewById(R.id.txt_tabtxt);
        ImageView img = (ImageView) view.findViewById(R.id.img_tabtxt);
        tv.setText(text);
        img.setImageResource(iconResId);
        return view;
    }

    /* Sets up the tabs */
    public void initializeTabs() {
        /* Setup your tab icons and content views */
        TabHost.TabSpec spec = mTabHost.newTabSpec(TAB_ROOM_TAG);
        spec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                return findViewById(R.id.container);
            }
        });

        spec.setIndicator(createTabView(R.drawable.tab_indicator_gen, getString(R.string.txt_room_tab),
                R.drawable.bg_room_tab));
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec(TAB_SCENE_TAG);
        spec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                return findViewById(R.id.container);
            }
        });
        spec.setIndicator(createTabView(R.drawable.tab_indicator_gen, getString(R.string.txt_scene_tab),
                R.drawable.bg_scene_tab));
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec(TAB_CAMERA_TAG);
        spec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                return findViewById(R.id.container);
            }
        });
        spec.setIndicator(createTabView(R.drawable.tab_indicator_gen, getString(R.string.txt_camera_tab),
                R.drawable.bg_camera_tab));
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec(TAB_IR_TAG);
        spec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                return findViewById(R.id.container);
            }
        });
        spec.setIndicator(createTabView(R.drawable.tab_indicator_gen, getString(R.string.txt_ir_tab),
                R.drawable.bg_tv_tab));
        mTabHost.addTab(spec);
    }

    /**
     * Null devices are ignored. An empty list is loaded first through initDeviceData. Only the
     * first entry with a matching ID gets the new state. The broadcast goes out only when a match
     * was found, so listeners re-read deviceList only after a real change. Example: an incoming
     * device ID 12 with state 1 sets entry 12's state to 1 and broadcasts; an ID not in the list
     * does nothing.
     */
    private void updateDeviceState(DEVICE device) {
        if (device != null) {
            boolean flag = false;
            if (deviceList == null || deviceList.size() == 0) {
                initDeviceData();
            }

            for (DEVICE dev : deviceList) {
                int id = dev.getID();

                if (device.getID() == id) {
                    dev.setSTATE(device.getSTATE());
                    flag = true;
                    break;
                }
            }

            if (flag) {
                sendBroadcast(new Intent("update_device_state_event"));
            }

        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CURRENT_TAB, mCurrentTab);
        outState.putInt("mCurrentRoomId", mCurrentRoomId);
        outState.putParcelable("mRoom", mRoom);

        mStoreStack = mStacks;
        outState.putBoolean("isExit", isExit);

    }

    /**
     * Empties all four stacks; fragments already in the FragmentManager or on screen stay until
     * the next transaction.
     */
    private void removeAllFragments() {
        removeFragment(TAB_ROOM_TAG);
        removeFragment(TAB_SCENE_TAG);
        removeFragment(TAB_CAMERA_TAG);
        removeFragment(TAB_IR_TAG);
    }

    /**
     * To Push a fragment to appropriate tabs stack
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
        try {
            if (shouldAdd)
                mStacks.get(tag).push(fragment);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            if (shouldAnimate) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);

            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops a fragment
     */
    public void popFragments() {
        /**
         * Pop fragment from stack. Consider two stacks are present (i.e)
         * [1,2,3,4]. If 4 is popped out, now item to be displayed should be 3
         * and stack should be like [1,2,3].
         */
        // Select the second last fragment in current tab's stack..
        // which will be shown after the fragment transaction given below
        Logger.e("mStacks.get(mCurrentTab).size()", "mStacks.get(mCurrentTab).size() == "
                + mStacks.get(mCurrentTab).size());
        // Takes the fragment under the top. Example: stack [A,B,C] shows B afterwards and becomes
        // [A,B]. onBackPressed calls this only when the stack size is not 1.
        Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);

        // pop current fragment from stack.. Which will be adjusted according to
        // the tab workflow
        mStacks.get(mCurrentTab).pop();

        /* Perform the fragment transaction */
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // Uses the reverse slide animations of a forward push, and adds no back-stack entry.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.container, fragment);

        ft.commit();
    }

    /**
     * Redisplays the top fragment of the current tab, used after recreation. An empty stack or a
     * top that is not a BaseContainerFragment throws, and the catch leaves the container as it is.
     */
    public void getLastElement() {
        try {
            Logger.e("mStacks.get(mCurrentTab).size()", "mStacks.get(mCurrentTab).size() == "
                    + mStacks.get(mCurrentTab).size());
            Fragment fragment = (BaseContainerFragment) mStacks.get(mCurrentTab).lastElement();

            // Adding last fragment to view
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            ft.replace(R.id.container, fragment);

            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears one tab's stack; an unknown tag is ignored.
     */
    public void removeFragment(String tabTag) {
        Stack<Fragment> stack = mStacks.get(tabTag);
        if (stack != null) {
            stack.removeAllElements();

        }

    }

    /**
     * Removes, from every tab's stack, each fragment whose class name equals the argument. The
     * iterator's remove allows deleting while iterating. The fragment on screen does not change.
     */
    public void removeSingleFragment(String backStateName) {

        try {
            for (String sTag : tagList) {
                Stack<Fragment> stack = mStacks.get(sTag);

                Iterator<Fragment> iterator = stack.iterator();
                while (iterator.hasNext()) {
                    Fragment f = iterator.next();
                    try {
                        if (backStateName.equals(f.getClass().getName())) {
                            Logger.d("removeSingleFragment", "removed: " + backStateName);
                            iterator.remove();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns number of pixel with dips
     * 
     * @return int pixel.
     */
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * An empty stack gets a new root fragment for that tab pushed and shown. Otherwise the
     * existing top is shown again without being pushed, so switching tabs never grows a stack.
     */
    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {

            mCurrentTab = tabId;
            {
                if (mStacks.get(tabId).size() == 0) {
                    if (tabId.equals(TAB_ROOM_TAG)) {
                        pushFragments(tabId, RoomFragment.newInstance(), false, true);
                    } else if (tabId.equals(TAB_SCENE_TAG)) {
                        pushFragments(tabId, SceneFragment.newInstance(), false, true);
                    } else if (tabId.equals(TAB_CAMERA_TAG)) {
                        pushFragments(tabId, new CameraFragment(), false, true);
                    } else if (tabId.equals(TAB_IR_TAG)) {
                        pushFragments(tabId, new IRFragment(), false, true);
                    }
                } else {
                    pushFragments(tabId, mStacks.get(tabId).lastElement(), false, false);
                }
            }

        }
    };

    /**
     * Shows a PlaceholderFragment numbered position + 1 directly in the container, outside every
     * tab stack.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1)).commit();

    }

    @Override
    public void onRoomSelected(ROOM room) {
        mRoom = room;
        new InitDeviceDataAsync().execute();

    }

    /**
     * Settings opens ConfigActivity, logout asks for confirmation before doLogout, and house
     * selection opens MainActivity. Other types do nothing.
     */
    public void onGroupSelected(int type) {
        switch (type) {
        case Constant.TYPE_SETTING:
            Intent setting = new Intent(mContext, ConfigActivity.class);
            startActivity(setting);
            break;
        case Constant.TYPE_LOGOUT:
            String title = getString(R.string.app_name);
            new DialogUtils().showDialog(mContext, title, getString(R.string.msg_logout_confirm),
                    R.string.button_close, R.string.button_ok, false, new DialogListener() {

                        @Override
                        public void onClickOk() {
                            doLogout();
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    }, getSupportFragmentManager());

            break;
        case Constant.TYPE_SELECT_HOUSE:

            // Clears the house-selection flag, then passes the current HC id to MainActivity under
            // "curentHCId".
            PreferenceUtils.setBoolean(mContext, "select_house_key", false);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            int hcId = HCMessage.getInstance().getIdHC();

            bundle.putInt("curentHCId", hcId);

            intent.putExtras(bundle);

            startActivity(intent);

            break;
        }
    }

    /**
     * Only a successful logout stops the socket, sets the logout flag, opens MainActivity and
     * closes this screen; an error keeps the user here.
     */
    public void doLogout() {
        new TaskManager().logout(HomeActivity.this, true, new ModelManagerListener() {

            @Override
            public void onSuccess(Object object) {
                Utils.stopSocket();

                PreferenceUtils.setBoolean(HomeActivity.instance, "logout_key", true);

                Intent intent = new Intent(HomeActivity.instance, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError() {

            }

        });
    }

    /**
     * Only case 1 is listed, and it does nothing.
     */
    public void onSectionAttached(int number) {
        switch (number) {
        case 1:
            break;

        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments Bundle, so it is still there when the
            // system recreates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // The cast in the next statement requires the host to be a HomeActivity, which
            // receives the section number from the arguments.
            super.onAttach(activity);
            ((HomeActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    /**
     * The progress dialog cannot be cancelled, so the user waits until the load finishes. After
     * the load the tabs are built on the first run and the title is refreshed. Only when the room
     * changed are all stacks cleared, a new RoomFragment pushed and the first tab selected.
     */
    private class InitDeviceDataAsync extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return initDeviceData();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isFirstSetupTab) {
                initTabUI();
                isFirstSetupTab = true;
            }

            setHeaderTitle();

            if (result) {
                removeAllFragments();
                // Pushes onto the stack keyed by RoomFragment.TAB_TAG with the slide animation.
                pushFragments(RoomFragment.TAB_TAG, RoomFragment.newInstance(), true, true);
                mTabHost.setCurrentTab(0);

            }

            try {
                // The dismiss is guarded, because the window may be gone by the time the load
                // finishes.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Utils.updateLocate runs on every return to the foreground.
        Utils.updateLocate(this);
    }

    /**
     * The menu icon opens the drawer. The back icon calls whichever listener was last set, or does
     * nothing if none was set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
        case R.id.image_button_menu:
            if (mNavigationDrawerFragment != null)
                mNavigationDrawerFragment.openDrawer();
            break;
        case R.id.image_button_back:
            if (mOnIconBackClickEvent != null)
                mOnIconBackClickEvent.onIconBackClicked();
            break;

        default:
            break;
        }

    }

    /**
     * The receiver stores the "message" extra of DISPLAY_GCM broadcasts as the registration ID
     * that the polling loop below waits for.
     */
    private class SendMobileInfoAsync extends AsyncTask<Object, Void, Object> {
        private String mRegistrationId = null;
        private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getExtras().getString("message");

                try {
                    mRegistrationId = message;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Acquires the wake lock and releases it at once.
                WakeLocker.acquire(mContext);
                WakeLocker.release();
            }
        };

        @Override
        protected Object doInBackground(Object... params) {
            gcmRegistration();
            return null;
        }

        /**
         * checkGCMRegistration first stores any ID already saved. The loop then polls once a
         * second while the network is up, running at most TIMEOUT_GCM + 1 times. It stops at once
         * on "1", "2" or "3". On any other non-empty ID it sends mobile type 1, the device model
         * and the ID, then stops. Losing the network also ends the loop. The finally block
         * unregisters the receiver on every exit path.
         */
        private void gcmRegistration() {
            try {
                checkGCMRegistration(mContext);
                Utils.registerReceiver(mContext, mHandleMessageReceiver, new IntentFilter("com.drabevan.hc.action.DISPLAY_GCM"));
                // Check network connection
                int count = 0;
                while (NetworkUtil.isNetworkAvailable(mContext)) {
                    if (count <= Constant.TIMEOUT_GCM) {
                        count++;
                        if ("1".equals(mRegistrationId) || "2".equals(mRegistrationId) || "3".equals(mRegistrationId)) {
                            return;
                        } else {
                            // 1s delay
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {

                                e.printStackTrace();
                            }
                            if (mRegistrationId != null && mRegistrationId.trim().length() != 0
                                    && !"1".equals(mRegistrationId) && !"2".equals(mRegistrationId)
                                    && !"3".equals(mRegistrationId)) {

                                // Type 1 is sent together with Build.MODEL as the device name.
                                Integer mobileType = 1;
                                String mobileName = android.os.Build.MODEL;

                                HCMessage.getInstance().sendMobileInfo(mobileType, mobileName, mRegistrationId);
                                Logger.d("CHECK_REGISTRATION", "registration id == " + mRegistrationId, true);
                                break;
                            }
                        }

                    } else {
                        break;
                    }

                }
            } catch (Exception e) {
                Logger.e("DatabaseQueryType.CHECK_REGISTRATION", "fail", true);
            } finally {
                try {
                    mContext.unregisterReceiver(mHandleMessageReceiver);
                } catch (Exception e) {
                    Logger.e("UnRegister Receiver Error", "> fail", true);
                }
            }
        }

        /**
         * Returns true only when an ID was already stored. An empty ID starts registration and
         * returns false, leaving the loop to wait for the broadcast. Any exception is logged and
         * gives false.
         */
        public boolean checkGCMRegistration(Context context) {
            boolean result = false;
            try {
                GCMRegistrar.checkDevice(context);
                GCMRegistrar.checkManifest(context);
                mRegistrationId = GCMRegistrar.getRegistrationId(context);
                Logger.d("REG_ID", mRegistrationId, true);
                if (mRegistrationId.equals("")) {
                    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
                } else {
                    result = true;
                    if (GCMRegistrar.isRegisteredOnServer(context)) {

                        Logger.d("REGISTED", "Already registered with GCM", true);
                    }
                }
            } catch (Exception e) {
                Logger.e("GCMRegistrar.checkDevice", "fail", true);
            }
            return result;
        }
    }

    /**
     * The top fragment handles back first. If it does not consume the press, an open drawer is
     * closed; at a tab's root the exit check runs; otherwise the stack is popped. Exceptions, such
     * as a top that is not a BaseContainerFragment, are caught and ignored.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!((BaseContainerFragment) mStacks.get(mCurrentTab).lastElement()).onBackPressed()) {
                if (mNavigationDrawerFragment.isDrawerOpen()) {
                    mNavigationDrawerFragment.closeDrawer();
                } else if (mStacks.get(mCurrentTab).size() == 1) {
                    // We are already showing first fragment of current tab, so
                    // when back
                    // pressed, we will finish this activity..
                    exitByDoubleClick();
                } else {
                    popFragments();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first press shows a hint and opens a 2000 ms window. The Timer thread resets the flag
     * when the window ends, and a second press inside it finishes the activity.
     */
    private void exitByDoubleClick() {

        if (!isExit) {
            isExit = true;
            Toast.makeText(mContext, getString(R.string.msg_tap_again_to_exit), Toast.LENGTH_SHORT).show();
            Timer timeExit = new Timer();
            timeExit.schedule(new TimerTask() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);

        } else {
            finish();
        }
    }

    /**
     * Shows the room name, or the room tab label while no room is set.
     */
    public void setHeaderTitle() {
        mTvTitle.setText(mRoom != null ? mRoom.getNAME() : getString(R.string.txt_room_tab));
    }

    public void setHeaderTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Unregisters the receiver unless the network_on handler already did. It also stops
     * LumiService, which onCreate starts again on recreation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBrReloadDeviceState != null) {
            unregisterReceiver(mBrReloadDeviceState);
            mBrReloadDeviceState = null;
        }

        Foreground.get(this).removeListener(foreListener);
        stopService(new Intent(mContext, LumiService.class));
    }

    /**
     * Required by NumberDialogCallback; it does nothing.
     */
    @Override
    public void onClickButton(int order) {

    }

    /**
     * Required by the color picker listener; dismissal needs no action.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Forwards the picked color as a broadcast whose action depends on the dialog; other dialog
     * IDs are ignored.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId) {
        case Constant.SCENE_COLOR_DIALOG_ID:
            Intent intentScene = new Intent("scene_color_event");
            intentScene.putExtra("color", color);
            sendBroadcast(intentScene);
            break;

        case Constant.SCHEDULE_COLOR_DIALOG_ID:
            Intent intentSchedule = new Intent("schedule_color_event");
            intentSchedule.putExtra("color", color);
            sendBroadcast(intentSchedule);
            break;
        }

    }

    /**
     * Lets the fragment on screen handle taps on the header back icon.
     */
    public interface OnIconBackClickEvent {
        void onIconBackClicked();
    }

    private OnIconBackClickEvent mOnIconBackClickEvent;

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void setOnIconBackClickEvent(OnIconBackClickEvent l) {
        mOnIconBackClickEvent = l;
    }

    /**
     * The menu and back icons are never visible at the same time; this shows the menu icon.
     */
    public void showMenuIcon() {
        imgMenubar.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.GONE);
    }

    /**
     * Shows the back icon in place of the menu icon, for screens below a tab's root.
     */
    public void showBackIcon() {
        imgMenubar.setVisibility(View.GONE);
        imgBack.setVisibility(View.VISIBLE);
    }

}
