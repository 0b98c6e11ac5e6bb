// Stand-in for veg.mediaplayer.sdk.MediaPlayer of the VXG Media Player SDK (an RTSP player view).
// The decoder and renderer are not rebuilt: Open() connects to the URL's host and port on a
// background thread, reads whatever the camera sends, and reports the PlayerNotifyCodes that
// PlayerActivity2 handles (connect starting / failed, play successful, disconnected, closed), so
// the screen's progress and disconnected icon follow what really happens on the connection.
package veg.mediaplayer.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class MediaPlayer extends View {

    public interface MediaPlayerCallback {
        int Status(int arg);

        int OnReceiveData(ByteBuffer buffer, int size, long pts);
    }

    public enum PlayerState {
        Opening, Opened, Started, Paused, Closing, Closed
    }

    public enum PlayerNotifyCodes {
        CP_CONNECT_STARTING(1), CP_CONNECT_FAILED(2), CP_INTERRUPTED(3), CP_STOPPED(4), CP_ERROR_DISCONNECTED(5),
        PLP_BUILD_FAILED(10), PLP_PLAY_SUCCESSFUL(11), PLP_PLAY_FAILED(12), PLP_CLOSE_SUCCESSFUL(13),
        PLP_CLOSE_FAILED(14), PLP_ERROR(15),
        VDP_STOPPED(20), VRP_STOPPED(21), ADP_STOPPED(22), ARP_STOPPED(23);

        private final int value;

        PlayerNotifyCodes(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static PlayerNotifyCodes forValue(int value) {
            for (PlayerNotifyCodes code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return null;
        }
    }

    // One Open() call: its socket, and whether Close() has ended it.
    private static class Session {
        Socket socket = new Socket();
        volatile boolean closed;
        long firstDataAt;
        volatile long position;
    }

    private final MediaPlayerConfig config = new MediaPlayerConfig();
    private volatile PlayerState state = PlayerState.Closed;
    private volatile Session session;
    private MediaPlayerCallback callback;

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaPlayerConfig getConfig() {
        return config;
    }

    public PlayerState getState() {
        return state;
    }

    // Milliseconds of stream from its first data to the latest; it stands still while no data
    // comes, and reads 0 while nothing plays.
    public long getStreamPosition() {
        Session s = session;
        return s != null && state == PlayerState.Started ? s.position : 0;
    }

    public void backgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void UpdateView() {
        requestLayout();
        invalidate();
    }

    public void Open(String url, int connectionProtocol, int connectionDetectionTime, int connectionBufferingTime,
                     int decoderType, int rendererType, int synchroEnable, int synchroNeedDropVideoFrames,
                     int rendererEnableColorVideo, int rendererAspectRatioMode, final int dataReceiveTimeout,
                     int decoderNumberOfCpuCores, MediaPlayerCallback callback) {
        this.callback = callback;
        final String host;
        final int port;
        // host[:port] after the last '@' of the authority, so a password holding '@' still parses.
        try {
            if (!url.contains("://")) {
                throw new IllegalArgumentException("no scheme in url");
            }
            String authority = url.substring(url.indexOf("://") + 3);
            int slash = authority.indexOf('/');
            if (slash >= 0) {
                authority = authority.substring(0, slash);
            }
            authority = authority.substring(authority.lastIndexOf('@') + 1);
            int colon = authority.lastIndexOf(':');
            host = colon >= 0 ? authority.substring(0, colon) : authority;
            port = colon >= 0 ? Integer.parseInt(authority.substring(colon + 1)) : 554;
        } catch (RuntimeException e) {
            report(PlayerNotifyCodes.PLP_BUILD_FAILED);
            return;
        }
        final Session s = new Session();
        synchronized (this) {
            session = s;
            state = PlayerState.Opening;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(s, PlayerNotifyCodes.CP_CONNECT_STARTING);
                try {
                    s.socket.connect(new InetSocketAddress(host, port), connectionDetectionTime);
                } catch (IOException e) {
                    synchronized (MediaPlayer.this) {
                        if (!s.closed) {
                            state = PlayerState.Closed;
                            report(s, PlayerNotifyCodes.CP_CONNECT_FAILED);
                            s.closed = true;
                        }
                    }
                    return;
                }
                synchronized (MediaPlayer.this) {
                    if (s.closed) {
                        return;
                    }
                    state = PlayerState.Started;
                    report(s, PlayerNotifyCodes.PLP_PLAY_SUCCESSFUL);
                }
                read(s, dataReceiveTimeout);
            }
        }, "MediaPlayer-open").start();
    }

    private void read(Session s, int dataReceiveTimeout) {
        byte[] buf = new byte[8192];
        try {
            s.socket.setSoTimeout(dataReceiveTimeout);
            InputStream in = s.socket.getInputStream();
            while (true) {
                int n;
                try {
                    n = in.read(buf);
                } catch (SocketTimeoutException e) {
                    // A camera that has not started sending is still waited for; one that stopped is lost.
                    if (s.firstDataAt == 0) {
                        continue;
                    }
                    throw e;
                }
                if (n < 0) {
                    break;
                }
                long now = System.currentTimeMillis();
                if (s.firstDataAt == 0) {
                    s.firstDataAt = now;
                }
                s.position = now - s.firstDataAt;
                MediaPlayerCallback cb = callback;
                if (cb != null) {
                    cb.OnReceiveData(ByteBuffer.wrap(buf, 0, n), n, s.position);
                }
            }
        } catch (IOException e) {
            // Closed by Close(), or the connection broke.
        }
        report(s, PlayerNotifyCodes.CP_ERROR_DISCONNECTED);
    }

    // Reports for the current session only, so a closed session stays silent.
    private void report(Session s, PlayerNotifyCodes code) {
        if (!s.closed && session == s) {
            report(code);
        }
    }

    private void report(PlayerNotifyCodes code) {
        MediaPlayerCallback cb = callback;
        if (cb != null) {
            cb.Status(code.value());
        }
    }

    public synchronized void Close() {
        Session s = session;
        if (s == null || s.closed) {
            return;
        }
        state = PlayerState.Closing;
        s.closed = true;
        boolean ok = true;
        try {
            s.socket.close();
        } catch (IOException e) {
            ok = false;
        }
        state = PlayerState.Closed;
        report(ok ? PlayerNotifyCodes.PLP_CLOSE_SUCCESSFUL : PlayerNotifyCodes.PLP_CLOSE_FAILED);
    }

    public void onStart() {
        if (state == PlayerState.Paused) {
            state = PlayerState.Started;
        }
    }

    // While the screen is not visible the stream stays open but counts as paused.
    public void onStop() {
        if (state == PlayerState.Started) {
            state = PlayerState.Paused;
        }
    }

    public void onDestroy() {
        Close();
        callback = null;
    }
}
