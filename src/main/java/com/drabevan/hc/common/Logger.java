/*
 * Sends log messages to Android logcat and, optionally, to a log4j file log through static calls.
 * A static initializer configures log4j once, on first use of the class; if that throws, the
 * exception is dropped and the shared logger stays null. The two-argument e/d/i/w methods write
 * only to logcat, gated by DEBUG_MODE. The three-argument forms call them and also write to the
 * file when hasLOG is true.
 */
package com.drabevan.hc.common;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.util.ArrayList;

import org.apache.log4j.Level;

public class Logger {
    /**
     * These are compile-time constants, so when one is false the logcat calls it guards become
     * dead code the compiler can drop.
     */
    private static final boolean DEBUG_MODE = true;
    private static final boolean DEBUG_WS = true;
    private static final boolean DEBUG_DB = true;
    protected static org.apache.log4j.Logger logger;

    static {
        try {
            LogConfigurator logConfigurator = new LogConfigurator();
            logConfigurator.setFileName("/sdcard/LumiPro/lumipro_log.txt");
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setLevel("org.apache", Level.ERROR);
            logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
            // 2 * 1024 * 1024 = 2,097,152 bytes is the size limit set for the log file.
            logConfigurator.setMaxFileSize(1024 * 1024 * 2);
            logConfigurator.setImmediateFlush(true);
            logConfigurator.configure();

            logger = org.apache.log4j.Logger.getLogger(Logger.class);
        } catch (Exception e) {
        }
    }

    public static void e(String TAG, String msg) {
        if (DEBUG_MODE) android.util.Log.e(TAG, msg);
    }

    public static void d(String TAG, String msg) {
        if (DEBUG_MODE) android.util.Log.d(TAG, msg);
    }

    public static void i(String TAG, String msg) {
        if (DEBUG_MODE) android.util.Log.i(TAG, msg);
    }

    public static void w(String TAG, String msg) {
        if (DEBUG_MODE) android.util.Log.w(TAG, msg);
    }

    public static void e(String TAG, String msg, boolean hasLOG) {
        e(TAG, msg);
        // The null check covers a failed static configuration; the message has already gone to
        // logcat on the line above.
        if (hasLOG && logger != null) logger.error(TAG + ": " + msg);
    }

    public static void d(String TAG, String msg, boolean hasLOG) {
        d(TAG, msg);
        if (hasLOG && logger != null) logger.debug(TAG + ": " + msg);
    }

    public static void i(String TAG, String msg, boolean hasLOG) {
        i(TAG, msg);
        if (hasLOG && logger != null) logger.info(TAG + ": " + msg);
    }

    public static void w(String TAG, String msg, boolean hasLOG) {
        w(TAG, msg);
        if (hasLOG && logger != null) logger.warn(TAG + ": " + msg);
    }

    public static void logDB(String TAG, String msg) {
        if (DEBUG_DB) android.util.Log.d(TAG, msg);
    }

    public static void showLogMessage(ArrayList<Byte> Data, String msg) {
        if (!DEBUG_WS) return;
        StringBuilder sb = new StringBuilder(msg).append(" [").append(Data.size()).append("]:");
        for (Byte b : Data) {
            // b & 0xFF widens the signed byte to 0..255, so -1 prints as FF rather than FFFFFFFF;
            // e.g. msg "RX" with bytes {0x01, -1} logs "RX [2]: 01 FF".
            sb.append(String.format(" %02X", b & 0xFF));
        }
        android.util.Log.d("Logger", sb.toString());
    }
}
