/*
 * Plays a camera's RTSP stream full screen in the SDK's MediaPlayer view, using the camera passed
 * in the intent extras. It builds a LAN URL when the camera has an IP and input port, otherwise a
 * WAN URL. Each connect first probes ip:port over TCP in a background task, then opens the player
 * with the current SharedSettings; if the probe fails, rePlay retries once over WAN and after that
 * shows the disconnected picture. Player notifications arrive in Status and are posted to the
 * handler, which toggles the progress bar and disconnected picture and starts a 5-second watchdog
 * that reconnects when the stream position stops moving. ip, port, mUrl, isFirstRun,
 * player_state_error and mPosition are shared by these paths.
 */
package com.drabevan.hc.view.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drabevan.hc.R;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.entities.CAMERA;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.util.rtsp.M3U;
import com.drabevan.hc.util.rtsp.SharedSettings;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import veg.mediaplayer.sdk.MediaPlayer;

public class PlayerActivity2 extends Activity implements MediaPlayer.MediaPlayerCallback {
	public static final String TAG = "MainActivity";
	/**
	 * Only Disconnected changes the UI: hideProgressView shows the disconnected picture exactly
	 * when player_state_error holds it.
	 */
	private enum PlayerStatesError
	{
		None, Disconnected, Eos
	}
	/**
	 * The watchdog; startTimer always cancels the previous Timer before creating a new one, so at
	 * most one runs.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Together with ip, this is the endpoint probed by PlayConnectAsync; setupLAN and setupWAN
	 * overwrite both fields.
	 */
	private int port = 0;
	/**
	 * Last stream position seen by the watchdog; 0 means no baseline yet, so a stall is never
	 * reported against it.
	 */
	private long mPosition = 0;
	private CAMERA camera = null;
	/**
	 * Allows exactly one WAN fallback per activity instance; rePlay clears it on first use.
	 */
	private boolean isFirstRun = true;
	private BroadcastReceiver mReloadApp = null;
	PlayerStatesError player_state_error = PlayerStatesError.None;
	private MediaPlayer player = null;
	private ProgressBar progress_bar = null;
	private ImageView picStatusDisconneted = null;
	private AudioManager audio_manager = null;
	private boolean isLowResolutionDevice = false;
	private int previewWidth = 240;
	private int previewHeight = 180;
	private int previewRightMargin = 10;
	private int previewBottomMargin = 10;
	private String ip;
	private String mUrl;
	private boolean lockChangePosition = false;
	private int lockedChangePosition = -1;
	private int lockedLatestStreamPosition = -1;
	

	/**
	 * The null check keeps the receiver from being registered twice; onDestroy unregisters it and
	 * resets the field.
	 */
	private void initReloadAppEvent() {
		if (this.mReloadApp == null) {
			this.mReloadApp = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
			IntentFilter ins = new IntentFilter();
			ins.addAction("reload_app");
			Utils.registerReceiver(this, this.mReloadApp, ins);
		}
	}

	/**
	 * For content URIs the path comes from the DATA column of the first row; "unknown" is returned
	 * only when that query yields no rows. File and any other scheme both return the URI's path.
	 */
	public String getFileNameByUri(Uri filePathUri, Context context) {
		String filePath = "unknown";
		if (filePathUri.getScheme().compareTo("content") == 0) {
			Cursor cursor = context.getContentResolver().query(filePathUri,
					null, null, null, null);
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				filePath = Uri.parse(cursor.getString(column_index)).getPath();
			}
			cursor.close();
		} else if (filePathUri.getScheme().compareTo("file") == 0) {
			filePath = filePathUri.getPath();
		} else {
			filePath = filePathUri.getPath();
		}

