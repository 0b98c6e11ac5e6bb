/*
 * Keeps a keep-alive timer on the main looper: each run sends a frame through HCMessage and posts
 * itself again, so it repeats until its callbacks are removed.
 */
package com.drabevan.hc.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.model.HCMessage;

/**
 * Started by HomeActivity with action com.drabevan.hc.action.SEND_KEEP_ALIVE and stopped in its
 * onDestroy; while it runs it sends CMD_REQUEST_KEEP_ALIVE every Constant.TIME_KEEP_ALIVE.
 */
public class LumiService extends Service {
    private static final String ACTION_SEND_KEEP_ALIVE = "com.drabevan.hc.action.SEND_KEEP_ALIVE";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mKeepAlive = new Runnable() {
        @Override
        public void run() {
            Logger.d("LumiService", "send keep alive");
            HCMessage.getInstance().sendKeepAlive();
            mHandler.postDelayed(this, Constant.TIME_KEEP_ALIVE);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SEND_KEEP_ALIVE.equals(intent.getAction())) {
            // Removing first means repeated start commands restart a single timer instead of
            // stacking several. The first keep alive goes out after one full interval.
            mHandler.removeCallbacks(mKeepAlive);
            mHandler.postDelayed(mKeepAlive, Constant.TIME_KEEP_ALIVE);
        }
        // The system does not recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Ends the chain; without this the runnable would keep posting itself after the service is
        // gone.
        mHandler.removeCallbacks(mKeepAlive);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
