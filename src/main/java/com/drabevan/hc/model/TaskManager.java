/*
 * Runs the app's requests to the home controller on AsyncTask background threads and hands each
 * outcome back to a ModelManagerListener. Each public method builds a new DatabaseQueryAsyntask
 * with a QueryType and positional arguments. doInBackground switches on that type and sends the
 * request through HCMessage, IRMessage or ServerHC. For requests that expect a reply, it then
 * polls a volatile result that a BroadcastReceiver fills from the reply intent. An optional
 * ProgressDialog covers the wait, and onPostExecute passes whatever object the branch produced to
 * onSuccess. Waiting branches yield -2 when the network drops, -1 on timeout, or the reply's
 * integer otherwise.
 */
package com.drabevan.hc.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;

import com.drabevan.hc.R;
import com.drabevan.hc.callback.ModelManagerListener;
import com.drabevan.hc.common.Command;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.common.QueryType;
import com.drabevan.hc.db.dao.HcDAO;
import com.drabevan.hc.socket.ServerHC;
import com.drabevan.hc.util.NetworkUtil;
import com.drabevan.hc.util.PreferenceUtils;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.util.WakeLocker;
import com.drabevan.hc.view.widget.ProgressDialog;

public class TaskManager {

	/**
	 * One instance serves one request: AsyncTask can be executed only once, so every public call
	 * below creates a fresh task. execute() runs tasks one at a time on AsyncTask's serial
	 * executor, so a request queued behind a pending login or learn waits until that task's loop
	 * ends.
	 */
	private class DatabaseQueryAsyntask extends AsyncTask<Object, Void, Object> {

		/**
		 * Starts at -1, meaning no reply yet. The receiver writes it on the main thread while
		 * doInBackground polls it on a worker thread, which is why it is volatile. The learn
		 * cancel callback writes -2 into it.
		 */
		private volatile int result = -1;
		/**
		 * Created only when mIsShowDialog is true, so onPostExecute checks it for null before
		 * dismissing.
		 */
		private ProgressDialog mProgressDialog;

		private Context mContext;
		private ModelManagerListener mListener;
		private int mQueryType;
		private boolean mIsShowDialog;

