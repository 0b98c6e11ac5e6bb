/*
 * Holds the camera player's settings in one shared instance backed by a private preferences file.
 * The public int fields are the working copy: loadPrefSettings fills them from the file, using the
 * defaults written there for missing keys. Callers then read or change the fields, and
 * savePrefSettings writes all of them back in one edit. Until loadPrefSettings runs, every field
 * is 0 rather than its default. getInstance(Context) must be called once before the no-argument
 * getInstance returns anything but null.
 */
package com.drabevan.hc.util.rtsp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera player's settings, kept in their own SharedPreferences file. getInstance(Context)
 * creates the holder, getInstance() returns it afterwards.
 */
public class SharedSettings {
    private static final String PREFS = "player_settings";
    private static SharedSettings instance;
    private final SharedPreferences prefs;

    public int connectionProtocol;
    public int connectionDetectionTime;
    public int connectionBufferingTime;
    public int decoderType;
    public int decoderNumberOfCpuCores;
    public int rendererType;
    public int rendererEnableColorVideo;
    public int rendererEnableAspectRatio;
    public int rendererAspectRatioMode;
    public int rendererAspectRatioZoomModePercent;
    public int synchroEnable;
    public int synchroNeedDropVideoFrames;
    public int LockPlayerViewOrientation;

    private SharedSettings(Context context) {
        // The application context is used so the long-lived singleton does not hold on to the
        // activity that first created it.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context matters; later calls return the existing holder.
     */
    public static synchronized SharedSettings getInstance(Context context) {
        if (instance == null) {
            instance = new SharedSettings(context);
        }
        return instance;
    }

    /**
     * This returns null until getInstance(Context) has run, and it is not synchronized.
     */
    public static SharedSettings getInstance() {
        return instance;
    }

    /**
     * Missing keys take the defaults written here, for example 5000 for connectionDetectionTime
     * and 100 for the zoom percent. Each key string must match the one in savePrefSettings.
     */
    public void loadPrefSettings() {
        connectionProtocol = prefs.getInt("connectionProtocol", 0);
        connectionDetectionTime = prefs.getInt("connectionDetectionTime", 5000);
        connectionBufferingTime = prefs.getInt("connectionBufferingTime", 1000);
        decoderType = prefs.getInt("decoderType", 1);
        decoderNumberOfCpuCores = prefs.getInt("decoderNumberOfCpuCores", 0);
        rendererType = prefs.getInt("rendererType", 1);
        rendererEnableColorVideo = prefs.getInt("rendererEnableColorVideo", 1);
        rendererEnableAspectRatio = prefs.getInt("rendererEnableAspectRatio", 1);
        rendererAspectRatioMode = prefs.getInt("rendererAspectRatioMode", 1);
        rendererAspectRatioZoomModePercent = prefs.getInt("rendererAspectRatioZoomModePercent", 100);
        synchroEnable = prefs.getInt("synchroEnable", 1);
        synchroNeedDropVideoFrames = prefs.getInt("synchroNeedDropVideoFrames", 0);
        LockPlayerViewOrientation = prefs.getInt("LockPlayerViewOrientation", 0);
    }

    /**
     * Every field is written in a single apply, so the stored settings change together.
     */
    public void savePrefSettings() {
        prefs.edit()
                .putInt("connectionProtocol", connectionProtocol)
                .putInt("connectionDetectionTime", connectionDetectionTime)
                .putInt("connectionBufferingTime", connectionBufferingTime)
                .putInt("decoderType", decoderType)
                .putInt("decoderNumberOfCpuCores", decoderNumberOfCpuCores)
                .putInt("rendererType", rendererType)
                .putInt("rendererEnableColorVideo", rendererEnableColorVideo)
                .putInt("rendererEnableAspectRatio", rendererEnableAspectRatio)
                .putInt("rendererAspectRatioMode", rendererAspectRatioMode)
                .putInt("rendererAspectRatioZoomModePercent", rendererAspectRatioZoomModePercent)
                .putInt("synchroEnable", synchroEnable)
                .putInt("synchroNeedDropVideoFrames", synchroNeedDropVideoFrames)
                .putInt("LockPlayerViewOrientation", LockPlayerViewOrientation)
                .apply();
    }
}
