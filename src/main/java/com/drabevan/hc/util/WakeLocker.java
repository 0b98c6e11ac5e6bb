package com.drabevan.hc.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen when a message arrives: acquire turns it on, release lets it go back to its
 * normal timeout.
 */
public class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static synchronized void acquire(Context context) {
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "hc:WakeLock");
        wakeLock.acquire();
    }

    public static synchronized void release() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
