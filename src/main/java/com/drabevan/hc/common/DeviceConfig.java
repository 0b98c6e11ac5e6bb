/*
 * Holds plain int ids for device icons, device types, TV remote buttons, air-conditioner modes and
 * buttons, blind commands and screen layouts. It has no behaviour, and callers compare stored or
 * received ints against these values. The icon ids are a separate scheme from Command's byte icon
 * codes.
 */
package com.drabevan.hc.common;

public class DeviceConfig {
	/**
	 * ICON_ONOFF_n equals n for 1 to 9. The other icon ids sit in tens blocks: 41 to 43, 61 to 62,
	 * 81 to 82, 101 and 111 to 118.
	 */
	public final static int ICON_ONOFF_1 = 1;
	public final static int ICON_ONOFF_2 = 2;
	public final static int ICON_ONOFF_3 = 3;
	public final static int ICON_ONOFF_4 = 4;
	public final static int ICON_ONOFF_5 = 5;
	public final static int ICON_ONOFF_6 = 6;
	public final static int ICON_ONOFF_7 = 7;
	public final static int ICON_ONOFF_8 = 8;
	public final static int ICON_ONOFF_9 = 9;
	public final static int ICON_DIMMER = 61;
	public final static int ICON_QUAT = 62;
	public final static int ICON_DIEUHOA = 42;
	public final static int ICON_SOCKET = 41;
	public final static int ICON_NONGLANH = 43;
	public final static int ICON_RGB = 101;
	public final static int ICON_REMNGANG = 81;
	public final static int ICON_REMDUNG = 82;
	public final static int ICON_IR = 115;
	public final static int ICON_IR_TV = 117;
	public final static int ICON_IR_DIEUHOA = 118;
	public final static int ICON_PIR = 116;
	public final static int ICON_DOOR = 114;
	public final static int ICON_TEMP = 113;
	public final static int ICON_HUMIDITY = 111;
	public final static int ICON_LUX = 112;
	
	/**
	 * Device types run consecutively from 1 to 6.
	 */
	public final static int TYPE_LIGHT = 1;
	public final static int TYPE_DIMMER = 2;
	public final static int TYPE_QUAT = 3;
	public final static int TYPE_REMNGANG = 4;
	public final static int TYPE_REMDUNG = 5;
	public final static int TYPE_RGB = 6;
	
	public static class TV {
		/**
		 * Navigation buttons run 1 to 17, and the digit buttons use a separate block starting at
		 * 21.
		 */
		public static final int BUTTON_SWITCH = 1;
		public static final int BUTTON_POWER = 2;
		public static final int BUTTON_BACK = 3;
		public static final int BUTTON_VOLUME_UP = 4;
		public static final int BUTTON_VOLUME_DOWN = 5;
		public static final int BUTTON_MUTE = 6;
		public static final int BUTTON_NUMBER = 7;
		public static final int BUTTON_CHANNEL_UP = 8;
		public static final int BUTTON_CHANNEL_DOWN = 9;
		public static final int BUTTON_EXIT = 10;
		public static final int BUTTON_MENU = 11;
		public static final int BUTTON_MORE = 12;
		public static final int BUTTON_UP = 13;
		public static final int BUTTON_LEFT = 14;
		public static final int BUTTON_RIGHT = 15;
		public static final int BUTTON_DOWN = 16;
		public static final int BUTTON_OK = 17;
		public static final int BUTTON_INPUT = 1;
		/**
		 * Digit d maps to 20 + d, so BUTTON_FIVE is 25.
		 */
		public static final int BUTTON_ONE = 21;
		public static final int BUTTON_TWO = 22;
		public static final int BUTTON_THREE = 23;
		public static final int BUTTON_FOUR = 24;
		public static final int BUTTON_FIVE = 25;
		public static final int BUTTON_SIX = 26;
		public static final int BUTTON_SEVEN = 27;
		public static final int BUTTON_EIGHT = 28;
		public static final int BUTTON_NINE = 29;
	}
	
	public static class DH {
		/**
		 * Modes run 0 to 5 with NONE as 0. BUTTON_ON and BUTTON_OFF reuse 1 and 2, the same values
		 * as Auto and Cool, so the field decides which is meant.
		 */
		public static final int NONE = 0;
		public static final int Auto = 1;
		public static final int Cool = 2;
		public static final int Dry = 3;
		public static final int Fan = 4;
		public static final int Heat = 5;
		public static final int BUTTON_ON = 1;
		public static final int BUTTON_OFF = 2;
		
		/**
		 * IR remote kinds: 1 for an air conditioner and 2 for a TV.
		 */
		public static final int IR_TYPE_AIR = 1;
		public static final int IR_TYPE_TV = 2;
	}
	
	public static class Control {
		/**
		 * These match Command's byte CMD_REM_* values 0x0A to 0x0C but are declared as ints.
		 */
		public static final int CMD_REM_PAUSE = 0x0A;
		public static final int CMD_REM_OPEN = 0x0B;
		public static final int CMD_REM_CLOSE = 0x0C;
	}
	
	/**
	 * Screen layouts 1 to 3 choose between the on/off, blind and RGB device screens.
	 */
	public static final int SCREEN_DEVICE_ON_OFF_TYPE = 1;
	public static final int SCREEN_DEVICE_BLIND_TYPE = 2;
	public static final int SCREEN_DEVICE_RGB_TYPE = 3;
}
