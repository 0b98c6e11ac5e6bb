/*
 * Logs into a house via HubTestBase, stores camera rows through CameraDAO, and drives the Camera
 * tab: the room's list, the add and edit form, and the long-press dialog. Tapping a camera starts
 * PlayerActivity2, which is started from that intent and checked against loopback ServerSockets
 * that count the connections they accept. Views are found by id in the home activity, and rows are
 * read back for the logged-in house and room. choose reuses HouseListTest's dialog helper and then
 * waits a little longer. closeCameras releases the player and every socket after each test.
 */
package com.drabevan.hc.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.drabevan.hc.HubTestBase;
import com.drabevan.hc.R;
import com.drabevan.hc.db.dao.CameraDAO;
import com.drabevan.hc.entities.CAMERA;
import com.drabevan.hc.model.HCMessage;
import com.drabevan.hc.view.activities.HomeActivity;
import com.drabevan.hc.view.activities.HouseListTest;
import com.drabevan.hc.view.activities.PlayerActivity2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Camera tab of a logged-in house: the room's cameras, add, edit, delete, and play through
 * PlayerActivity2, with "cameras" that are loopback ServerSockets.
 */
public class CameraTest extends HubTestBase {
    /**
     * A copy-on-write list, because accept threads add sockets while closeCameras may be walking
     * the list.
     */
    private final List<java.io.Closeable> open = new CopyOnWriteArrayList<>();
    private HomeActivity home;
    private ActivityController<PlayerActivity2> player;

    @After
    public void closeCameras() throws Exception {
        if (player != null) {
            player.pause().stop().destroy();
        }
        for (java.io.Closeable c : open) {
            c.close();
        }
    }

    @Test
    public void listsTheRoomsCamerasAndAddsOne() {
        home = loginHome();
        int room = home.getRoom().getID();
        // The Garage camera is in another room, so only Porch may be listed.
        store("Porch", room, 554, "", 0);
        store("Garage", room + 1, 554, "", 0);
        openCameraTab();
        // names() gathers the texts in the list, so "[Porch]" also shows that each row contributes
        // only its name.
        assertEquals("[Porch]", names().toString());

        home.findViewById(R.id.btnCreate).performClick();
        idle(300);
        // The values fill the form in the order fill() lists its ids: name, user, password, IP,
        // LAN port, alias, WAN port, channel.
        fill("Gate", "admin", "secret", "127.0.0.1", "8554", "gate.lan", "9554", "2");
        home.findViewById(R.id.edt_subtype).performClick();
        idle(300);
        // Choosing "Sub stream" is expected to store subtype 1.
        choose("Sub stream");
        home.findViewById(R.id.btnSave).performClick();
        idle(300);
        assertEquals("[Porch, Gate]", names().toString());
        // The new camera is the second row of the room.
        CAMERA gate = rows(room).get(1);
        assertEquals("admin/secret 127.0.0.1:8554 gate.lan:9554 ch2 sub1",
                gate.getUSER_NAME() + "/" + gate.getPASSWORD() + " " + gate.getIP() + ":" + gate.getPORT_INPUT() + " "
                        + gate.getDNS() + ":" + gate.getPORT_OUTPUT() + " ch" + gate.getCHANNEL() + " sub" + gate.getSUBTYPE());
        // The new row is stored under the house that is logged in.
        assertEquals(HCMessage.getInstance().getIdHC(), gate.getHOME_ID());
    }

    @Test
    public void anEmptyUserNameShowsItsMessage() {
        home = loginHome();
        openCameraTab();
        home.findViewById(R.id.btnCreate).performClick();
        idle(300);
        // The user name is left empty; the alias and WAN port are empty too.
        fill("Gate", "", "secret", "127.0.0.1", "8554", "", "", "1");
        home.findViewById(R.id.btnSave).performClick();
        idle(300);
        assertEquals("Enter the user name", ShadowToast.getTextOfLatestToast());
        // The form stays open, and nothing is stored.
        assertNotNull(home.findViewById(R.id.edt_username));
        assertEquals(0, rows(home.getRoom().getID()).size());
    }

    @Test
    public void editChangesTheStoredRow() {
        home = loginHome();
        int room = home.getRoom().getID();
        int id = store("Porch", room, 554, "", 0);
        openCameraTab();
        item("Porch").performLongClick();
        idle(300);
        choose("Edit");
        // The edit form opens filled from the stored row.
        assertEquals("554", ((EditText) home.findViewById(R.id.edt_portinner)).getText().toString());
        fill("Front door", "viewer", "pw2", "127.0.0.1", "8554", "door.lan", "9000", "3");
        home.findViewById(R.id.btnSave).performClick();
        idle(300);
        assertEquals("[Front door]", names().toString());
        List<CAMERA> rows = rows(room);
        assertEquals(1, rows.size());
        CAMERA c = rows.get(0);
        // The row keeps its id, so an edit updates the row instead of adding one.
        assertEquals(id, c.getID());
        assertEquals("viewer 8554 door.lan:9000 ch3",
                c.getUSER_NAME() + " " + c.getPORT_INPUT() + " " + c.getDNS() + ":" + c.getPORT_OUTPUT() + " ch" + c.getCHANNEL());
    }

