/*
 * Defines the numeric vocabulary of a binary command protocol: command codes, acknowledgement and
 * result bytes, socket states, fixed field lengths, table ids, timeouts and icon codes, along with
 * enums for message ids and two-valued states. It has no behaviour beyond the enum accessors.
 * Callers compare received values against these constants or write them into outgoing messages.
 * Many names share a value, for example CMD_SYNC_END_SUCCESS, CMD_ACK_SUCCESS and
 * CMD_SOCKET_NO_INIT are all 0, so a value only has meaning within the field it was read from.
 */
package com.drabevan.hc.common;

public final class Command {

	/**
	 * Command codes are ints because values such as 0x501 do not fit in a byte. They cluster by
	 * high byte: 0x1xx sync, 0x2xx log, 0x4xx connection, 0x5xx login, device and IR, and 0x6xx
	 * rules.
	 */
	public static final int CMD_REQUEST_LOG_DEVICE = 0x201;
	public static final int CMD_LOGIN = 0x501;
	/**
	 * A request and its reply often differ by one, as in login 0x501 and result 0x502, or
	 * keep-alive request 0x401 and response 0x402.
	 */
	public static final int CMD_RESULT_LOGIN = 0x502;
	public static final int CMD_MOBILE_INFOR = 0x503;
	public static final int CMD_NOTICE_MOBILE_ID = 0x504;
	public static final int CMD_REQUEST_LOGOUT = 0x505;
	public static final int CMD_REQUEST_CHANGE_PASS_USER = 0x506;
	public static final int CMD_CHANGE_PASSWORD_RESPOND = 0x507;
	public static final int CMD_REQUEST_VERSION_DATABASE = 0x101;
	public static final int CMD_RECEIVER_VERSION_DATABASE = 0x102;
	public static final int CMD_REQUEST_DATA_USER = 0x105;
	public static final int CMD_INSERT_RECORD = 0x106;
	public static final int CMD_DATA_ACK = 0x109;
	public static final int CMD_SYNC_END = 0x10A;
	public static final int CMD_REQUEST_STUDY_IR = 0x527;
	public static final int CMD_EDIT_COMMAND_IR = 0x52A;
	public static final int CMD_REQUEST_ALL_STATE_DEVICE = 0x511;
	public static final int CMD_DELETE_RULE_USER = 0x609;
	public static final int CMD_ADD_DEVICE_INPUT_RULE = 0x604;
	public static final int CMD_CREAT_RULE_USER_ONE = 0x600;
	public static final int CMD_CREAT_RULE_USER = 0x601;
	public static final int CMD_CONTROL_DEVICE = 0x512;
	public static final int CMD_ACTIVE_COMMAND_IR = 0x52C;
	public static final int CMD_CONFIRM_COMMAND_IR = 0x52D;
	public static final int CMD_UPDATE_INFO_COMMAND_IR = 0x52E;
	public static final int CMD_REMOVE_COMMAND_IR = 0x52B;
	public static final int CMD_NOTICE_STUDY_COMMAND_IR_NEW = 0x529;
	public static final int CMD_ACTIVE_RULE = 0x60A;
	public static final int CMD_REQUEST_KEEP_ALIVE = 0x401;
	public static final int CMD_RESPONSE_KEEP_ALIVE = 0x402;
	public static final int CMD_NOTICE_REMOVE_COMMAND_IR = 0x52F;
	public static final int CMD_NOTICE_HC_ERROR = 0x405;
	public static final int CMD_UPDATE_STATE_DEVICE = 0x513;
	public static final int CMD_ADD_DEVICE_OUTPUT_RULE = 0x605;
	public static final int CMD_CONFIM_RULE = 0x60B;
	public static final int CMD_RULE_ENABLE = 0x60C;
	public static final int CMD_DISCONNECT = 0x403;
	public static final int CMD_REQUEST_CANCEL_STUDY_IR = 0x528;
	public static final int CMD_ADD_IR_OUTPUT_RULE = 0x606;
	public static final int CMD_ADD_SMS_OUTPUT_RULE = 0x607;
	public static final int CMD_ADD_PUSH_OUTPUT_RULE = 0x608;
	public static final int CMD_ADD_TIME_INPUT_RULE = 0x603;
	public static final int CMD_EDIT_RULE_USER = 0x602;
	/**
	 * Status bytes restart at 0 for each group, so 1 is a sync failure here, an insert failure
	 * among the ack codes and CMD_SOCKET_WAIT among the socket states.
	 */
	public static final byte CMD_SYNC_END_SUCCESS = 0;
	public static final byte CMD_SYNC_END_FAIL = 1;
	/**
	 * Device type ids are not in name order: the server is 0x02 and the mobile is 0x03.
	 */
	public static final byte DEVICE_TYPE_HC = 0x01;
	public static final byte DEVICE_TYPE_MOBILE = 0x03;
	public static final byte DEVICE_TYPE_SERVER = 0x02;
	public static final byte CMD_ACK_SUCCESS = 0;
	public static final byte CMD_ACK_INSERT_FAIL = 1;
	public static final byte CMD_ACK_UPDATE_FAIL = 2;
	public static final byte CMD_ACK_DELETE_FAIL = 3;
	public static final byte CMD_ACK_CHANGE_FAIL = 4;
	public static final byte CMD_SOCKET_NO_INIT = 0;
	public static final byte CMD_SOCKET_WAIT = 1;
	public static final byte CMD_SOCKET_FAIL = 2;
	public static final byte CMD_SOCKET_DISCONNECT = 3;
	public static final byte CMD_SOCKET_SUCCESS = 4;
	/**
	 * This is a boxed Integer because 256 exceeds the byte range, unlike the byte lengths 64 and
	 * 32 below.
	 */
	public static final Integer CMD_LENGTH_MOBILETOKEN = 256;
	public static final byte CMD_LENGTH_ID = 64;
	public static final byte CMD_LENGTH_TEXT = 32;
	/**
	 * Table ids leave gaps (0x03, 0x04, 0x06, 0x08 and 0x0A are unused), so an array indexed by
	 * them needs 0x11 + 1 = 18 slots.
	 */
	public static final int CMD_TABLE_FLOOR = 0x01;
	public static final int CMD_TABLE_ROOM = 0x02;
	public static final int CMD_TABLE_DEVICE = 0x05;
	public static final int CMD_TABLE_USER = 0x07;
	public static final int CMD_TABLE_IR_CMD = 0x09;
	public static final int CMD_TABLE_RULE_USER = 0x0B;
	public static final int CMD_TABLE_RULE_DEVICE_INPUT = 0x0C;
	public static final int CMD_TABLE_RULE_TIME_INPUT = 0x0D;
	public static final int CMD_TABLE_RULE_DEVICE_OUTPUT = 0x0E;
	public static final int CMD_TABLE_RULE_IR_OUTPUT = 0x0F;
	public static final int CMD_TABLE_RULE_SMS_OUTPUT = 0x10;
	public static final int CMD_TABLE_RULE_PUSH_OUTPUT = 0x11;
	public static final byte VERSION_HEADER = 0x02;
	/**
	 * Both header constants hold 0x02.
	 */
	public static final byte VERSION_HEADER_ONE = 0x02;

