/*
 * Gathers shared values: broadcast action and event names, timeouts, validation patterns and
 * length limits, time formats, error codes and preference keys. Its behaviour is limited to four
 * helpers, and each one builds an Intent for its action, puts the value under EXTRA_MESSAGE and
 * sends it through the given Context. Receivers must register for the matching action string.
 * IP_PUBLIC_LIST is a mutable static list seeded by the static block, and the MIN/MAX length
 * fields are non-final, so any code can change them at runtime.
 */
package com.drabevan.hc.common;

import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Constant {

	/**
	 * The four action strings all carry their value under the one EXTRA_MESSAGE key.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.drabevan.hc.action.DISPLAY_MESSAGE";
	public static final String DISPLAY_MESSAGE_LOGIN_ACTION = "com.drabevan.hc.action.DISPLAY_MESSAGE_LOGIN";
	public static final String DISPLAY_AIR_ID_ACTION = "com.drabevan.hc.action.DISPLAY_AIR_ID";
	public static final String DISPLAY_GCM_ACTION = "com.drabevan.hc.action.DISPLAY_GCM";
	public static final String EXTRA_MESSAGE = "message";
	public static final String AUTH_SUCCESS = "authen_success";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * The list is public and mutable, so other code can add entries after class load.
	 */
	public static ArrayList<String> IP_PUBLIC_LIST = new ArrayList<String>();
	static {
		if (!IP_PUBLIC_LIST.contains("203.0.113.10")) {
			IP_PUBLIC_LIST.add("203.0.113.10");
		}
	}
	/**
	 * Static initializers run in textual order, so this is computed after the block above and
	 * equals 1. It does not track later additions to the list, and it would be 0 if moved above
	 * the block.
	 */
	public static final int IP_PUBLIC_COUNT = IP_PUBLIC_LIST.size();

	/**
	 * These event names have no package prefix and serve directly as Intent actions, as
	 * GCMIntentService does with SHOW_NOTIFICATION_EVENT.
	 */
	public static final String UPDATE_AIR_STATE_EVENT = "update_air_state_event";
	public static final String UPDATE_AIR_REAL_STATE_EVENT = "update_air_real_state_event";
	public static final String UPDATE_TV_STATE_EVENT = "update_tv_state_event";
	public static final String UPDATE_DEVICE_STATE_EVENT = "update_device_state_event";
	public static final String SCENE_RECEIVER_COLOR_EVENT = "scene_color_event";
	public static final String SCHEDULE_RECEIVER_COLOR_EVENT = "schedule_color_event";
	public static final String NETWORK_OFF_EVENT = "network_off_event";
	public static final String NETWORK_ON_EVENT = "network_on_event";
	public static final String CANCEL_LEARNING_EVENT = "cancel_learning_event";
	public static final String RELOAD_DEVICE_STATE_EVENT = "reload_device_state_event";
	public static final String RELOAD_LANGUAGE_EVENT = "reload_language_event";
	public static final String SELECT_HOUSE_EVENT = "select_house_event";
	public static final String RELOAD_APP = "reload_app";
	public static final String SHOW_NOTIFICATION_EVENT = "show_notification_event";
	public static final String LANGUAGE_VIETNAMESE = "vi";
	public static final String LANGUAGE_ENGLISH = "en";

	public static final int VERTICAL_ITEM_SPACE = 40;
	public static final int VERTICAL_SCENE_ITEM_SPACE = 20;

	public static final String TXT_NO_HOUR = "--:--";
	
	public static final int SOCKET_TIMEOUT = 5000;
	public static final int SOCKET_INIT_TIMEOUT = 60;
	public static final int LOGIN_TIMEOUT = 100;
	/**
	 * The value is 60 * 1000 = 60000. The bare counts around it take their unit from whoever reads
	 * them.
	 */
	public static final int TIME_KEEP_ALIVE = 60 * 1000;
	public static final int TIMEOUT = 10;
	public static final int TIMEOUT_GCM = 60;

	public static final int SCENE_COLOR_DIALOG_ID = 0x01;
	public static final int SCHEDULE_COLOR_DIALOG_ID = 0x02;
	/**
	 * GCMIntentService passes this to Utils.isForeground, so it must match the app's real package
	 * name.
	 */
	public static final String PACKAGE_NAME = "com.drabevan.hc";
	public static final String SQL_SECURE_KEY = "my_secure_key";

	public final static String HC_NAME_DEFAULT = "HC-default";
	/**
	 * The patterns are anchored and end in *, so an empty string passes USERNAME_PATTERN and
	 * HCNAME_PATTERN; length is enforced separately by the limits below. Only HCNAME_PATTERN
	 * allows underscores.
	 */
	public final static String USERNAME_PATTERN = "^[a-zA-Z0-9 ]*$";
	public final static String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	public final static String HCNAME_PATTERN = "^[a-zA-Z0-9_ ]*$";
	
	public static int MIN_LENGTH_HC_NAME = 2;
	public static int MAX_LENGTH_USERNAME = 32;
	public static int MIN_LENGTH_USERNAME = 3;
	public static int MAX_LENGTH_PASSWORD = 20;
	public static int MIN_LENGTH_PASSWORD = 5;
	
	public static final String TEMP_TYPE = "\u00baC";
	public static final String HUM_TYPE = "%";
	
	/**
	 * Buttons are drawn at 0.4 alpha when they have no command and at full 1.0 when they do.
	 */
	public static final float ALPHA_BUTTON_NO_CMD = 0.4f;
	public static final float ALPHA_BUTTON_HAVE_CMD = 1.0f;
	
	public static final String EXT_RTSP = "rtsp://";
	/**
	 * EXT_CHANNEL ends in "channel=" and EXT_SUBTYPE starts with "&", so a stream path appends the
	 * channel value before the subtype fragment.
	 */
	public static final String EXT_CHANNEL = "/cam/realmonitor?channel=";
	public static final String EXT_SUBTYPE = "&subtype=";
	public static final String EXT_LUMI_ALIAS = "hub.example";

	/**
	 * format24 uses the default locale, while both 12-hour formats fix their locale so the "aa"
	 * AM/PM marker is Vietnamese or English.
	 */
	public static final DateFormat format24 = new SimpleDateFormat("HH:mm");
	public static final DateFormat format12vi = new SimpleDateFormat("hh:mm aa", new Locale(
			"vi", "VN"));
	public static final DateFormat format12en = new SimpleDateFormat("hh:mm aa",
			Locale.ENGLISH);
	
	public static final String LOG_FILE = "/sdcard/LumiPro/lumipro_log.txt";

	/**
	 * Negative codes come from the client side (-1 timeout, -2 network, -10 other), 0 means
	 * success, and positive codes report server results.
	 */
	public static class ERROR_CODE {
		public static final int LOGIN_LOGIN_NOT_FOUND_USER = 1;
		public static final int LOGIN_LOGIN_ERROR_PASSWORD = 2;
		public static final int NETWORK_ERROR = -2;
		public static final int OTHER_ERROR = -10;
		public static final int TIMEOUT = -1;
		public static final int RECEIVE_DEVICE_STATE_SUCCESS = 0;
		public static final int RECEIVE_DATA_FAIL = 7;
		public static final int SYNC_END_FAIL = 6;
		public static final int LOGIN_LOGIN_ERROR_ALIAS_NOT_EXIST = 3;
		public static final int LOGIN_LOGIN_ERROR_HC_OFFLINE = 4;
	}

	public static final int TYPE_SETTING = 1;
	public static final int TYPE_LOGOUT = 2;
	public static final int TYPE_SELECT_HOUSE = 3;

	/**
	 * Values saved under a key string are no longer found if that string is changed.
	 */
	public static class PreferenceKey {
		public static final String HC_ID_KEY = "hc_id_key";
		public static final String MOBILE_ID_KEY = "mobile_id_key";
		public static final String LANGUAGE_VALUE = "language_value";
		public static final String AUTH_SUCCESS_KEY = "authen_success_key";
		public static final String SELECT_HOUSE_KEY = "select_house_key";
		public static final String FIRST_LAUNCHER_KEY = "first_launcher_key";
		public static final String LOGOUT_KEY = "logout_key";
		public static final String VIEWPAGER_POSITION_KEY = "viewpager_position_key";
		public static final String VERSION_APP_KEY = "version_app_key";
		public static final String IP_LIST_KEY = "ip_list_key";
	}

	/**
	 * The value is put as an int, so receivers read it with getIntExtra. displayGCMMsg puts a
	 * String under the same key name, so the extra's type depends on the action.
	 */
	public static void displayMessageLogin(Context context, int message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_LOGIN_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	public static void displayMessage(Context context, int message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	public static void displayAirId(Context context, int message) {
		Intent intent = new Intent(DISPLAY_AIR_ID_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * This is the only helper that sends a String extra, and GCMIntentService uses it for both
	 * registration ids and fixed codes.
	 */
	public static void displayGCMMsg(Context context, String message) {
		Intent intent = new Intent(DISPLAY_GCM_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);		
	}
}
