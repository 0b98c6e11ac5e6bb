/*
 * Drives the house list (MainActivity), its settings screen and its login form under Robolectric,
 * and checks both the screens and the rows stored through HcDAO. tap() clicks a view and passes
 * the intent that click started to open(), which builds and starts that activity; chained calls
 * follow the app from screen to screen. settings() fills the settings form from a login form and
 * saves it, and choose() with find() works the long-press dialog by its visible texts. Stored
 * houses are read back through a new HcDAO on each call, and the DAO is closed afterwards.
 * addHouse, idle, waitFor, port and context come from HubTestBase.
 */
package com.drabevan.hc.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevan.hc.HubTestBase;
import com.drabevan.hc.R;
import com.drabevan.hc.custom.FancyCoverFlow;
import com.drabevan.hc.db.dao.HcDAO;
import com.drabevan.hc.entities.HC;
import com.drabevan.hc.model.HCMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The house list (MainActivity), the settings screen and the login form they open. */
public class HouseListTest extends HubTestBase {

    /**
     * Builds whichever Activity subclass the intent's component names, with that intent, and runs
     * it through Robolectric's full startup, so the started screen has its views before the test
     * reads them.
     */
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps the view and opens the activity the tap starts. */
    private static Activity tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Lets work the click posted run before the started intent is read.
        idle(0);
        // getNextStartedActivity hands back and removes the oldest intent not yet read, so each
        // tap opens the screen its own click started.
        return open(shadowOf(activity).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Swipes the cover flow a cover at a time, as a finger would, until that position is selected. */
    private static void swipeTo(FancyCoverFlow flow, int position) {
        // At most five swipes are tried, and the loop stops as soon as the wanted cover is
        // selected.
        for (int n = 0; n < 5 && flow.getSelectedItemPosition() != position; n++) {
            // A higher target drags left, giving a negative dx. The drag is 70% of the selected
            // cover's width: for a target of 1 from 0 and a 200 px cover, dx is -140.
            float dx = (flow.getSelectedItemPosition() < position ? -0.7f : 0.7f) * flow.getSelectedView().getWidth();
            float x = flow.getWidth() / 2f, y = flow.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // The gesture is one down at the centre, ten moves 20 ms apart that each add a tenth
            // of dx, and an up at the full dx.
            flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
            }
            flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y, 0));
            // The cover flow's scroll reposts itself without delay: step the clock a frame at a time.
            for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                // Under Robolectric this sleep moves the test clock rather than the wall clock.
                // The loop is capped at 200 frames so a scroll that never settles cannot hang the
                // test.
                SystemClock.sleep(16);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The test fails here if five swipes did not reach the position.
        assertEquals(position, flow.getSelectedItemPosition());
    }

    /** From the login form of a new house, saves its settings pointing at the hub; back on the form. */
    private Activity settings(Activity login, int picture) throws Exception {
        // The settings screen is opened from the login form's settings button, so the test reaches
        // it with the login form's extras.
        Activity setting = tap(login, R.id.btn_setting);
        type(setting, R.id.edt_setting_ip, "127.0.0.1");
        type(setting, R.id.edt_setting_port_inner, "" + port);
        type(setting, R.id.edt_setting_dns, "home.lan");
        type(setting, R.id.edt_setting_port_outer, "8443");
        // Cover positions count from 0 and picture numbers from 1: picture 3 is position 2, and
        // the test expects it to be stored as IMAGE_HC 3.
        swipeTo((FancyCoverFlow) setting.findViewById(R.id.setting_cover_flow), picture - 1);
        setting.findViewById(R.id.btn_setting_save).performClick();
        // Saving must close the settings screen; the test checks that the screen is finishing
        // rather than waiting for it to be destroyed.
        assertTrue(setting.isFinishing());
        return setting;
    }

    /**
     * A new MainActivity is built on each call, so the list reflects the houses stored so far. The
     * tests rebuild it after each save.
     */
    private MainActivity houseList() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Gives null for an id with no row, which the delete test relies on.
     */
    private HC row(int id) {
        HcDAO dao = new HcDAO(context);
        try {
            return dao.getHCByIdFromDB(id);
        } finally {
            dao.close();
        }
    }

    /**
     * The resource id the image's drawable was created from, read from its Robolectric shadow.
     */
    private static int picture(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Picks the item in the long-press dialog and confirms it. */
    public static void choose(String item) {
        // The search runs over the dialog shown most recently.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(root, item).performClick();
        // The choice only takes effect once the dialog's "Select" button confirms it.
        find(root, "Select").performClick();
        idle(0);
    }

    private static View find(View root, String text) {
        ArrayList<View> out = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case.
        // The first match in tree order is the one used.
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text, out.isEmpty());
        return out.get(0);
    }

    @Test
    public void addHouseThroughTheSettingsScreenAndLogIn() throws Exception {
        // The existing house is stored first, so the one saved through the settings screen is
        // expected to get id 2.
        addHouse("Old house", "admin", "admin123");
        Activity login = tap(houseList(), R.id.btn_home);
        // The add button opens the login form with hcName -1, which stands for a house not yet
        // stored.
        assertEquals(-1, login.getIntent().getIntExtra("hcName", 0));
        Activity setting = settings(login, 3);
        // After saving, the settings intent carries the new row's id, 2.
        assertEquals(2, setting.getIntent().getIntExtra("hcName", 0));
        HC hc = row(2);
        assertEquals("127.0.0.1", hc.getIP());
        assertEquals(port, hc.getPORT_INNER());
        assertEquals("home.lan", hc.getDNS());
        assertEquals(8443, hc.getPORT_OUTNER());
        assertEquals(3, hc.getIMAGE_HC());
        type(login, R.id.edt_hc_name, "Beach house");
        type(login, R.id.edt_user_name, "admin");
        type(login, R.id.edt_password, "admin123");
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as successful once the form starts another activity, within 20 s. The name
        // typed on the form must then reach row 2 within 5 s.
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null, 20000);
        waitFor(() -> "Beach house".equals(row(2).getNAME()), 5000);
        assertEquals("admin", row(2).getUSER_NAME());
    }

    @Test
    public void listShowsOneHouseAsImageAndSeveralAsCoverFlow() throws Exception {
        MainActivity main = houseList();
        // With no houses, the single-house image is hidden.
        assertFalse(main.findViewById(R.id.iv_image_hc).isShown());
        settings(tap(main, R.id.btn_home), 2);
        main = houseList();
        ImageView image = main.findViewById(R.id.iv_image_hc);
        assertTrue(image.isShown());
        assertFalse(main.findViewById(R.id.slideImage).isShown());
        assertEquals(R.drawable.home_2, picture(image));
        settings(tap(main, R.id.btn_home), 3);
        main = houseList();
        FancyCoverFlow flow = main.findViewById(R.id.slideImage);
        assertTrue(flow.isShown());
        // Two houses switch the list to a cover flow with one cover each, in the order they were
        // stored. The single image still shows the first house's picture.
        assertEquals(2, flow.getCount());
        assertEquals(R.drawable.home_2, picture((ImageView) flow.getChildAt(0).findViewById(R.id.ivAvatar)));
        assertEquals(R.drawable.home_3, picture((ImageView) flow.getChildAt(1).findViewById(R.id.ivAvatar)));
        assertEquals(R.drawable.home_2, picture((ImageView) main.findViewById(R.id.iv_image_hc)));
    }

    @Test
    public void tapLogsInToTheSelectedHouse() throws Exception {
        // The first house has a wrong password, so a successful login can only come from the house
        // at cover 1.
        addHouse("Beach house", "guest", "wrongpass");
        int city = addHouse("City flat", "admin", "admin123");
        MainActivity main = houseList();
        swipeTo((FancyCoverFlow) main.findViewById(R.id.slideImage), 1);
        Activity login = tap(main, R.id.iv_image_hc);
        // Tapping the image opens the login form with auto-login on and the selected house's id,
        // and the form logs in without being filled.
        assertTrue(login.getIntent().getBooleanExtra("auto-login", false));
        assertEquals(city, login.getIntent().getIntExtra("hcName", 0));
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null, 20000);
        // After the login, the HCMessage singleton holds the id of the house it logged into.
        assertEquals(city, HCMessage.getInstance().getIdHC());
    }

    @Test
    public void longPressEditOpensTheFilledLoginForm() throws Exception {
        int id = addHouse("Beach house", "guest", "guest123");
        MainActivity main = houseList();
        main.findViewById(R.id.iv_image_hc).performLongClick();
        idle(0);
        choose("Edit");
        Activity login = open(shadowOf(main).getNextStartedActivity());
        assertEquals(id, login.getIntent().getIntExtra("hcName", 0));
        // Edit opens the form filled from the row but does not log in by itself.
        assertFalse(login.getIntent().getBooleanExtra("auto-login", false));
        assertEquals("Beach house", text(login, R.id.edt_hc_name));
        assertEquals("guest", text(login, R.id.edt_user_name));
        assertEquals("guest123", text(login, R.id.edt_password));
    }

    @Test
    public void longPressDeleteRemovesTheRow() throws Exception {
        int beach = addHouse("Beach house", "guest", "guest123");
        int city = addHouse("City flat", "admin", "admin123");
        MainActivity main = houseList();
        swipeTo((FancyCoverFlow) main.findViewById(R.id.slideImage), 1);
        main.findViewById(R.id.iv_image_hc).performLongClick();
        idle(0);
        choose("Delete");
        // Deleting the selected second house leaves one. The open list switches back to the single
        // image without being rebuilt.
        assertNull(row(city));
        assertNotNull(row(beach));
        assertTrue(main.findViewById(R.id.iv_image_hc).isShown());
        assertFalse(main.findViewById(R.id.slideImage).isShown());
    }
}