	public final static byte CMD_TIMEOUT_SERVER = 0x05;
	public final static byte TIMEOUT_CONNECT = 4;
	public final static byte TIMEOUT_MSG = 4;
	public final static byte TIME_CONNECT_KEEPALIVE = 4;

	public final static int REASON_END = 0x01;
	public final static int REASON_DISCONNECT = 0x03;

	/**
	 * Thông báo từ hub
	 */
	public final static int CMD_CONFIRM_SERVER = 0x0404;

	/**** COMMAND KIỂU KẾT HỢP CÙNG COMMAND KHÁC ***`****/
	public final static byte CMD_REM_PAUSE = 0x0A;
	/**
	 * These codes have the same values 0x0A to 0x0C as DeviceConfig.Control, which declares them
	 * as ints, so the two sets must change together.
	 */
	public final static byte CMD_REM_OPEN = 0x0B;
	public final static byte CMD_REM_CLOSE = 0x0C;

	/**
	 * ======= ICON DEVICE ======
	 */

	public final static byte ICON_ONOFF = 0x01;
	/**
	 * These byte icon codes run 0x01 to 0x0A but are not declared in value order. They also differ
	 * from DeviceConfig's icon ids, for example ICON_DIMMER is 0x02 here and 61 there.
	 */
	public final static byte ICON_DIMMER = 0x02;
	public final static byte ICON_QUAT = 0x08;
	public final static byte ICON_DIEUHOA = 0x05;
	public final static byte ICON_REMNGANG = 0x03;
	public final static byte ICON_REMDUNG = 0x04;
	public final static byte ICON_NONGLANH = 0x06;
	public final static byte ICON_RGB = 0x07;
	public final static byte ICON_PIR = 0x09;
	public final static byte ICON_CUACUON = 0x0A;