		return filePath;
	}

	/**
	 * requestWindowFeature must run before setContentView, so the window flags come first. The
	 * StrictMode policy on API levels above 9 permits all operations on the main thread, including
	 * network and disk access.
	 */
	@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_player);
		
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Logger.d(TAG, "=>onCreate");

		// The first call passes this activity as context; every later call in the class uses
		// getInstance() with no argument.
		SharedSettings.getInstance(this).loadPrefSettings();
		SharedSettings.getInstance().savePrefSettings();
		
		this.audio_manager = ((AudioManager) getSystemService(AUDIO_SERVICE));
		this.progress_bar = ((ProgressBar) findViewById(R.id.layout_hide_progress));
		this.picStatusDisconneted = ((ImageView) findViewById(R.id.pic_status_disconnected));
		this.player = ((MediaPlayer) findViewById(R.id.playerView));
		this.player.setKeepScreenOn(true);
		
		// Picks the middle of the drawable's 0..10000 level range; what that looks like depends on
		// the drawable resource.
		this.picStatusDisconneted.getDrawable().setLevel(5000);
		initReloadAppEvent();
		initData();
	}
	
	/**
	 * Without a "camera" extra nothing is set up and mUrl stays null. A LAN setup needs a
	 * non-blank IP and an input port above 0; anything else falls through to WAN.
	 */
	private void initData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			camera = bundle.getParcelable("camera");
		}
		if (camera != null) {
			if(camera.getIP().trim().length() > 0 && camera.getPORT_INPUT() > 0)
			{
				setupLAN();
			}else{
				setupWAN();
			}
			Logger.e("mUrl", "mUrl == " + maskCredentials(mUrl), true);
		}
	}

	// Hides the user name and password of an rtsp URL so they don't end up in the log
	private static String maskCredentials(String url) {
		if (url == null) {
			return null;
		}
		int schemeEnd = url.indexOf("://");
		int at = url.lastIndexOf('@');
		if (schemeEnd < 0 || at < schemeEnd) {
			return url;
		}
		return url.substring(0, schemeEnd + 3) + "***" + url.substring(at);
	}

	private void setupLAN() {
		ip = camera.getIP();
		port = camera.getPORT_INPUT();
		mUrl = "rtsp://" + camera.getUSER_NAME() + ":"
				+ camera.getPASSWORD() + "@" + ip + ":" + port 
				+ "/cam/realmonitor?channel=" + camera.getCHANNEL() + "&subtype=" + camera.getSUBTYPE();
	}
	
	/**
	 * Same path and query as setupLAN, but it uses the DNS name and the output port; rePlay calls
	 * it as the fallback.
	 */
	private void setupWAN() {
		ip = camera.getDNS();
		port = camera.getPORT_OUTPUT();
		mUrl = "rtsp://" + camera.getUSER_NAME() + ":"
				+ camera.getPASSWORD() + "@" + ip + ":" + port 
				+ "/cam/realmonitor?channel=" + camera.getCHANNEL() + "&subtype=" + camera.getSUBTYPE();
	}

	/**
	 * True only while the player is opening or closing; the handler uses it to avoid calling Close
	 * during a transition.
	 */
	public boolean isPlayerBusy() {
		return (this.player != null)
				&& ((this.player.getState() == MediaPlayer.PlayerState.Closing) || (this.player
						.getState() == MediaPlayer.PlayerState.Opening));
	}

	/**
	 * A null player counts as Closed, so this returns false after releasePlayer.
	 */
	public boolean isPlayerStarted() {
		MediaPlayer.PlayerState sstate;
		if (this.player == null) {
			sstate = MediaPlayer.PlayerState.Closed;
		} else {
			sstate = this.player.getState();
		}
		return (sstate == MediaPlayer.PlayerState.Opened)
				|| (sstate == MediaPlayer.PlayerState.Opening)
				|| (sstate == MediaPlayer.PlayerState.Paused)
				|| (sstate == MediaPlayer.PlayerState.Started);
	}

	@SuppressWarnings("deprecation")
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = new String[1];
		proj[0] = MediaStore.Video.Media.DATA;
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private boolean isUrlFile(String url) {
		return (url != null) && (!url.isEmpty())
				&& ((!url.contains("://")) || (url.contains("file://")));
	}

	/**
	 * Each call starts a new probe-and-open task; nothing happens once the player has been
	 * released or when the URL is empty.
	 */
	public void playerConnect(String url) {
		Logger.e("playerConnect", "url == " + maskCredentials(url));
		if (this.player != null && !url.isEmpty()) {
			Logger.e("playerConnect", "ip == " + ip + " - port == " + port);
			new PlayConnectAsync().execute(url);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Finishes directly; the receiver, player and timer are released in onDestroy.
	 */
	public void onBackPressed() {
		finish();
	}

	/**
	 * Fetches and parses the playlist and logs every entry whose URL tail does not match an audio
	 * extension. Any exception, including a fetch failure, is swallowed and ends the loop.
	 */
	private void addM3UToList(String url) {
		try {
			M3U m3u_list = new M3U();
			m3u_list.getDataAndParse(url);
			List<M3U.M3UChannel> channel_list = m3u_list.getChannelList();

			Logger.i(TAG, "M3U size:" + channel_list.size());
			for (int i = 0; i < channel_list.size(); i++) {
				String file_ext;
				if (channel_list.get(i).url.length() > 5) {
					file_ext = channel_list.get(i).url
							.substring(channel_list.get(i).url
									.length() - 5);
				} else
					file_ext = channel_list.get(i).url;
				file_ext = file_ext.toLowerCase();

				Logger.i(TAG, "M3U " + file_ext + " " + i + "url:"
						+ channel_list.get(i).url);
				if ((file_ext.indexOf(".3ga") != -1)
						|| (file_ext.indexOf(".a52") != -1)
						|| (file_ext.indexOf(".aac") != -1)
						|| (file_ext.indexOf(".ac3") != -1)
						|| (file_ext.indexOf(".adt") != -1)
						|| (file_ext.indexOf(".adts") != -1)
						|| (file_ext.indexOf(".aif") != -1)
						|| (file_ext.indexOf(".aifc") != -1)
						|| (file_ext.indexOf(".aifc") != -1)
						|| (file_ext.indexOf(".aiff") != -1)
						|| (file_ext.indexOf(".amr") != -1)
						|| (file_ext.indexOf(".aob") != -1)
						|| (file_ext.indexOf(".ape") != -1)
						|| (file_ext.indexOf(".awb") != -1)
						|| (file_ext.indexOf(".caf") != -1)
						|| (file_ext.indexOf(".dts") != -1)
						|| (file_ext.indexOf(".flac") != -1)
						|| (file_ext.indexOf(".it") != -1)
						|| (file_ext.indexOf(".m4a") != -1)
						|| (file_ext.indexOf(".m4p") != -1)
						|| (file_ext.indexOf(".mid") != -1)
						|| (file_ext.indexOf(".mka") != -1)
						|| (file_ext.indexOf(".mlp") != -1)
						|| (file_ext.indexOf(".mod") != -1)
						|| (file_ext.indexOf(".mpa") != -1)
						|| (file_ext.indexOf(".mp1") != -1)
						|| (file_ext.indexOf(".mp2") != -1)
						|| (file_ext.indexOf(".mp3") != -1)
						|| (file_ext.indexOf(".mpc") != -1)
						|| (file_ext.indexOf(".mpga") != -1)
						|| (file_ext.indexOf(".oga") != -1)
						|| (file_ext.indexOf(".ogg") != -1)
						|| (file_ext.indexOf(".oma") != -1)
						|| (file_ext.indexOf(".opus") != -1)
						|| (file_ext.indexOf(".ra") != -1)
						|| (file_ext.indexOf(".ram") != -1)
						|| (file_ext.indexOf(".rmi") != -1)
						|| (file_ext.indexOf(".s3m") != -1)
						|| (file_ext.indexOf(".spx") != -1)
						|| (file_ext.indexOf(".tta") != -1)
						|| (file_ext.indexOf(".voc") != -1)
						|| (file_ext.indexOf(".vqf") != -1)
						|| (file_ext.indexOf(".w64") != -1)
						|| (file_ext.indexOf(".wav") != -1)
						|| (file_ext.indexOf(".wma") != -1)
						|| (file_ext.indexOf(".wv") != -1)
						|| (file_ext.indexOf(".xa") != -1)
						|| (file_ext.indexOf(".xm") != -1)) {
					continue;
				}
				Logger.i(TAG, "M3U Add channel:" + file_ext + " " + i
						+ " title:" + channel_list.get(i).title
						+ "url:" + channel_list.get(i).url);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Only request code 1 is handled: the settings are reloaded and the orientation lock is
	 * applied, 0 meaning free rotation and any other value landscape.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			SharedSettings.getInstance().loadPrefSettings();
			if (SharedSettings.getInstance().LockPlayerViewOrientation == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Re-applies the aspect ratio mode and zoom percent from the settings and redraws, so the
	 * picture fits the new orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utils.updateLocate(this);
		boolean b_portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		Logger.d(TAG, "onConfigurationChanged() bPortrait=" + b_portrait);
		if (this.player != null) {
			Logger.d(TAG,
					"onConfigurationChanged() rendererAspectRatioMode="
							+ SharedSettings.getInstance().rendererAspectRatioMode);
			this.player.getConfig()
					.setAspectRatioMode(
							SharedSettings.getInstance().rendererAspectRatioMode);
			this.player
					.getConfig()
					.setAspectRatioZoomModePercent(
							SharedSettings.getInstance().rendererAspectRatioZoomModePercent);
			this.player.UpdateView();
		}
	}

	/**
	 * Runs on every return to the foreground, so each restart clears the error state and
	 * reconnects from scratch.
	 */
	protected void onStart() {
		super.onStart();
		if (this.player != null) {
			this.player.onStart();
		}
		
		this.player_state_error = PlayerStatesError.None;
		playerConnect(mUrl);
	}

	protected void onStop() {
		Logger.i(TAG, "<=onStop");
		if (this.player != null) {
			this.player.onStop();
		}
		super.onStop();
	}

	/**
	 * The player is released before the timer stops; a watchdog tick still queued then finds
	 * player null and does nothing.
	 */
	protected void onDestroy() {
		if (this.mReloadApp != null) {
			unregisterReceiver(this.mReloadApp);
			this.mReloadApp = null;
		}
		releasePlayer();
		
		stoptimertask();

		Logger.i(TAG, "<=onDestroy");
		super.onDestroy();
	}

	/**
	 * Nulling the field makes later callbacks, handler messages and playerConnect see that the
	 * player is gone.
	 */
	private void releasePlayer() {
		if (this.player != null) {
			this.player.Close();
			this.player.onDestroy();
		}
		this.player = null;
	}

	public int OnReceiveData(ByteBuffer buffer, int size, long pts) {
		return 0;
	}

	/**
	 * SDK callback for player notifications. A code that forValue cannot map is ignored with 0.
	 * CP_INTERRUPTED falls under default here as an ordinary what=1 message, yet the handler still
	 * treats it as a failure.
	 */
	public int Status(int arg) {
		com.drabevan.hc.common.Logger.i(TAG,
				"=Status arg=" + arg);
		MediaPlayer.PlayerNotifyCodes status = MediaPlayer.PlayerNotifyCodes
				.forValue(arg);
		if ((this.handler == null) || (status == null)) {
			return 0;
		}
		if (this.player != null) {
			com.drabevan.hc.common.Logger.i(TAG,
					"Current state:" + this.player.getState());
		}

		com.drabevan.hc.common.Logger.i(TAG, "Status: status == " + status.toString());
		switch (status) {
		case CP_CONNECT_FAILED:
		case PLP_BUILD_FAILED:
		case PLP_PLAY_FAILED:
		case PLP_ERROR:
		case CP_ERROR_DISCONNECTED:
			this.player_state_error = PlayerStatesError.Disconnected;
			Message msg = new Message();
			msg.obj = status;
			msg.what = 2;
			// A failure posts what=2 and an ordinary status what=1. Each drops the status still
			// queued before it, but an ordinary status never drops a queued failure, so the handler
			// still retries or shows the disconnected icon. mOldMsg starts at 0, so the first call
			// removes nothing.
			this.handler.removeMessages(this.mOldMsg);
			this.mOldMsg = msg.what;
			this.handler.sendMessage(msg);
			break;
		default:
			Message msg2 = new Message();
			msg2.obj = status;
			msg2.what = 1;
			this.handler.removeMessages(msg2.what);
			this.mOldMsg = msg2.what;
			this.handler.sendMessage(msg2);
		}
		return 0;
	}
	
	/**
	 * On the first failure it switches to the WAN address and reconnects; this happens even if the
	 * first attempt already used WAN, which then repeats once. Later failures only mark the state
	 * Disconnected and update the views, passing false so this is not re-entered.
	 */
	private void rePlay()
	{
		if(isFirstRun)
		{
			isFirstRun = false;
			player_state_error = PlayerStatesError.None;
			setupWAN();
			Logger.e("rePlay()", "mUrl == " + maskCredentials(mUrl), true);
			playerConnect(mUrl);
		}
		else
		{
			player_state_error = PlayerStatesError.Disconnected;
			hideProgressView(false);
		}
	}

	/**
	 * rePlay runs before the view updates below, so those updates, not anything rePlay triggered,
	 * decide the final visibility of the progress bar and the disconnected picture.
	 */
	private void hideProgressView(boolean reload) {
		if(camera != null && reload)
			rePlay();
		
		this.progress_bar.setVisibility(View.GONE);
		boolean isVisibleDisconnect = this.player_state_error == PlayerStatesError.Disconnected;

		this.picStatusDisconneted
				.setVisibility(isVisibleDisconnect ? View.VISIBLE
						: View.INVISIBLE);
		com.drabevan.hc.common.Logger.i(TAG,
				"=hideProgressView= " + this.player_state_error);
	}

	/**
	 * Always hides the disconnected picture while the progress bar is shown.
	 */
	private void showProgressView() {
		this.progress_bar.setVisibility(View.VISIBLE);
		this.picStatusDisconneted.setVisibility(View.INVISIBLE);
		invalidateOptionsMenu();
		com.drabevan.hc.common.Logger.i(TAG,
				"=showProgressView= " + this.player_state_error);
	}

	/**
	 * Requires a small or normal screen, low, medium or high density, and a size that fits 480x800
	 * in either orientation. 480x854 gives width<=480 and width<=800, so it counts as low;
	 * 720x1280 fails both tests. A missing display is treated as low.
	 */
	private boolean isLowResolutionDevice() {
		boolean lowResolution = false;

		int screenLayout = getResources().getConfiguration().screenLayout;
		if (((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
				|| ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
			int density = getResources().getDisplayMetrics().densityDpi;

			if ((density == DisplayMetrics.DENSITY_LOW)
					|| (density == DisplayMetrics.DENSITY_MEDIUM)
					|| (density == DisplayMetrics.DENSITY_HIGH)) {
				Display display = getWindowManager().getDefaultDisplay();

				if (display != null) {
					final Point size = new Point();
					display.getSize(size);
					int width = size.x;
					int height = size.y;

					if (((width <= 480) || (height <= 800))
							&& ((height <= 480) || (width <= 800))) {
						Logger.i(TAG, "Size: width - " + width + ", height - "
								+ height);
						lowResolution = true;
					}
				} else {
					lowResolution = true;
				}
			}
		}
		return lowResolution;
	}

	/**
	 * Reads a static int field named pic_name from the given class by reflection; the Field passed
	 * to getInt is ignored for a static field. Any failure, such as a missing name, is rethrown as
	 * a RuntimeException naming the field and class.
	 */
	public Drawable getPictureById(String pic_name, Class<?> Cclass) {
		try {
			Logger.i(TAG, "getPictureById: " + pic_name);
			Field pic_resorse = Cclass.getDeclaredField(pic_name);
			return getResources()
					.getDrawable(pic_resorse.getInt(pic_resorse));
		} catch (Exception e) {
			throw new RuntimeException("No resource ID found for: " + pic_name
					+ " / " + Cclass, e);
		}
	}

	/**
	 * Portrait always yields 1; landscape returns val unchanged.
	 */
	private int guardedByOrientationIntValue(int val) {
		boolean bPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		Logger.i(TAG, "aspect ratio: " + (bPort ? 1 : val));
		return bPort ? 1 : val;
	}

	/**
	 * With a density of 2.0, 100 px gives 50 dp; pxFromDp is the inverse.
	 */
	protected float dpFromPx(float px) {
		float density = getResources().getDisplayMetrics().density;
		return px / density;
	}

	protected float pxFromDp(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return dp * density;
	}

	/**
	 * Below API 16 the result is always false, whatever val is.
	 */
	private boolean guardedByBuildversionBooleanValue(boolean val) {
		return Build.VERSION.SDK_INT >= 16 ? val : false;
	}

	/**
	 * From API 11 on, a plain execute runs tasks one at a time, so the thread pool executor is
	 * used to let them run in parallel.
	 */
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask,
			T... params) {
		if (Build.VERSION.SDK_INT >= 11)
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		else
			asyncTask.execute(params);
	}

	/**
	 * Tests that ip:port accepts a TCP connection, then opens the stream on the UI thread or falls
	 * back through rePlay.
	 */
	private class PlayConnectAsync extends AsyncTask<String, Void, Boolean> {
		private String url = null;

		private PlayConnectAsync() {
		}

		@SuppressLint("InlinedApi")
		protected void onPreExecute() {
			super.onPreExecute();
			PlayerActivity2.this.showProgressView();
		}

		@SuppressLint("NewApi")
		protected Boolean doInBackground(String... params) {
			this.url = params[0];
			Boolean reachable = true;
			
			try {
				// A name that cannot be resolved throws an IOException as well, so it also counts
				// as unreachable.
				InetAddress serverAddress = InetAddress.getByName(ip);
				Logger.e(TAG, "playerConnect Connecting ...");
				SocketAddress sockaddr = new InetSocketAddress(serverAddress, port);
				Socket sock = new Socket();
				try {
					// Waits at most 5000 ms; the socket is closed in every case, because only
					// reachability matters here.
					sock.connect(sockaddr, 5000);
					Logger.e(TAG, "playerConnect Connected Server");
				} finally {
					sock.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				reachable = false;
			}
			
			return reachable;
		}

		/**
		 * Runs on the UI thread. The previous session is closed before Open, and the settings are
		 * reloaded so changes made elsewhere take effect. Any exception from closing or opening is
		 * printed and swallowed, leaving the views as they were.
		 */
		protected void onPostExecute(Boolean reachable) {
			super.onPostExecute(reachable);
			if(reachable)
			{
				try {
					PlayerActivity2.this.player.Close();
					SharedSettings.getInstance().loadPrefSettings();
					SharedSettings sett = SharedSettings.getInstance();
					int connectionProtocol = sett.connectionProtocol;
					int connectionDetectionTime = sett.connectionDetectionTime;
					int connectionBufferingTime = sett.connectionBufferingTime;

					int DecoderType = sett.decoderType;
					int rendererType = sett.rendererType;
					int rendererEnableColorVideo = sett.rendererEnableColorVideo;
					int rendererEnableAspectRatio = guardedByOrientationIntValue(sett.rendererEnableAspectRatio);
					int synchroEnable = sett.synchroEnable;
					int synchroNeedDropVideoFrames = sett.synchroNeedDropVideoFrames;
					int backgroundColor = Color.BLACK;
					PlayerActivity2.this.player
							.backgroundColor(backgroundColor);
					// The data receive timeout comes from the player's current config rather than
					// the settings, and passing this activity as the callback routes notifications
					// to Status.
					PlayerActivity2.this.player.Open(this.url, connectionProtocol,
							connectionDetectionTime, connectionBufferingTime,
							DecoderType, rendererType, synchroEnable,
							synchroNeedDropVideoFrames,
							rendererEnableColorVideo,
							sett.rendererAspectRatioMode,
							player.getConfig().getDataReceiveTimeout(),
							sett.decoderNumberOfCpuCores,
							PlayerActivity2.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				rePlay();
			}
		}
	}

	/**
	 * The first check runs at once, then every 5 seconds. It is started on each successful play.
	 */
	public void startTimer() {
		stoptimertask();
		timer = new Timer();
		initializeTimerTask();
		timer.schedule(timerTask, 0, 5 * 1000);
	}

	/**
	 * Only the Timer is dropped; timerTask keeps its last value until initializeTimerTask replaces
	 * it.
	 */
	public void stoptimertask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The Timer thread only posts to the handler, so the player is read on the handler's thread.
	 * If readings of 1200 and then 1200 arrive five seconds apart, the second one triggers a
	 * reconnect; 1200 followed by 1500 just stores the new baseline.
	 */
	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						Logger.i("run", "repeat after 5000");
						if(player != null)
						{
							long position = player.getStreamPosition();
							if(position == mPosition && mPosition != 0)
							{
								Logger.i(TAG, "position == mPosition == " + position + " ---> RESTART PLAYER!!!");
								// Resetting to 0 makes the next tick record a fresh baseline
								// instead of firing again at once.
								mPosition = 0;
								playerConnect(mUrl);
							}
							else
							{
								mPosition = position;
								Logger.i(TAG, "=mediaPositionUpdate= " + position);
							}
						}
					}
				});
			}
		};
	}
	
	/**
	 * Counts nAttempt down once a second for about ten seconds. Each round posts a no-op to the UI
	 * thread and waits until it has run; the loop ends at zero, on cancel or on interrupt, and one
	 * final round-trip is made after clearTimer.
	 */
	private class PlayerPanelControlVisibleTask extends AsyncTask<String, Void, Boolean> {
		private int nAttempt = 10;
		private long time;

		public int getTimer()
		{
			return nAttempt;
		}
		
		public void restartTimer()
		{
			nAttempt = 10;
		}
		
		public void clearTimer()
		{
			nAttempt = 0;
		}
		
		@SuppressLint("InlinedApi")
		protected void onPreExecute() {
			super.onPreExecute();
			time = System.currentTimeMillis();
		}

		protected Boolean doInBackground(String... params) {
			final Runnable uiRunnable = new Runnable() {
				public void run() {
					synchronized (this) {
						notify();
					}
				}
			};
			try {
				boolean stop = false;
				while (true) {
					// wait is entered while holding the runnable's lock, and the UI-side notify
					// synchronizes on the same runnable, so it cannot run before the wait releases
					// the lock and the wake-up is never lost.
					synchronized (uiRunnable) {
						runOnUiThread(uiRunnable);
						try {
							uiRunnable.wait();
						} catch (InterruptedException e) {
							stop = true;
						}
					}
					if (stop)
						break;
				
					Thread.sleep(1000);
					// restartTimer puts the count back to 10, extending the wait; clearTimer drops
					// it to 0 so the loop ends at the next check.
					nAttempt--;
					if (nAttempt <= 0)
						break;
					if (isCancelled()) {
						break;
					}
				}
			} catch (Exception e) {
			}
			
			clearTimer();
			synchronized (uiRunnable) {
				runOnUiThread(uiRunnable);
				try {
					uiRunnable.wait();
				} catch (InterruptedException e) {
				}
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * The what code of the last message posted by Status, used to drop that message if it is still
	 * queued; it starts at 0.
	 */
	private int mOldMsg = 0;
	/**
	 * Created during field initialization, so it is bound to the looper of the thread constructing
	 * the activity. It turns each status into view changes, the watchdog start, retries and
	 * closes.
	 */
	private Handler handler = new Handler() {
		String strText = "Status:";

		public void handleMessage(Message msg) {
			MediaPlayer.PlayerNotifyCodes status = (MediaPlayer.PlayerNotifyCodes) msg.obj;

			Logger.e(TAG, "Notify: " + status);

			switch (status) {
			case CP_CONNECT_STARTING:
				PlayerActivity2.this.player_state_error = PlayerStatesError.None;
				showProgressView();
				break;
			// Playback has started, so the stall watchdog begins here.
			case PLP_PLAY_SUCCESSFUL:
				PlayerActivity2.this.player_state_error = PlayerStatesError.None;
				hideProgressView(false);
				startTimer();
				break;
			case PLP_CLOSE_SUCCESSFUL:
			case PLP_CLOSE_FAILED:
				hideProgressView(false);
				break;
			case CP_CONNECT_FAILED:
			case PLP_BUILD_FAILED:
			case PLP_PLAY_FAILED:
			case PLP_ERROR:
			// hideProgressView(true) sends these failures through rePlay for the single WAN retry.
			case CP_INTERRUPTED:
				PlayerActivity2.this.player_state_error = PlayerStatesError.Disconnected;
				hideProgressView(true);
				break;
			case CP_STOPPED:
			case VDP_STOPPED:
			case VRP_STOPPED:
			case ADP_STOPPED:
			case ARP_STOPPED:
				// A stopped provider closes the player unless it is already opening or closing.
				// This avoids cutting into a transition in progress.
				// A status still queued when onDestroy released the player finds it null.
				if (PlayerActivity2.this.player != null && !PlayerActivity2.this.isPlayerBusy()) {
					com.drabevan.hc.common.Logger.e(TAG,
							"AUDIO_RENDERER_PROVIDER_STOPPED_THREAD Close.");
					PlayerActivity2.this.player.Close();
				}
				break;
			// Unlike the failure group above, this case calls neither hideProgressView nor rePlay;
			// it only closes an idle session.
			case CP_ERROR_DISCONNECTED:
				if (PlayerActivity2.this.player != null && !PlayerActivity2.this.isPlayerBusy()) {
					com.drabevan.hc.common.Logger.e(TAG,
							"CONTENT_PROVIDER_ERROR_DISCONNECTED Close.");
					PlayerActivity2.this.player.Close();
					Logger.e(TAG, "Reconnecting: "
							+ PlayerActivity2.this.player.getConfig()
									.getDataReceiveTimeout());
				}
				break;
			default:
				break;
			}

			strText = strText + " " + status;
		}
	};

}