    @Test
    public void anEditFormTheSystemRecreatesStillEditsTheCamera() {
        home = loginHome();
        int room = home.getRoom().getID();
        int id = store("Porch", room, 554, "", 0);
        openCameraTab();
        // As the system recreates a fragment: a new instance through the no-argument constructor
        // with the arguments it was created with.
        AddCameraFragment form = new AddCameraFragment();
        // The arguments are the ones newInstance builds for this camera.
        form.setArguments(AddCameraFragment.newInstance(rows(room).get(0)).getArguments());
        home.pushFragments(HomeActivity.TAB_CAMERA_TAG, form, false, true);
        idle(300);
        assertEquals("554", ((EditText) home.findViewById(R.id.edt_portinner)).getText().toString());
        // Saving unchanged must update the existing row: still one row, with the same id.
        home.findViewById(R.id.btnSave).performClick();
        idle(300);
        List<CAMERA> rows = rows(room);
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).getID());
    }

    @Test
    public void deleteRemovesItFromTheList() {
        home = loginHome();
        int room = home.getRoom().getID();
        store("Porch", room, 554, "", 0);
        // Both cameras are in the same room, so the list starts with two.
        store("Garage", room, 554, "", 0);
        openCameraTab();
        item("Garage").performLongClick();
        idle(300);
        choose("Delete");
        assertEquals("[Porch]", names().toString());
        assertEquals(1, rows(room).size());
    }

    @Test
    public void aCameraWhoseLanPortListensPlays() throws Exception {
        AtomicInteger lan = new AtomicInteger();
        // The LAN port listens and there is no alias, so the player can only use the LAN address.
        PlayerActivity2 screen = play(listening(lan), "", 0);
        waitFor(() -> progress(screen) == View.GONE, 10000);
        assertFalse(disconnectedShown(screen));
        waitFor(() -> lan.get() == 2, 5000); // the reachability probe, then the player itself
    }

    @Test
    public void withTheLanPortClosedItFallsBackToTheAlias() throws Exception {
        AtomicInteger wan = new AtomicInteger();
        // The LAN port is closed, and the alias points at a listening WAN port.
        PlayerActivity2 screen = play(closedPort(), "127.0.0.1", listening(wan));
        waitFor(() -> progress(screen) == View.GONE, 10000);
        assertFalse(disconnectedShown(screen));
        waitFor(() -> wan.get() == 2, 5000);
    }

    @Test
    public void withNeitherAnsweringItShowsTheDisconnectedIcon() throws Exception {
        // Nothing listens on either port.
        PlayerActivity2 screen = play(closedPort(), "localhost", closedPort());
        waitFor(() -> disconnectedShown(screen), 10000);
        // The progress view is hidden once the disconnected icon shows.
        assertEquals(View.GONE, progress(screen));
    }

    // ---- helpers

    private void openCameraTab() {
        // The tab is selected as its indicator would select it; otherwise the camera list never
        // shows.
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        // Robolectric's TabHost shadow puts the tab indicators outside the TabWidget and leaves
        // them without a click handler, so the tab is chosen as the indicator would choose it.
        tabs.setCurrentTabByTag(HomeActivity.TAB_CAMERA_TAG);
        idle(300);
    }

    private int store(String name, int room, int lanPort, String dns, int wanPort) {
        CameraDAO dao = new CameraDAO(context);
        try {
            return (int) dao.insertCameraToDB(new CAMERA(name, room, "admin", "secret", "127.0.0.1", lanPort, dns,
                    wanPort, 1, HCMessage.getInstance().getIdHC(), 0));
        } finally {
            dao.close();
        }
    }

    private List<CAMERA> rows(int room) {
        CameraDAO dao = new CameraDAO(context);
        try {
            // Only rows of the logged-in house and the given room are returned.
            return dao.getCameraListById(HCMessage.getInstance().getIdHC(), room);
        } finally {
            dao.close();
        }
    }

    private RecyclerView list() {
        // The list is looked up inside the tab's container.
        return home.findViewById(R.id.container).findViewById(R.id.recycler_view);
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        collect(list(), out);
        return out;
    }

    private View item(String name) {
        RecyclerView list = list();
        // Only rows that are laid out are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no camera " + name + " in " + names());
    }

    private void fill(String... values) {
        // Values are matched to these fields by index, so every call passes eight values.
        int[] ids = {R.id.edt_cameraname, R.id.edt_username, R.id.edt_pass, R.id.edt_ip, R.id.edt_portinner,
                R.id.edt_dns, R.id.edt_portoutner, R.id.edt_channel};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) home.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Picks the item in the long-press dialog and confirms it. */
    private static void choose(String item) {
        HouseListTest.choose(item);
        // choose() waits 300 ms more after the dialog closes.
        idle(300);
    }

    /** Logs in, stores a camera at 127.0.0.1 with these ports and alias, taps it on the Camera tab. */
    private PlayerActivity2 play(int lanPort, String dns, int wanPort) {
        // Each call logs in again, so a test only needs to call play().
        home = loginHome();
        store("Porch", home.getRoom().getID(), lanPort, dns, wanPort);
        openCameraTab();
        item("Porch").performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Tapping a camera must start PlayerActivity2; that intent then starts the screen.
        assertEquals(PlayerActivity2.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so closeCameras can tear the screen down.
        player = Robolectric.buildActivity(PlayerActivity2.class, intent).setup();
        return player.get();
    }

    private static int progress(PlayerActivity2 screen) {
        return screen.findViewById(R.id.layout_hide_progress).getVisibility();
    }

    private static boolean disconnectedShown(PlayerActivity2 screen) {
        return screen.findViewById(R.id.pic_status_disconnected).getVisibility() == View.VISIBLE;
    }

    /** A loopback port where something listens; it counts the connections and keeps them open. */
    private int listening(AtomicInteger accepted) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        open.add(server);
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    open.add(s);
                    // The count rises only after the socket is kept, so a test that sees 2 knows
                    // both connections are held open.
                    accepted.incrementAndGet();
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

    private static int closedPort() throws IOException {
        // The socket binds a free port and closes it when the try block ends, so the returned port
        // has nothing listening on it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }
}
