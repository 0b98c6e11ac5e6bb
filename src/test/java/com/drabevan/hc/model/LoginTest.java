/*
 * Runs login, home-screen and drawer flows through Robolectric against the hub set up by
 * HubTestBase, and holds view helpers that ConfigTest also calls. A flow starts a login, waits for
 * the intent LoginActivity starts and builds HomeActivity from it by hand, since Robolectric only
 * records started intents. Texts are read off the view tree, and clicks take effect by idling the
 * main looper. hub.getReceived() then shows which commands reached the hub.
 */
package com.drabevan.hc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabevan.hc.HubTestBase;
import com.drabevan.hc.R;
import com.drabevan.hc.common.Command;
import com.drabevan.hc.db.dao.HcDAO;
import com.drabevan.hc.entities.HC;
import com.drabevan.hc.socket.LumiService;
import com.drabevan.hc.socket.ServerHC;
import com.drabevan.hc.util.PreferenceUtils;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.activities.HomeActivity;
import com.drabevan.hc.view.activities.LoginActivity;
import com.drabevan.hc.view.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginTest extends HubTestBase {

    /** Texts of the latest dialog once it shows the given text. */
    public static List<String> dialogTexts(String expected) {
        List<String> out = new ArrayList<>();
        waitFor(() -> {
            // Cleared on every poll, so the list returned holds only the texts of the dialog
            // showing at the last check, not those gathered earlier.
            out.clear();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                collect(d.getWindow().getDecorView(), out);
            }
            return out.contains(expected);
        }, 20000);
        return out;
    }

    HomeActivity login(int hcId) {
        LoginActivity login = startLogin(hcId, "admin", "admin123");
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the one-element array keeps it
        // for building the next screen.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 20000);
        // Built from the intent LoginActivity started, so HomeActivity gets that intent's extras.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        idle(300);
        runGcmService(context);
        return home;
    }

    static View rowWithText(ViewGroup list, String text) {
        // Only direct children are scanned, so only rows the list has laid out can be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(list.getChildAt(i), t);
            if (t.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static void clickRow(ExpandableListView list, String text) {
        View row = rowWithText(list, text);
        // The flat position comes from the row view itself, so group and child rows are clicked by
        // what they show; the one-second idle then lets expansion or a started activity go
        // through.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static ExpandableListView openDrawer(HomeActivity home) {
        ExpandableListView list = home.findViewById(R.id.expanded_listview);
        // The rows come from the drawer's InitDeviceDataAsync, which can queue behind a home
        // screen's SendMobileInfoAsync (it sleeps 1 s) on the serial executor.
        waitFor(() -> list.getExpandableListAdapter() != null, 10000);
        home.findViewById(R.id.image_button_menu).performClick();
        frames(home);
        return list;
    }

    /** Lets the drawer slide as frames are drawn. */
    static void frames(Activity home) {
        View decor = home.getWindow().getDecorView();
        // createBitmap needs a width and height above zero, so the activity must already be laid
        // out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty 16 ms steps move the main looper about 640 ms of virtual time, drawing once after
        // each.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    @Test
    public void wrongPasswordAndUnknownUserShowTheirMessages() {
        int id = addHouse("Home", "admin", "admin123");
        startLogin(id, "admin", "wrongpass");
        dialogTexts(context.getString(R.string.msg_login_error_password));
        startLogin(id, "nobody", "admin123");
        dialogTexts(context.getString(R.string.msg_login_not_found_user));
        // Both refusals end with the app's socket disconnected.
        assertEquals(ServerHC.getInstance().getIsConnect(), Command.CMD_SOCKET_DISCONNECT);
    }

    @Test
    public void unreachablePortEndsInTheInitSocketFailDialog() throws Exception {
        // Binding port 0 and closing it at once yields a port with nothing listening, so the app's
        // connect there fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        int id = addHouse("Home", "admin", "admin123");
        HcDAO dao = new HcDAO(context);
        HC hc = dao.getHCByIdFromDB(id);
        hc.setPORT_INNER(closed.getLocalPort());
        dao.updateHCToDB(hc);
        dao.close();
        startLogin(id, "admin", "admin123");
        dialogTexts(context.getString(R.string.msg_init_socket_fail));
    }

    @Test
    public void rightPasswordOpensHomeWithTheHubsFloorsRoomsAndDevices() {
        HomeActivity home = login(addHouse("Home", "admin", "admin123"));
        List<String> screen = texts(home);
        // Only the current room's devices show on home; Kitchen light does not.
        assertTrue(screen.containsAll(List.of("Living room", "Ceiling light", "Wall lamp", "Dimmer")));
        assertFalse(screen.contains("Kitchen light"));
        ExpandableListView drawer = openDrawer(home);
        List<String> menu = texts(home);
        assertTrue(menu.toString(), menu.containsAll(List.of("Ground floor", "First floor",
                home.getString(R.string.txt_item_select_house), home.getString(R.string.txt_item_setting),
                home.getString(R.string.txt_item_logout))));
        // Ground floor expands to Living room and Kitchen only, while Bedroom sits under First
        // floor, as roomPickedInTheDrawerBecomesCurrent shows.
        clickRow(drawer, "Ground floor");
        assertTrue(texts(home).containsAll(List.of("Living room", "Kitchen")));
        assertFalse(texts(home).contains("Bedroom"));
    }

    @Test
    public void secondLoginWithTheSameVersionSkipsTheTransfer() {
        int id = addHouse("Home", "admin", "admin123");
        login(id).finish();
        // The second login must not start until the first one's house id is saved in preferences.
        waitFor(() -> PreferenceUtils.getInt(context, "hc_id_key") == id, 5000);
        HomeActivity home = login(id);
        assertTrue(texts(home).contains("Ceiling light"));
        // The data transfer was asked for once, by the first login, while each login asked for
        // device states.
        assertEquals(1, Collections.frequency(hub.getReceived(), Command.CMD_REQUEST_DATA_USER));
        assertEquals(2, Collections.frequency(hub.getReceived(), Command.CMD_REQUEST_ALL_STATE_DEVICE));
    }

    @Test
    public void keepAliveGoesToTheHubEveryMinute() {
        // Connects directly, with no login, so the keep-alive is the only command in question.
        ServerHC.getInstance().setConfigServer("127.0.0.1", port);
        Utils.initSocket(context);
        waitFor(() -> ServerHC.getInstance().getIsConnect() == Command.CMD_SOCKET_SUCCESS, 5000);
        Intent i = new Intent(context, LumiService.class).setAction("com.drabevan.hc.action.SEND_KEEP_ALIVE");
        Robolectric.buildService(LumiService.class, i).create().startCommand(0, 1);
        // At 59 s of main-looper time none has gone out; idle(200) gives the socket thread real
        // time to write one had it been due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        idle(200);
        assertFalse(hub.getReceived().contains(Command.CMD_REQUEST_KEEP_ALIVE));
        // The first goes out at 60 s and a second after another 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> hub.getReceived().contains(Command.CMD_REQUEST_KEEP_ALIVE), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> Collections.frequency(hub.getReceived(), Command.CMD_REQUEST_KEEP_ALIVE) == 2, 5000);
    }

    @Test
    public void roomPickedInTheDrawerBecomesCurrent() {
        HomeActivity home = login(addHouse("Home", "admin", "admin123"));
        ExpandableListView drawer = openDrawer(home);
        // First floor must be expanded before its Bedroom row is in the list.
        clickRow(drawer, "First floor");
        clickRow(drawer, "Bedroom");
        frames(home);
        waitFor(() -> texts(home).contains("Bed light"), 5000);
        assertEquals("Bedroom", ((TextView) home.findViewById(R.id.text_title)).getText().toString());
        assertEquals(3, home.getRoom().getID());
        assertFalse(texts(home).contains("Ceiling light"));
        // Picking a room also closes the drawer.
        assertFalse(home.findViewById(R.id.navigation_drawer).isShown());
    }

    @Test
    public void logoutTellsTheHubAndReturnsToTheHouseList() {
        HomeActivity home = login(addHouse("Home", "admin", "admin123"));
        clickRow(openDrawer(home), home.getString(R.string.txt_item_logout));
        dialogTexts(home.getString(R.string.msg_logout_confirm));
        // Confirming makes home send logout to the hub, start MainActivity, finish itself and
        // disconnect.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.button_ok));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null, 10000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(hub.getReceived().contains(Command.CMD_REQUEST_LOGOUT));
        assertTrue(home.isFinishing());
        assertEquals(Command.CMD_SOCKET_DISCONNECT, ServerHC.getInstance().getIsConnect());
    }

    @Test
    public void selectHouseReturnsToTheListWithTheCurrentId() {
        int id = addHouse("Home", "admin", "admin123");
        HomeActivity home = login(id);
        clickRow(openDrawer(home), home.getString(R.string.txt_item_select_house));
        // No wait is needed here: clickRow's one-second idle lets the start happen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("curentHCId", -1));
    }

    public static void clickText(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        // Asserting on the first match, with the text as message, reports which text was missing
        // instead of failing on an empty list.
        assertNotNull(text, found.isEmpty() ? null : found.get(0));
        found.get(0).performClick();
        idle(100);
    }

    /**
     * Depth-first, each view before its children, so found.get(0) in clickText is the first match
     * in that order; contentEquals compares characters, so styled text still matches.
     */
    static void find(View v, String text, List<View> out) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }
}
