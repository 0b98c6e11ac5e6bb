package com.drabevan.hc.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabevan.hc.HubTestBase;
import com.drabevan.hc.R;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.view.activities.HomeActivity;
import com.drabevan.hc.view.adapter.ViewpagerRoomAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;


/**
 * The Room tab logged in to the hub stand-in (living room: two lights, a dimmer, a fan, a curtain
 * and an RGB lamp over three pages): each control reaches the hub, and the states the hub pushes
 * back reach the tiles.
 */
public class RoomDeviceTest extends HubTestBase {
    /**
     * Set at the start of every test; row and tileOn search this activity's window, so they cannot
     * work before it is set.
     */
    private HomeActivity home;

    /** The shown text view with that text, null when none. */
    static TextView text(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so a styled or spanned label
        // still matches the plain name.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // Depth-first with children in index order; the first match wins, so when two views show
        // the same text the earlier one in the tree is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The device row (a child of a page's RecyclerView) that shows the device's name. */
    private View row(String name) {
        View v = text(home.getWindow().getDecorView(), name);
        // Climbs from the label to the view whose parent is the RecyclerView, which is the row
        // that takes clicks; the name must be on screen inside a RecyclerView for this walk to
        // stop.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private boolean tileOn(String name) {
        // A tile counts as on only when its name is drawn in exactly this colour; any other colour
        // reads as off.
        int on = context.getResources().getColor(R.color.color_light_on);
        return text(home.getWindow().getDecorView(), name).getCurrentTextColor() == on;
    }

    @Test
    public void tappingALightTogglesItAtTheHubAndTheTileShowsIt() {
        home = loginHome();
        assertTrue(!tileOn("Ceiling light"));
        row("Ceiling light").performClick();
        // The hub holds 2 for on and 1 for off; the wait also needs the tile to change, so both
        // the command and the pushed-back state are checked.
        waitFor(() -> hub.getDeviceState(1) == 2 && tileOn("Ceiling light"), 10000);
        row("Ceiling light").performClick();
        waitFor(() -> hub.getDeviceState(1) == 1 && !tileOn("Ceiling light"), 10000);
    }

    @Test
    public void dimmerAndFanLevelsArriveAtTheHub() {
        home = loginHome();
        ((SeekBar) row("Dimmer").findViewById(R.id.seekbarDim)).setProgress(3);
        // The hub value is the bar's progress plus one: dimmer progress 3 gives 4, and fan
        // progress 2 gives 3.
        waitFor(() -> hub.getDeviceState(3) == 4, 10000);
        ((SeekBar) row("Fan").findViewById(R.id.seekbarFan)).setProgress(2);
        waitFor(() -> hub.getDeviceState(4) == 3, 10000);
        idle(300);
        // After the hub's echo has arrived the bar must still read 3, so the pushed state does not
        // move the bar away from what was set.
        assertEquals(3, ((SeekBar) row("Dimmer").findViewById(R.id.seekbarDim)).getProgress());
    }

    @Test
    public void blindMovesFromEitherSideAndTheSameArrowStopsIt() {
        home = loginHome();
        ViewGroup tile = (ViewGroup) row("Curtain");
        for (int id : new int[]{R.id.imageView, R.id.name, R.id.imgLeft, R.id.imgRight}) {
            View v = tile.findViewById(id);
            int left = 0;
            // Adds up each ancestor's left edge up to the tile to get the child's x inside the
            // tile; the assertion then needs every control to have a width and lie wholly within
            // the tile.
            for (View p = v; p != tile; p = (View) p.getParent()) {
                left += p.getLeft();
            }
            assertTrue(v.getWidth() > 0 && left >= 0 && left + v.getWidth() <= tile.getWidth());
        }
        // The curtain starts at position 4; an arrow moves it a step at a time, the same arrow stops it.
        for (int arrow : new int[]{R.id.imgLeft, R.id.imgRight}) {
            // Taken before each arrow's taps, so the wait below counts only the two controls this
            // arrow sends, and the state change is measured from where the previous arrow left the
            // curtain.
            int sent = hub.getControls(5).size(), at = hub.getDeviceState(5);
            row("Curtain").findViewById(arrow).performClick();
            waitFor(() -> hub.getDeviceState(5) != at, 10000);
            idle(300);
            row("Curtain").findViewById(arrow).performClick();
            // The second tap on the same arrow is the stop, and it must add exactly one control to
            // the first tap's one.
            waitFor(() -> hub.getControls(5).size() == sent + 2, 10000);
        }
        // Left sends 11 then 10, right sends 12 then 10: each arrow has its own move value, and
        // both share the stop value.
        assertEquals(List.of(11, 10, 12, 10), hub.getControls(5));
        int stopped = hub.getDeviceState(5);
        // Nothing may change during this idle; a curtain still moving would alter the state and
        // fail the next assertion.
        idle(1500);
        assertEquals(stopped, hub.getDeviceState(5));
        assertTrue(stopped > 1 && stopped < 8);
    }

    @Test
    public void rgbColourFromTheRowsBarReachesTheHub() {
        home = loginHome();
        SeekBar bar = row("RGB lamp").findViewById(R.id.seekbarColor);
        long t = SystemClock.uptimeMillis();
        // One third of the way along the bar, vertically centred; DOWN and UP at the same point
        // make a tap, not a drag.
        float x = bar.getWidth() / 3f, y = bar.getHeight() / 2f;
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        int hue = bar.getProgress();
        assertTrue(hue > 0);
        // The progress is used as the hue in degrees at full saturation and value, so a progress
        // of 120 would give 0xFF00FF00; the hub must hold that packed colour.
        int colour = Color.HSVToColor(new float[]{hue, 1f, 1f});
        waitFor(() -> hub.getDeviceState(6) == colour, 10000);
    }

    @Test
    public void allOnThenAllOffSwitchTheRoomsDevices() {
        home = loginHome();
        home.findViewById(R.id.tvOn).performClick();
        // All on sets both lights to 2, the dimmer to 4 and the fan to 3, and the wall lamp's tile
        // must also turn on.
        waitFor(() -> hub.getDeviceState(1) == 2 && hub.getDeviceState(2) == 2 && hub.getDeviceState(3) == 4
                && hub.getDeviceState(4) == 3 && tileOn("Wall lamp"), 10000);
        home.findViewById(R.id.tvOff).performClick();
        waitFor(() -> hub.getDeviceState(1) == 1 && hub.getDeviceState(2) == 1 && hub.getDeviceState(3) == 1
                && hub.getDeviceState(4) == 1 && !tileOn("Ceiling light") && !tileOn("Wall lamp"), 10000);
    }

    @Test
    public void aListThatAddsAGroupBeforeTheShownPageShowsThatGroupFirst() {
        home = loginHome();
        ArrayList<DEVICE> rgbOnly = new ArrayList<>();
        for (DEVICE device : HomeActivity.deviceList) {
            // Keeps only devices whose type is above 100; the first assertion expects the RGB lamp
            // among them.
            if (device.getTYPE() > 100) {
                rgbOnly.add(device);
            }
        }
        ViewPager pager = new ViewPager(home);
        // The adapter is built on the activity's fragment manager, so its pages need a container
        // found by id; generateViewId gives an id no other view holds.
        pager.setId(View.generateViewId());
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(pager);
        ViewpagerRoomAdapter adapter = new ViewpagerRoomAdapter(home.getSupportFragmentManager());
        adapter.setDeviceList(rgbOnly);
        pager.setAdapter(adapter);
        idle(300);
        assertNotNull(text(pager, "RGB lamp"));
        // The full list goes to the same adapter while the pager shows the first list's page; the
        // ceiling light must then be showing.
        adapter.setDeviceList(new ArrayList<>(HomeActivity.deviceList));
        idle(300);
        assertNotNull(text(pager, "Ceiling light"));
    }

    @Test
    public void aLightsPageTheSystemRecreatesStillSwitchesTheRoom() {
        home = loginHome();
        // As after a process restore: the empty constructor and the saved arguments, read back from a parcel.
        Parcel parcel = Parcel.obtain();
        // Writing the arguments into a Parcel and reading them back forces every value to be
        // unmarshalled, as after a restore; the test class's loader lets app parcelables be read.
        parcel.writeBundle(RoomDeviceFragment.newInstance(HomeActivity.deviceList, 1).getArguments());
        parcel.setDataPosition(0);
        Fragment page = Fragment.instantiate(home, RoomDeviceFragment.class.getName(), parcel.readBundle(getClass().getClassLoader()));
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle(300);
        page.getView().findViewById(R.id.tvOn).performClick();
        // The recreated page's all-on must still reach devices 1 and 3, so it works from arguments
        // it rebuilt.
        waitFor(() -> hub.getDeviceState(1) == 2 && hub.getDeviceState(3) == 4, 10000);
    }

    @Test
    public void aStateThatAnotherPhoneSetShowsOnTheTile() {
        home = loginHome();
        assertTrue(!tileOn("Wall lamp"));
        // The change starts at the hub rather than in the app, and the tile must follow it without
        // any tap.
        hub.setDeviceState(2, 2);
        waitFor(() -> tileOn("Wall lamp"), 10000);
    }
}