		public DatabaseQueryAsyntask(Context context, boolean isShowDialog, int queryType, ModelManagerListener listener) {
			mContext = context;
			mListener = listener;
			mQueryType = queryType;
			mIsShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				if (mIsShowDialog) {
					mProgressDialog = new ProgressDialog(mContext);
					// Back and outside touches cannot close the dialog, so it stays up until
					// onPostExecute dismisses it.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.show();

					// Only learn (LEARN_IR) installs a cancel callback, because it is the only wait the
					// user can end early.
					if (mQueryType == QueryType.LEARN_IR) {
						mProgressDialog.setOnCancelLearnCallback(new ProgressDialog.OnCancelLearnCallback() {

							@Override
							public void cancelLearnClicked() {
								result = -2;
							}
						});
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object... parametros) {
			Object object = null;

			switch (mQueryType) {

			case QueryType.INIT_SOCKET: {
				try {

					String ipAddress = (String) parametros[0];
					int port = (Integer) parametros[1];

					socket_Init(mContext, ipAddress, port);
					// Busy-wait while the socket is still in the connecting state
					while (true) {
						if (!NetworkUtil.isNetworkAvailable(mContext)) {
							// Returns the error text as a String. The caller gets this String on
							// network loss, but null once the wait ends normally.
							object = mContext.getString(R.string.msg_network_error);
							return object;
						}
						
						// Leaves the loop as soon as ServerHC reports any state other than
						// CMD_SOCKET_WAIT. Object stays null whichever state that is.
						if (ServerHC.getInstance().getIsConnect() != Command.CMD_SOCKET_WAIT) {
							break;
						}

					}
					
					Logger.e("initSocket", "INIT_SOCKET done", true);

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("initSocket", "initSocket fail", true);
				}
			}
				break;

			case QueryType.LOGIN: {
				try {

					String userName = (String) parametros[0];
					String pasword = (String) parametros[1];
					String alias = (String) parametros[2];

					// The receiver is registered before the login message is sent, so a reply that
					// comes back quickly is not missed.
					registerMessageReceiver(new IntentFilter("com.drabevan.hc.action.DISPLAY_MESSAGE_LOGIN"));
					HCMessage.getInstance().sendMessageLogin(userName, pasword, alias);

					int count = 0;
					while (true) {

						if (!NetworkUtil.isNetworkAvailable(mContext)) {
							object = -2;
							break;
						}

						// count is tested before it is incremented, so the loop sleeps
						// LOGIN_TIMEOUT + 1 times before giving up. For example, a LOGIN_TIMEOUT
						// of 20 gives 21 sleeps of 500 ms, about 10.5 s.
						if (count++ > Constant.LOGIN_TIMEOUT) {
							object = -1;
							break;
						}
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Any value the receiver stores ends the wait and becomes the result. That
						// includes 0, which getInt returns when the reply has no "message" extra.
						if (result != -1) {
							object = result;
							Logger.e("login", "login DONE ---> result == " + result, true);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("login", "login fail", true);
				} finally {
					try {
						// Runs on every exit path, including timeout and network loss, so the
						// receiver never outlives the task. A failure to unregister is only
						// logged.
						mContext.unregisterReceiver(mHandleMessageReceiver);
					} catch (Exception e) {
						Logger.e("UnRegister Receiver Error", "> fail", true);
					}
				}
				break;
			}

			case QueryType.LOGOUT: {

				try {
					// The mobile id stored in preferences identifies this phone in the logout
					// request.
					int mobileId = PreferenceUtils.getInt(mContext, "mobile_id_key");

					HCMessage.getInstance().sendLogoutRequest(mobileId);

					HcDAO hcDao = new HcDAO(mContext);
					try {
						Logger.e("LOGOUT", "reset database HC id == " + HCMessage.getInstance().getIdHC(), true);
						// Resets the stored database version for the current controller id to -1.
						// The DAO is closed in the finally block even if this update throws.
						hcDao.updateVersionDB(HCMessage.getInstance().getIdHC(), -1);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						hcDao.close();
					}

					// Gives the logout request two seconds before the task ends. No reply is
					// awaited, so the listener receives null.
					Thread.sleep(2000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

				break;

			case QueryType.CHANGE_PASSWORD: {
				try {

					String oldpass = (String) parametros[0];
					String newpass = (String) parametros[1];

					Logger.d("CHANGE_PASSWORD", " sending change password request");
					// Uses the same register, send, poll and unregister pattern as LOGIN, but with
					// Constant.TIMEOUT and the generic DISPLAY_MESSAGE action.
					registerMessageReceiver(new IntentFilter("com.drabevan.hc.action.DISPLAY_MESSAGE"));
					HCMessage.getInstance().sendChangePassUser(oldpass, newpass);

					int count = 0;
					while (true) {
						if (!NetworkUtil.isNetworkAvailable(mContext)) {
							object = -2;
							break;
						}

						if (count++ > Constant.TIMEOUT) {
							object = -1;
							break;
						}
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (result != -1) {
							object = result;
							Logger.e("CHANGE_PASSWORD", "CHANGE_PASSWORD DONE ---> result == " + result, true);
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("CHANGE_PASSWORD", "CHANGE_PASSWORD fail", true);
				} finally {
					try {
						mContext.unregisterReceiver(mHandleMessageReceiver);
					} catch (Exception e) {
						Logger.e("UnRegister Receiver Error", "> fail", true);
					}
				}
			}
				break;

			case QueryType.LEARN_IR: {
				try {

					int idDevice = (Integer) parametros[0];
					int type = (Integer) parametros[1];
					int order = (Integer) parametros[2];

					Logger.d("LEARN_IR", "idDevice == " + idDevice + " type == " + type + " order == " + order);

					// Type 2 replies arrive on the generic DISPLAY_MESSAGE action, and every other
					// type arrives on DISPLAY_AIR_ID. The receiver handles both the same way.
					IntentFilter filter = new IntentFilter(type == 2 ? "com.drabevan.hc.action.DISPLAY_MESSAGE" : "com.drabevan.hc.action.DISPLAY_AIR_ID");
					registerMessageReceiver(filter);
					IRMessage.requestLearnIR(idDevice, type, order);

					int count = 0;
					while (true) {

						if (!NetworkUtil.isNetworkAvailable(mContext)) {
							object = -2;
							break;
						}

						// Timeout gives -1 and network loss gives -2. A user cancel also stores -2
						// in result, so the caller cannot tell a cancel from a dropped network by
						// value.
						if (count++ > Constant.TIMEOUT) {
							object = -1;
							break;
						}

						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// 999 means the device is still learning
						if (result != -1 && result != 999) {
							object = result;
							Logger.e("LEARN_IR", "LEARN_IR DONE ---> result == " + result, true);
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("LEARN_IR", "LEARN_IR fail", true);
				} finally {
					try {
						mContext.unregisterReceiver(mHandleMessageReceiver);

					} catch (Exception e) {
						Logger.e("UnRegister Receiver Error", "> fail", true);
					}
				}
			}

				break;

			case QueryType.DELETE_COMMAND_IR: {
				try {

					int id = (Integer) parametros[0];

					Logger.d("DELETE_COMMAND_IR", " id == " + id);
					// Waits for the controller's reply in the same way as CHANGE_PASSWORD.
					registerMessageReceiver(new IntentFilter("com.drabevan.hc.action.DISPLAY_MESSAGE"));
					IRMessage.removeCommandIR(id);

					int count = 0;
					while (true) {

						if (!NetworkUtil.isNetworkAvailable(mContext)) {
							object = -2;
							break;
						}

						if (count++ > Constant.TIMEOUT) {
							object = -1;
							break;
						}
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (result != -1) {
							object = result;
							Logger.e("DELETE_COMMAND_IR", "DELETE_COMMAND_IR DONE ---> result == " + result, true);
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("DELETE_COMMAND_IR", "DELETE_COMMAND_IR fail", true);
				} finally {
					try {
						mContext.unregisterReceiver(mHandleMessageReceiver);
					} catch (Exception e) {
						Logger.e("UnRegister Receiver Error", "> fail", true);
					}
				}
			}
				break;

			case QueryType.ACTIVE_COMMAND_IR: {
				try {

					int id = (Integer) parametros[0];

					Logger.d("ACTIVE_COMMAND_IR", " id == " + id);
					// Sent without a receiver, so the listener always gets null. The 200 ms sleep
					// only holds the task before it completes.
					IRMessage.activeCommandIR(id);
					Thread.sleep(200);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

				break;

			case QueryType.CANCEL_LEARN_IR: {
				try {

					int deviceId = (Integer) parametros[0];

					Logger.d("CANCEL_LEARN_IR", " deviceId == " + deviceId);
					// Also sent without waiting for a reply. The 500 ms pause precedes the null
					// result.
					IRMessage.cancelLearnIR(deviceId);
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

				break;

			case QueryType.ADD_INFO_IR: {

				try {

					int id = (Integer) parametros[0];
					String name = (String) parametros[1];
					int desp1 = (Integer) parametros[2];
					int desp2 = (Integer) parametros[3];
					int desp3 = (Integer) parametros[4];
					int desp4 = (Integer) parametros[5];

					Logger.d("ADD_INFO_IR", " id == " + id + " name == " + name + " desp1 == " + desp1 + " desp2 == " + desp2 + " desp3 == " + desp3
							+ " desp4 == " + desp4);
					// Registers before sending, then polls for the reply in the same way as the
					// other waiting cases.
					registerMessageReceiver(new IntentFilter("com.drabevan.hc.action.DISPLAY_MESSAGE"));
					IRMessage.addInformantionIR(id, name, desp1, desp2, desp3, desp4);

					int count = 0;
					while (true) {

						if (!NetworkUtil.isNetworkAvailable(mContext)) {
							object = -2;
							break;
						}

						if (count++ > Constant.TIMEOUT) {
							object = -1;
							break;
						}
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (result != -1) {
							object = result;
							Logger.e("ADD_INFO_IR", "ADD_INFO_IR DONE ---> result == " + result, true);
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("ADD_INFO_IR", "ADD_INFO_IR fail", true);
				} finally {
					try {
						mContext.unregisterReceiver(mHandleMessageReceiver);
					} catch (Exception e) {
						Logger.e("UnRegister Receiver Error", "> fail", true);
					}
				}
			}

				break;

			default:
				break;
			}

			return object;
		}

		@Override
		protected void onPostExecute(final Object object) {
			super.onPostExecute(object);

			try {
				// isShowing() guards against dismissing a dialog that failed to show or is already
				// gone.
				if (mIsShowDialog && mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (mQueryType) {

			default:
				Logger.e("object", "object == " + object);
				mListener.onSuccess(object);
				break;

			}
		}

		/**
		 * Declared as a field so the exact instance registered in registerMessageReceiver is the
		 * one each finally block unregisters.
		 */
		private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// If the intent has no extras, the exception is caught and result keeps its
					// previous value, so the polling loop keeps waiting.
					result = intent.getExtras().getInt("message");

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The wake lock is taken and released straight away on each reply.
				WakeLocker.acquire(mContext);
				WakeLocker.release();
			}

		};

		/**
		 * From API 33, where RECEIVER_NOT_EXPORTED exists, the receiver is registered as not
		 * exported so it only gets broadcasts sent from within this app. Older versions use the
		 * two-argument overload.
		 */
		private void registerMessageReceiver(IntentFilter filter) {
			if (Build.VERSION.SDK_INT >= 33) {
				mContext.registerReceiver(mHandleMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mHandleMessageReceiver, filter);
			}
		}

		/**
		 * Sets the server address on the ServerHC singleton before Utils.initSocket starts the
		 * connection. The INIT_SOCKET loop then polls that same singleton's state.
		 */
		private void socket_Init(Context context, String ip, int port) {

			// Marks the state as connecting before the socket starts, so the wait loop in case INIT_SOCKET
			// does not leave at once on a state left over from an earlier attempt.
			ServerHC.getInstance().setIsConnect(Command.CMD_SOCKET_WAIT);
			ServerHC.getInstance().setConfigServer(ip, port);
			Utils.initSocket(mContext);
		}

	}

	/**
	 * All public methods follow this shape: log, wrap the caller's listener in a forwarding
	 * listener, and execute a new task with the arguments in the order its case reads them.
	 */
	public void changePassword(Context context, boolean isShowDialog, final ModelManagerListener listener, final String oldpass, final String newpass) {
		Logger.e("changePassword", "changePassword is processing", true);
		new DatabaseQueryAsyntask(context, isShowDialog, QueryType.CHANGE_PASSWORD, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				listener.onSuccess(object);
			}

			@Override
			public void onError() {
				listener.onError();
			}

		}).execute(oldpass, newpass);
	}

	/**
	 * The six execute() arguments map to parametros[0] through [5] in ADD_INFO_IR, with the name
	 * as the only String.
	 */
	public void addInfoIR(Context context, boolean isShowDialog, final ModelManagerListener listener, final int id, final String name, final int desp1,
			final int desp2, final int desp3, final int desp4) {
		Logger.e("addInfoIR", "addInfoIR is processing", true);
		new DatabaseQueryAsyntask(context, isShowDialog, QueryType.ADD_INFO_IR, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				listener.onSuccess(object);
			}

			@Override
			public void onError() {
				listener.onError();
			}

		}).execute(id, name, desp1, desp2, desp3, desp4);
	}

	/**
	 * Only requests the cancel. The listener receives null after the 500 ms pause.
	 */
	public void cancelLearnIR(Context context, boolean isShowDialog, final ModelManagerListener listener, final int deviceId) {
		Logger.e("cancelLearnIR", "cancelLearnIR is processing", true);
		new DatabaseQueryAsyntask(context, isShowDialog, QueryType.CANCEL_LEARN_IR, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				listener.onSuccess(object);
			}

			@Override
			public void onError() {
				listener.onError();
			}

		}).execute(deviceId);
	}

	/**
	 * Fire-and-forget: the listener always receives null.
	 */
	public void activeCommandIR(Context context, boolean isShowDialog, final ModelManagerListener listener, final int id) {
		Logger.e("activeCommandIR", "activeCommandIR is processing", true);
		new DatabaseQueryAsyntask(context, isShowDialog, QueryType.ACTIVE_COMMAND_IR, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				listener.onSuccess(object);
			}

			@Override
			public void onError() {
				listener.onError();
			}

		}).execute(id);
	}

	/**
	 * The listener receives the controller's reply value, or -1 on timeout or -2 on network loss.
	 */
	public void deleteCommandIR(Context context, boolean isShowDialog, final ModelManagerListener listener, final int id) {
		Logger.e("deleteCommandIR", "deleteCommandIR is processing", true);
		new DatabaseQueryAsyntask(context, isShowDialog, QueryType.DELETE_COMMAND_IR, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				listener.onSuccess(object);
			}

			@Override
			public void onError() {
				listener.onError();
			}

		}).execute(id);
	}

	/**
	 * With isShowDialog true, the dialog's cancel button ends the wait early with -2.
	 */
	public void learnIR(Context context, boolean isShowDialog, final ModelManagerListener listener, final int idDevice, final int type, final int order) {
		Logger.e("learnIR", "learnIR is processing", true);
		new DatabaseQueryAsyntask(context, isShowDialog, QueryType.LEARN_IR, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				listener.onSuccess(object);
			}

			@Override
			public void onError() {
				listener.onError();
			}

		}).execute(idDevice, type, order);
	}

	/**
	 * Takes no arguments because the mobile id and controller id come from preferences and
	 * HCMessage.
	 */
	public void logout(Context context, boolean isShowDialog, final ModelManagerListener listener) {
		Logger.e("logout", "logout is processing", true);
		new DatabaseQueryAsyntask(context, isShowDialog, QueryType.LOGOUT, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				listener.onSuccess(object);
			}

			@Override
			public void onError() {
				listener.onError();
			}

		}).execute();
	}

	/**
	 * The listener receives the login reply value, -1 after LOGIN_TIMEOUT, or -2 on network loss.
	 */
	public void login(Context context, boolean isShowDialog, final ModelManagerListener listener, final String username, final String password, final String alias) {
		Logger.e("login", "login is processing", true);
		new DatabaseQueryAsyntask(context, isShowDialog, QueryType.LOGIN, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				listener.onSuccess(object);
			}

			@Override
			public void onError() {
				listener.onError();
			}

		}).execute(username, password, alias);
	}

	/**
	 * The port is boxed to Integer by execute() and unboxed by the cast in INIT_SOCKET.
	 */
	public void initSocket(Context context, boolean isShowDialog, final ModelManagerListener listener, final String ipAddress, final int port) {
		Logger.e("initSocket", "initSocket is processing", true);
		new DatabaseQueryAsyntask(context, isShowDialog, QueryType.INIT_SOCKET, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				listener.onSuccess(object);
			}

			@Override
			public void onError() {
				listener.onError();
			}

		}).execute(ipAddress, port);
	}

}
