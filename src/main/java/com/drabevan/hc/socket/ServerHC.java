/*
 * Keeps one socket in mSocket together with the connection state and the sync flag that HCMessage
 * sets. These are volatile because the UI, reader and writer threads all touch them.
 * setConfigServer must come before initSocket. Each initSocket starts its own reader thread tied
 * to the socket it opened. close clears mSocket and closes the socket, which ends that reader's
 * blocking read.
 */
package com.drabevan.hc.socket;

import com.drabevan.hc.common.Command;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.model.HCMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP link to the hub. initSocket connects on a background thread (state CMD_SOCKET_WAIT,
 * then SUCCESS or FAIL); a reader thread cuts the stream into frames (HCMessage.HEADER_SIZE bytes
 * of header, then the payload whose length the header gives) and hands each payload to
 * HCMessage. Writes go through one writer thread, so they never run on the main thread and keep
 * their order.
 */
public class ServerHC {
    private static final String TAG = "ServerHC";
    private static ServerHC sInstance;

    /**
     * Goes NO_INIT, then WAIT on initSocket, then SUCCESS or FAIL, then DISCONNECT when the reader
     * ends or stopSocket runs.
     */
    private volatile byte isConnect = Command.CMD_SOCKET_NO_INIT;
    private volatile boolean isSyncData = false;
    private String mIp;
    private int mPort;
    private volatile Socket mSocket;
    /**
     * One thread runs the queued writes in the order they were submitted.
     */
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();

    public static synchronized ServerHC getInstance() {
        if (sInstance == null) {
            sInstance = new ServerHC();
        }
        return sInstance;
    }

    public byte getIsConnect() {
        return isConnect;
    }

    public void setIsConnect(byte state) {
        isConnect = state;
    }

    public void setConfigServer(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public boolean isSyncData() {
        return isSyncData;
    }

    public void setIsSyncData(boolean syncData) {
        isSyncData = syncData;
    }

    public void initSocket() {
        // Copied so a later setConfigServer cannot change a connect that is already under way.
        final String ip = mIp;
        final int port = mPort;
        isConnect = Command.CMD_SOCKET_WAIT;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), Constant.SOCKET_TIMEOUT);
                    // Published only after connect succeeds, so write drops frames while the state
                    // is still WAIT.
                    mSocket = socket;
                    isConnect = Command.CMD_SOCKET_SUCCESS;
                    Logger.d(TAG, "connected to " + ip + ":" + port, true);
                } catch (Exception e) {
                    Logger.e(TAG, "connect " + ip + ":" + port + " failed: " + e, true);
                    isConnect = Command.CMD_SOCKET_FAIL;
                    return;
                }
                read(socket);
            }
        }, "ServerHC-reader").start();
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[HCMessage.HEADER_SIZE];
            while (true) {
                in.readFully(header);
                // Payload length comes from the last two header bytes, low first: 0x2C 0x01 gives
                // 300.
                int length = (header[HCMessage.HEADER_SIZE - 2] & 0xFF) | (header[HCMessage.HEADER_SIZE - 1] & 0xFF) << 8;
                byte[] payload = new byte[length];
                // Blocks until the whole payload arrives; end of stream throws EOFException, which
                // ends the loop.
                in.readFully(payload);
                try {
                    HCMessage.getInstance().receive(payload);
                } catch (Exception e) {
                    Logger.e(TAG, "dispatch failed: " + e, true);
                }
            }
        } catch (IOException e) {
            Logger.d(TAG, "reader ended: " + e, true);
        }
        // Only the current socket's reader marks DISCONNECT, so an old reader ending after a
        // reconnect leaves the new state alone.
        if (socket == mSocket) {
            isConnect = Command.CMD_SOCKET_DISCONNECT;
        }
    }

    public void write(final byte[] data) {
        // The socket is taken at call time, so the frame goes to that socket even if another
        // replaces it before the task runs.
        final Socket socket = mSocket;
        if (socket == null) {
            Logger.e(TAG, "write without a socket", true);
            return;
        }
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    Logger.e(TAG, "write failed: " + e, true);
                }
            }
        });
    }

    public void close() {
        Socket socket = mSocket;
        // Cleared before closing so new writes are dropped. The closed socket makes the reader's
        // read throw, and because that socket is no longer mSocket, isConnect is left to the
        // caller.
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.e(TAG, "close failed: " + e, true);
            }
        }
    }

    public void stopSocket() {
        close();
        // Set here because the reader skips the update for a socket that is no longer mSocket.
        isConnect = Command.CMD_SOCKET_DISCONNECT;
    }
}
