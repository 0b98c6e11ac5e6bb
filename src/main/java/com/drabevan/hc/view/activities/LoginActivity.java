/*
 * Collects a house name, user name and password, prefilled from the local HcDAO record picked by
 * the "hcName" extra, then connects a socket and logs in. A login starts from the button after
 * validateForm, or straight away on "auto-login", and runs init, then initSocket, then doLogin
 * once the socket reports success. reinitSocket walks Constant.IP_PUBLIC_LIST through mCount until
 * a connection works or the list runs out. doLogin's result code either opens HomeActivity and
 * saves the credentials on a background thread, or shows an error; a timeout tries the next
 * address instead. hcDao is opened in initData and used by every later step, and an
 * "authen_success" broadcast finishes the activity.
 */
package com.drabevan.hc.view.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.DialogListener;
import com.drabevan.hc.callback.ModelManagerListener;
import com.drabevan.hc.common.Command;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.db.dao.HcDAO;
import com.drabevan.hc.entities.HC;
import com.drabevan.hc.model.HCMessage;
import com.drabevan.hc.model.TaskManager;
import com.drabevan.hc.socket.ServerHC;
import com.drabevan.hc.util.DialogUtils;
import com.drabevan.hc.util.NetworkUtil;
import com.drabevan.hc.util.PreferenceUtils;
import com.drabevan.hc.util.TypeFaceProvider;
import com.drabevan.hc.util.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText edtHCName, edtUserName, edtPassword;
	private Button btnLogin, btnSetting;
	/**
	 * userName and pasword come from the stored record in initData or from validateForm, and
	 * doLogin sends and saves these fields rather than rereading the user name and password boxes.
	 */
	private String hcName = "", userName, pasword;
	private Typeface tf;
	private HcDAO hcDao;
	/**
	 * Index of the next entry in Constant.IP_PUBLIC_LIST to try; init and an exhausted list both
	 * reset it to 0.
	 */
	private int mCount = 0;
	/**
	 * -1 means no house was given; initData then replaces it with getLastHCId() + 1.
	 */
	private int hcId = -1;
	private BroadcastReceiver mAuthSuccess = null;
	/**
	 * The null check keeps the receiver from being created and registered twice; onDestroy
	 * unregisters it and clears the field.
	 */
	private void initAuthSuccessEvent() {
		if (mAuthSuccess == null) {
			mAuthSuccess = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("authen_success");
			Utils.registerReceiver(this, mAuthSuccess, intentFilter);
		}
	}
	@Override
	public void finish() {
		// hcDao is closed here and again in onDestroy.
		if (hcDao != null) {
			hcDao.close();
		}
		super.finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// initUI must run before initData, which writes the stored values into the edit texts it
		// looks up.
		initUI();
		initAuthSuccessEvent();
		initData();
	}
	private void initUI() {
		edtHCName = (EditText) findViewById(R.id.edt_hc_name);
		edtUserName = (EditText) findViewById(R.id.edt_user_name);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnSetting = (Button) findViewById(R.id.btn_setting);
		btnLogin.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		tf = TypeFaceProvider.get(mContext, "fonts/helveticaneuelight.ttf");
		// All three fields, the password included, share the MAX_LENGTH_USERNAME limit.
		edtHCName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constant.MAX_LENGTH_USERNAME) });
		edtUserName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constant.MAX_LENGTH_USERNAME) });
		edtPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constant.MAX_LENGTH_USERNAME) });
	}
	private void initData() {
		boolean autoLogin = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so extras without "hcName" give hcId
			// 0, not -1, and skip the next-id step below.
			hcId = bundle.getInt("hcName");
			autoLogin = bundle.getBoolean("auto-login");
		}
		hcDao = new HcDAO(mContext);
		try {
			if (hcId == -1) {
				// Example: if getLastHCId() returns 4, the form looks up id 5; if no record comes
				// back, hcName stays "" and userName and pasword stay null.
				hcId = hcDao.getLastHCId() + 1;
			}
			HC hc = hcDao.getHCByIdFromDB(hcId);
			if (hc != null) {
				hcName = hc.getNAME();
				userName = hc.getUSER_NAME();
				pasword = hc.getPASSWORD();
			}
			edtHCName.setText(hcName);
			edtUserName.setText(userName);
			edtPassword.setText(pasword);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (autoLogin) {
			// Auto-login skips validateForm and connects with whatever the stored record supplied.
			init();
		}
	}
	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			if (validateForm()) {
				init();
			}
		}
		else if (v == btnSetting) {
			Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("hcName", hcId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	private void init() {
		// Both message IDs are reset and any open socket is stopped, so each attempt starts from a
		// fresh connection and a zero retry counter.
		HCMessage.getInstance().setDestID("00000000");
		HCMessage.getInstance().setSourceID("00000000");
		mCount = 0;
		Utils.stopSocket();
		String ipAddress = null;
		int port = -1;
		// The stored IP and inner port are used only when not on mobile data; otherwise null and
		// -1 send initSocket straight to the public-address path.
		if (!NetworkUtil.isMobileConnected(mContext)) {
			ipAddress = hcDao.getStringColumn("IP", hcId);
			port = hcDao.getIntColumn("PORT_INNER", hcId);
		}
		Logger.d("INIT SOCKET", "ipAddress == " + ipAddress + " port == " + port);
		initSocket(ipAddress, port);
	}
	private void initSocket(String ipAddress, int port) {
		// Any missing part of an address, whether a null or blank host or a port of -1 or 0, moves
		// on to the next fallback instead of connecting.
		if (ipAddress == null || ipAddress.trim().isEmpty() || port == -1 || port == 0) {
			reinitSocket();
		}
		else {
			Logger.d("REINIT SOCKET", "ipAddress == " + ipAddress + " port == " + port);
			new TaskManager().initSocket(mContext, true, new ModelManagerListener() {
				@Override
				public void onSuccess(Object object) {
					// A callback is not enough; only a ServerHC status of CMD_SOCKET_SUCCESS goes
					// on to doLogin, and any other status drops the socket and tries the next
					// address. onError does nothing.
					if (ServerHC.getInstance().getIsConnect() == Command.CMD_SOCKET_SUCCESS) {
						doLogin();
					}
					else {
						Utils.stopSocket();
						reinitSocket();
					}
				}
				@Override
				public void onError() {
				}
			}, ipAddress, port);
		}
	}
	// Tries the next public server address (or the house's own alias) until the list is used up.
	private void reinitSocket() {
		// Once every public address has been tried, the counter resets, select_house_key is set to
		// true, and a failure dialog ends the attempt.
		if (mCount >= Constant.IP_PUBLIC_COUNT) {
			mCount = 0;
			String title = getString(R.string.app_name);
			PreferenceUtils.setBoolean(mContext, "select_house_key", true);
			new DialogUtils().showDialog(getApplicationContext(), title, getString(R.string.msg_init_socket_fail), -1, R.string.button_close, false, new DialogListener() {
				@Override
				public void onClickOk() {
				}
				@Override
				public void onClickCancel() {
				}
			}, getSupportFragmentManager());
		}
		else {
			try {
				// The address is read before mCount is incremented. Example: with IP_PUBLIC_COUNT
				// of 3, calls use indices 0, 1 and 2, and the fourth call shows the dialog.
				String ipAddress = Constant.IP_PUBLIC_LIST.get(mCount);
				mCount++;
				int port = hcDao.getIntColumn("PORT_OUTNER", hcId);
				String alias = hcDao.getStringColumn("DNS", hcId);
				// A missing alias or outer port of 0 leads to initSocket(null, 0), which calls
				// back into this method, so each such call uses up one index until the list is
				// exhausted.
				if (alias == null || port == 0) {
					initSocket(null, 0);
				}
				else if (alias.contains("homecenter.example")) {
					initSocket(ipAddress, port);
					Logger.d("REINIT SOCKET", "ipAddress == " + ipAddress + " port == " + port + " mCount == " + mCount);
				}
				else {
					initSocket(alias, port);
					Logger.d("REINIT SOCKET", "ipAddress == alias == " + alias + " port == " + port + " mCount == " + mCount);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			// Every touch clears focus from all three fields before normal dispatch.
			edtHCName.clearFocus();
			edtUserName.clearFocus();
			edtPassword.clearFocus();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchTouchEvent(event);
	}
	private void doLogin() {
		// The house name is reread from its box here, while the user name and password sent below
		// come from the fields.
		final String hcNameNew = edtHCName.getText().toString().trim();
		final String userNameNew = edtUserName.getText().toString().trim();
		String alias = "";
		try {
			alias = hcDao.getStringColumn("DNS", hcId);
			String userNameOld = hcDao.getStringColumn("USER_NAME", hcId);
			if (alias == null) {
				alias = "";
			}
			if (userNameOld == null) {
				userNameOld = "";
			}
			int hcIdPref = PreferenceUtils.getInt(mContext, "hc_id_key");
			// A different user name from the stored one, or a house id other than the one saved in
			// "hc_id_key", sets the stored data version for this house to -1.
			if ((userNameOld != null && !userNameOld.equals(userNameNew)) || hcIdPref != hcId) {
				Logger.e("doLogin", "reset db version = -1", true);
				hcDao.updateVersionDB(hcId, -1);
			}
			HCMessage.getInstance().setHcName(hcNameNew);
			Logger.e("hcId", "hc id == " + hcId, true);
			HCMessage.getInstance().setIdHC(hcId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// alias is passed as "" when the DNS column is null or its read throws.
		new TaskManager().login(mContext, true, new ModelManagerListener() {
			@Override
			public void onSuccess(Object object) {
				String errMsg = null;
				// A null result is treated as OTHER_ERROR.
				int result = Constant.ERROR_CODE.OTHER_ERROR;
				try {
					if (object != null) {
						result = (Integer) object;
					}
					switch (result) {
						case Constant.ERROR_CODE.RECEIVE_DEVICE_STATE_SUCCESS:
							Logger.e("login", "LOGIN DONE =====>>>>>> RECEIVE_DEVICE_STATE_SUCCESS", true);
							// Success broadcasts "select_house_event" and opens HomeActivity
							// before the credentials are saved; the saving runs on a separate
							// thread.
							sendBroadcast(new Intent("select_house_event"));
							HCMessage.getInstance().setIdHC(hcId);
							Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
							startActivity(intent);
							new Thread(new Runnable() {
								@Override
								public void run() {
									HCMessage.getInstance().setHcName(hcNameNew);
									// hc_id_key and select_house_key = false are what MainActivity
									// later reads to decide that this house is already the current
									// one.
									PreferenceUtils.setInt(mContext, "hc_id_key", hcId);
									PreferenceUtils.setBoolean(mContext, "select_house_key", false);
									try {
										// The record is saved in this order: update the record
										// with hcId, else update the first record from
										// getHCFromDB, else insert a new one. hcId becomes the id
										// of whichever record was written.
										HC hc = hcDao.getHCByIdFromDB(hcId);
										if (hc != null) {
											hcId = hc.getID();
											hc.setNAME(hcNameNew);
											hc.setUSER_NAME(userName);
											hc.setPASSWORD(pasword);
											long currentTime = System.currentTimeMillis();
											hc.setDATE(currentTime);
											hcDao.updateHCToDB(hc);
										}
										else {
											hc = hcDao.getHCFromDB();
											if (hc != null) {
												hcId = hc.getID();
												hc.setNAME(hcNameNew);
												hc.setUSER_NAME(userName);
												hc.setPASSWORD(pasword);
												long currentTime = System.currentTimeMillis();
												hc.setDATE(currentTime);
												hcDao.updateHCToDB(hc);
											}
											else {
												hc = new HC();
												hc.setNAME(hcNameNew);
												hc.setUSER_NAME(userName);
												hc.setPASSWORD(pasword);
												long currentTime = System.currentTimeMillis();
												hc.setDATE(currentTime);
												hcId = (int) hcDao.insertHCToDB(hc);
											}
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							break;
						case Constant.ERROR_CODE.LOGIN_LOGIN_NOT_FOUND_USER:
							errMsg = getString(R.string.msg_login_not_found_user);
							break;
						case Constant.ERROR_CODE.LOGIN_LOGIN_ERROR_PASSWORD:
							errMsg = getString(R.string.msg_login_error_password);
							break;
						case Constant.ERROR_CODE.LOGIN_LOGIN_ERROR_ALIAS_NOT_EXIST:
							errMsg = getString(R.string.msg_login_error_alias_not_exist);
							break;
						case Constant.ERROR_CODE.LOGIN_LOGIN_ERROR_HC_OFFLINE:
							errMsg = getString(R.string.msg_login_error_hc_offline);
							break;
						case Constant.ERROR_CODE.RECEIVE_DATA_FAIL:
							errMsg = getString(R.string.msg_login_receive_data_fail);
							break;
						case Constant.ERROR_CODE.NETWORK_ERROR:
							errMsg = getString(R.string.msg_network_error);
							break;
						case Constant.ERROR_CODE.TIMEOUT:
							errMsg = getString(R.string.msg_login_timeout);
							break;
						case Constant.ERROR_CODE.SYNC_END_FAIL:
							errMsg = getString(R.string.msg_sync_end_fail);
							break;
						default:
							errMsg = getString(R.string.msg_login_receive_data_fail);
							break;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Any non-null errMsg is a failure. A sync in progress has its data version reset
				// to -1 and its flag cleared, the socket is stopped, and select_house_key is set
				// to true.
				if (errMsg != null) {
					if (ServerHC.getInstance().isSyncData()) {
						try {
							hcDao.updateVersionDB(hcId, -1);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						ServerHC.getInstance().setIsSyncData(false);
					}
					Utils.stopSocket();
					PreferenceUtils.setBoolean(mContext, "select_house_key", true);
					// A timeout is recognised by comparing message text, and it retries the next
					// address without resetting mCount; every other error shows a dialog.
					if (getString(R.string.msg_login_timeout).equals(errMsg)) {
						reinitSocket();
					}
					else {
						String title = getString(R.string.app_name);
						new DialogUtils().showDialog(getApplicationContext(), title, errMsg, -1, R.string.button_close, false, new DialogListener() {
							@Override
							public void onClickOk() {
							}
							@Override
							public void onClickCancel() {
							}
						}, getSupportFragmentManager());
					}
				}
			}
			@Override
			public void onError() {
			}
		}, userName, pasword, alias);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAuthSuccess != null) {
			unregisterReceiver(mAuthSuccess);
			mAuthSuccess = null;
		}
		if (hcDao != null) {
			hcDao.close();
		}
	}
	/**
	 * Checks the house name, then the user name, then the password. The first failure sets that
	 * field's error and focus and returns false, and the checks also store the user name and
	 * password into the fields used by doLogin.
	 */
	private boolean validateForm() {
		boolean check = false;
		SpannableString s = null;
		// This local hcName hides the field of the same name, so the field keeps the value set in
		// initData.
		String hcName = edtHCName.getText().toString().trim();
		if (hcName.length() == 0) {
			s = Utils.setErrorFont(tf, mContext.getString(R.string.msg_edittext_error_hc_name_not_input));
			edtHCName.setError(s);
			edtHCName.requestFocus();
		}
		else if (hcName.length() < Constant.MIN_LENGTH_HC_NAME) {
			s = Utils.setErrorFont(tf, mContext.getString(R.string.msg_edittext_error_hc_name));
			edtHCName.setError(s);
			edtHCName.requestFocus();
		}
		else if (!hcName.matches("^[a-zA-Z0-9_ ]*$")) {
			s = Utils.setErrorFont(tf, mContext.getString(R.string.msg_edittext_error_hc_name_loginRegex));
			edtHCName.setError(s);
			edtHCName.requestFocus();
		}
		else {
			edtHCName.setError(null);
			edtHCName.clearFocus();
			userName = edtUserName.getText().toString().trim();
			if (userName.length() == 0) {
				s = Utils.setErrorFont(tf, mContext.getString(R.string.msg_edittext_error_user_name_required));
				edtUserName.setError(s);
				edtUserName.requestFocus();
			}
			else if (userName.length() < Constant.MIN_LENGTH_USERNAME) {
				s = Utils.setErrorFont(tf, mContext.getString(R.string.msg_edittext_error_user_name));
				edtUserName.setError(s);
				edtUserName.requestFocus();
			}
			else if (!userName.matches("^[a-zA-Z0-9 ]*$")) {
				s = Utils.setErrorFont(tf, mContext.getString(R.string.msg_edittext_error_user_name_loginRegex));
				edtUserName.setError(s);
				edtUserName.requestFocus();
			}
			else if (userName.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
				s = Utils.setErrorFont(tf, mContext.getString(R.string.msg_edittext_error_user_name_email));
				edtUserName.setError(s);
				edtUserName.requestFocus();
			}
			else {
				edtUserName.setError(null);
				edtUserName.clearFocus();
				// The password is not trimmed, unlike the other two values.
				pasword = edtPassword.getText().toString();
				if (pasword.length() == 0) {
					s = Utils.setErrorFont(tf, mContext.getString(R.string.msg_edittext_error_not_input_password2));
					edtPassword.setError(s);
					edtPassword.requestFocus();
				}
				else {
					edtPassword.setError(null);
					edtPassword.clearFocus();
					if (pasword.length() < Constant.MIN_LENGTH_PASSWORD) {
						s = Utils.setErrorFont(tf, mContext.getString(R.string.msg_edittext_error_password2));
						edtPassword.setError(s);
						edtPassword.requestFocus();
					}
					else {
						edtPassword.setError(null);
						edtPassword.clearFocus();
						check = true;
					}
				}
			}
		}
		return check;
	}
}