	/**
	 * Codes 1 and 2 equal Constant.ERROR_CODE.LOGIN_LOGIN_NOT_FOUND_USER and
	 * LOGIN_LOGIN_ERROR_PASSWORD.
	 */
	public final static int CMD_LOGIN_SUCCESS = 0;
	public final static int CMD_LOGIN_NOT_FOUND_USER = 1;
	public final static int CMD_LOGIN_ERROR_PASSWORD = 2;
	
	/**
	 * ===== enum msg id =======
	 */
	public static enum MsgID {
		/**
		 * Any use of ordinal() depends on declaration order, where NoMsg is 0, so inserting a
		 * constant shifts every later one.
		 */
		NoMsg,
		// DEVICE
		MsgLogin,
		MsgRequestVersionDatabase,
		MsgRequestDataUser,
		MsgDataAck,
		MsgKeepAlive,
		MsgControlDevice,

		// RULE
		MsgCreateRuleUserOne,
		MsgCreateRuleUser, // cho chuc nang add rule gom nhom
		MsgEditRuleUser,
		MsgAddTimeInputRule, // cho chuc nang add time input
		MsgAddDeviceInputRule, // cho chuc nang add Sensor(Door) input
		MsgAddDeviceOutputRule,
		MsgAddIrOutputRule,
		MsgAddSmsOutputRule,
		MsgAddPushOutputRule,
		MsgDeleteRuleUser,
		MsgActiveRule,
		MsgEnableRule,
		MsgConfimRule,
		MsgRequestAllStateDevice,
		MsgRequestKeepAlive,
		MsgDisconnect,

		MsgMobileInfor,
		MsgRequestLogout,
		MsgRequestChangePassUser,

		MsgDeviceState,
		MsgLogDeviceRequest,
		MsgRuleSchedule,
		MsgRuleScheduleCreate,
		MsgRuleScheduleDelete,
		MsgRuleScheduleActive,
		MsgRuleScene,

		// IR
		MsgRequestLearnIR,
		MsgCancelLearnIR,
		MsgAddInformantionIR,
		MsgRemoveCommandIR,
		MsgActiveCommandIR;
	}

	/**
	 * ===== define state device =====
	 */

	public enum StateDevice {
		/**
		 * Explicit codes keep the wire value independent of declaration order; StateOn.getType()
		 * returns 1.
		 */
		StateOff(0x00), StateOn(0x01);

		private int type;
		private StateDevice(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

	}

	public enum DeviceinScene {
		/**
		 * Same pattern as StateDevice: StateIn is 0 and StateOut is 1.
		 */
		StateIn(0x00), StateOut(0x01);

		private int type;
		private DeviceinScene(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}
}
