/*
 * Starts PlayerActivity2 with a CAMERA extra whose addresses point at loopback ServerSockets, then
 * checks the stream URL it builds, the addresses it logs under "playerConnect", and which status
 * views it shows. Every server and accepted socket is added to `open`, and close() releases them
 * with the activity controller after each test. Tests that start the player more than once tear it
 * down themselves and clear `player`, so close() only tears down the last one. waitFor polls in
 * real time and drains the main looper between checks.
 */
package com.drabevan.hc.view.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drabevan.hc.R;
import com.drabevan.hc.entities.CAMERA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import veg.mediaplayer.sdk.MediaPlayer;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * PlayerActivity2's address rules, on cameras that are loopback ServerSockets: the URL it builds,
 * when it skips the LAN address, and what the screen shows when a playing stream ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerUrlTest {
    /**
     * A copy-on-write list, because accept threads add sockets while close() may be walking the
     * list.
     */
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private ActivityController<PlayerActivity2> player;

    @After
    public void close() throws Exception {
        if (player != null) {
            // The player screen is torn down before its sockets are closed.
            player.pause().stop().destroy();
        }
        for (Closeable c : open) {
            c.close();
        }
    }

    @Test
    public void theUrlCarriesTheAccountAddressChannelAndSubtype() throws Exception {
        int lanPort = listening();
        PlayerActivity2 screen = play("127.0.0.1", lanPort, "localhost", 1, 4, 1);
        // mUrl is private, so it is read by reflection.
        Field url = PlayerActivity2.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        // The URL is built from the user, password, LAN address and port, channel and subtype;
        // with a LAN port of 5000 it ends ":5000/cam/realmonitor?channel=4&subtype=1". The alias
        // and port 1 do not appear, because the LAN port listens.
        assertEquals("rtsp://admin:p@ss@127.0.0.1:" + lanPort + "/cam/realmonitor?channel=4&subtype=1", url.get(screen));
    }

    @Test
    public void aBlankLanIpOrNoLanPortGoesStraightToTheAlias() throws Exception {
        int lanPort = listening();
        int wanPort = listening();
        // There are two cases. One has a LAN IP of a single space with a listening LAN port; the
        // other has a valid LAN IP with port 0. Both must connect only to the alias.
        for (CAMERA c : new CAMERA[]{camera(" ", lanPort, "127.0.0.1", wanPort), camera("127.0.0.1", 0, "127.0.0.1", wanPort)}) {
            // The log is cleared for each case, so the check below sees only that camera's lines.
            ShadowLog.clear();
            PlayerActivity2 screen = play(c);
            waitFor(() -> screen.findViewById(R.id.layout_hide_progress).getVisibility() == View.GONE, 10000);
            // There must be exactly one "ip ==" line, and it must name the WAN address and port,
            // so the LAN address was never tried.
            assertEquals("[ip == 127.0.0.1 - port == " + wanPort + "]", ShadowLog.getLogsForTag("playerConnect").stream()
                    .map(l -> l.msg).filter(m -> m.startsWith("ip ==")).collect(Collectors.toList()).toString());
            // The player is torn down before the next case. player is cleared so close() does not
            // tear down the same screen again.
            player.pause().stop().destroy();
            player = null;
        }
    }

    @Test
    public void aStreamThatEndsShowsTheDisconnectedIcon() throws Exception {
        ServerSocket camera = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        open.add(camera);
        // accept gives up after 10 s instead of blocking the test forever.
        camera.setSoTimeout(10000);
        PlayerActivity2 screen = play("127.0.0.1", camera.getLocalPort(), "", 0, 1, 0);
        camera.accept().close(); // the reachability probe
        // The second connection is the stream itself; the test holds it so it can end the stream
        // from the camera side.
        Socket stream = camera.accept();
        waitFor(() -> screen.findViewById(R.id.layout_hide_progress).getVisibility() == View.GONE, 5000);
        stream.close();
        waitFor(() -> screen.findViewById(R.id.pic_status_disconnected).getVisibility() == View.VISIBLE, 5000);
    }

    /** A failure still queued when another status arrives is handled (the WAN retry starts), and
     *  a stop that reaches the handler after the screen closed finds no player and is ignored. */
    @Test
    public void queuedStatusesAreNotLostAndOutliveTheScreen() throws Exception {
        // Both the LAN and WAN ports listen, so a retry through the alias can connect.
        PlayerActivity2 screen = play("127.0.0.1", listening(), "127.0.0.1", listening(), 1, 0);
        waitFor(() -> screen.findViewById(R.id.layout_hide_progress).getVisibility() == View.GONE, 10000);
        ShadowLog.clear();
        // Both statuses are queued before the looper runs. Exactly one rePlay() log afterwards
        // shows the failure was handled, and handled once.
        screen.Status(MediaPlayer.PlayerNotifyCodes.CP_CONNECT_FAILED.value());
        screen.Status(MediaPlayer.PlayerNotifyCodes.CP_STOPPED.value());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("rePlay()").size());

        player.pause().stop().destroy();
        player = null;
        // This status is delivered after the screen is destroyed; the test only requires that
        // draining the looper does not throw.
        screen.Status(MediaPlayer.PlayerNotifyCodes.CP_STOPPED.value());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CAMERA camera(String ip, int lanPort, String dns, int wanPort) {
        // The arguments follow the same order as in play(): channel 1, then 1, then subtype 0.
        return new CAMERA("Porch", 1, "admin", "p@ss", ip, lanPort, dns, wanPort, 1, 1, 0);
    }

    private PlayerActivity2 play(String ip, int lanPort, String dns, int wanPort, int channel, int subtype) {
        return play(new CAMERA("Porch", 1, "admin", "p@ss", ip, lanPort, dns, wanPort, channel, 1, subtype));
    }

    private PlayerActivity2 play(CAMERA camera) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity2.class).putExtra("camera", camera);
        // The controller is kept so tests and close() can tear the screen down.
        player = Robolectric.buildActivity(PlayerActivity2.class, intent).setup();
        return player.get();
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a failed check, so a condition that is already
            // true passes at once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A loopback port where something listens; it keeps the connections open. */
    private int listening() throws IOException {
        // Port 0 lets the system pick a free port. The server listens on loopback only, with a
        // backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        open.add(server);
        Thread t = new Thread(() -> {
            try {
                // Each accepted connection stays open until close() runs. The loop ends when
                // closing the server makes accept throw.
                while (true) {
                    open.add(server.accept());
                }
            } catch (IOException e) {
                // closed after the test
            }
        });
        // Daemon, so a thread blocked in accept does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }
}
