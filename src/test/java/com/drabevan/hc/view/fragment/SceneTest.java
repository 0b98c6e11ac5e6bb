package com.drabevan.hc.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabevan.hc.HubTestBase;
import com.drabevan.hc.R;
import com.drabevan.hc.view.activities.HomeActivity;
import com.rey.material.app.SimpleDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stub.hub.Home;

/** The Scene tab driven as a user would, against the hub stand-in. */
public class SceneTest extends HubTestBase {
    /**
     * Set by login; shown, view and tile all read it.
     */
    private HomeActivity home;

    private void login() {
        home = loginHome();
        // Index 1 of the tab host is the scene list; tab(0) later goes back to the room tiles.
        tab(1);
    }

    private Fragment shown() {
        // Whatever the container holds now; tests compare its class to tell the list from the
        // creator.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        // Searches only the current fragment's views, so the same id in another fragment is not
        // picked up.
        return shown().getView().findViewById(id);
    }

    private void tab(int i) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(i);
        idle(200);
    }

    /** The shown text's parent: a device tile or a scene row. */
    private View tile(String text) {
        View found = find(home.getWindow().getDecorView(), text);
        // Null when no shown text matches, which tests use to assert that a row is gone.
        return found == null ? null : (View) found.getParent();
    }

    private static View find(View view, String text) {
        // isShown rejects views that are hidden themselves or under a hidden ancestor, so a row on
        // an inactive tab is not found.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps each text of the latest dialog in turn (list items, then a button). */
    private static void dialog(String... taps) {
        // The latest dialog is fetched again for every text, so a tap that opens a second dialog
        // (a list item, then its button) is followed there; each text must be found or the click
        // fails.
        for (String text : taps) {
            idle(100);
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        }
        idle(100);
    }

    private void openCreator() {
        view(R.id.btnCreate).performClick();
        // The Dimmer tile comes with the creator's device list, so later taps have tiles to act
        // on.
        waitFor(() -> shown() instanceof SceneCreaterFragment && tile("Dimmer") != null, 10000);
    }

    private void save(String name) {
        view(R.id.btnSave).performClick();
        // Waits until the scene list is back and has a row showing this name.
        waitFor(() -> shown() instanceof SceneFragment && tile(name) != null, 15000);
    }

    /** "Evening": both lights on and the dimmer at level 4, saved from the creator. */
    private void createEvening() {
        openCreator();
        ((EditText) view(R.id.edt_scene_name)).setText("Evening");
        for (String light : new String[] {"Ceiling light", "Wall lamp"}) {
            // The checkbox includes the light in the scene and the tap on its tile sets it on,
            // giving outputs 1=2 and 2=2.
            tile(light).findViewById(R.id.cbActive).performClick();
            tile(light).performClick();
            idle(50);
        }
        tile("Dimmer").findViewById(R.id.cbActive).performClick();
        ((SeekBar) tile("Dimmer").findViewById(R.id.seekbarDim)).setProgress(3);
        save("Evening");
    }

    private static List<String> outputs(Home.Rule rule) {
        // Each output is a device id and a value, joined as "id=value" so a whole rule compares as
        // one list.
        return rule.outputs.stream().map(o -> o[0] + "=" + o[1]).collect(Collectors.toList());
    }

    @Test
    public void savedSceneIsListedAndActivatingItSetsItsDevices() {
        login();
        createEvening();
        // The only rule so far, so index 0 is the scene just saved.
        Home.Rule rule = hub.getRules().get(0);
        assertEquals("Evening", rule.name);
        assertEquals(Arrays.asList("1=2", "2=2", "3=4"), outputs(rule));

        tile("Evening").performClick();
        // Tapping the row applies the scene, and each of its three outputs must reach the hub.
        waitFor(() -> hub.getDeviceState(1) == 2 && hub.getDeviceState(2) == 2 && hub.getDeviceState(3) == 4, 5000);
        assertEquals("Scene activated", ShadowToast.getTextOfLatestToast());
        idle(300);
        // On the room tab the tiles must show what the scene set: both names in the on colour and
        // the dimmer bar at 3.
        tab(0);
        int on = home.getResources().getColor(R.color.color_light_on);
        assertEquals(on, ((TextView) tile("Ceiling light").findViewById(R.id.tvName)).getCurrentTextColor());
        assertEquals(on, ((TextView) tile("Wall lamp").findViewById(R.id.tvName)).getCurrentTextColor());
        assertEquals(3, ((SeekBar) tile("Dimmer").findViewById(R.id.seekbarDim)).getProgress());
    }

    @Test
    public void editingTheNameShowsTheNewName() {
        login();
        createEvening();
        editEvening();
        EditText name = (EditText) view(R.id.edt_scene_name);
        // The editor opens filled in with the saved name.
        assertEquals("Evening", name.getText().toString());
        name.setText("Night");
        save("Night");
        assertNull(tile("Evening"));
        // Saving under a new name replaces the rule rather than adding one, and keeps the same
        // three outputs.
        assertEquals(1, hub.getRules().size());
        assertEquals("Night", hub.getRules().get(0).name);
        assertEquals(Arrays.asList("1=2", "2=2", "3=4"), outputs(hub.getRules().get(0)));
    }

    @Test
    public void anEditSavedWhileTheNetworkIsDownKeepsTheOldScene() {
        login();
        createEvening();
        editEvening();
        ((EditText) view(R.id.edt_scene_name)).setText("Night");
        // A null active network makes the connectivity manager report no connection during the
        // save.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(R.id.btnSave).performClick();
        waitFor(() -> shown() instanceof SceneFragment, 15000);
        idle(300);
        // With no network the edit is not applied: the list still shows Evening and the hub still
        // holds a rule of that name.
        assertNotNull(tile("Evening"));
        assertTrue(hub.getRules().stream().anyMatch(r -> r.name.equals("Evening")));
    }

    @Test
    public void disablingReachesTheHub() {
        login();
        createEvening();
        tile("Evening").performLongClick();
        dialog("Disable", "Select");
        waitFor(() -> hub.getRules().get(0).enable == 0, 5000);
        // A disabled scene's row is drawn at 0.4 alpha.
        assertEquals(0.4f, tile("Evening").getAlpha(), 0.01f);
        tile("Evening").performLongClick();
        dialog("Enable", "Select");
        waitFor(() -> hub.getRules().get(0).enable == 1, 5000);
    }

    @Test
    public void deletingRemovesItAtTheHubAndFromTheList() {
        login();
        createEvening();
        tile("Evening").performLongClick();
        dialog("Delete scene", "Select");
        waitFor(() -> hub.getRules().isEmpty(), 5000);
        assertNull(tile("Evening"));
        tab(0);
        // Switching away and back must not bring the deleted row back.
        tab(1);
        assertNull(tile("Evening"));
    }

    @Test
    public void savingWithoutNameOrTickedDeviceShowsTheMessage() {
        login();
        openCreator();
        // A ticked device with an empty name fails on the name first, and the error goes on the
        // name field.
        tile("Ceiling light").findViewById(R.id.cbActive).performClick();
        view(R.id.btnSave).performClick();
        idle(100);
        assertEquals("Enter the scene name", ((TextInputLayout) view(R.id.tilSceneName)).getError().toString());
        // The second tap unticks the device, so only the device check fails now.
        tile("Ceiling light").findViewById(R.id.cbActive).performClick();
        ((EditText) view(R.id.edt_scene_name)).setText("Evening");
        view(R.id.btnSave).performClick();
        idle(100);
        assertEquals("Select at least one device", ShadowToast.getTextOfLatestToast());
        // Neither failure leaves the creator or stores a rule.
        assertTrue(shown() instanceof SceneCreaterFragment);
        assertTrue(hub.getRules().isEmpty());
    }

    @Test
    @Config(qualifiers = "h720dp")
    public void repeatDaysGoToTheHubAsBitsAndComeBackWhenEditing() {
        login();
        openCreator();
        ((EditText) view(R.id.edt_scene_name)).setText("Evening");
        tile("Ceiling light").findViewById(R.id.cbActive).performClick();
        view(R.id.switches_cb).performClick();
        view(R.id.repeat).performClick();
        dialog("Monday", "Saturday", "Sunday", "OK");
        save("Evening");
        // Sunday is bit 0, Monday bit 1 ... Saturday bit 6.
        assertEquals(67, hub.getRules().get(0).times.get(0)[4]);

        editEvening();
        view(R.id.repeat).performClick();
        idle(100);
        // The day dialog lists Monday first, so the same three days come back as indexes 0
        // (Monday), 5 (Saturday) and 6 (Sunday), in a different order from the bits.
        assertArrayEquals(new int[] {0, 5, 6}, ((SimpleDialog) ShadowDialog.getLatestDialog()).getSelectedIndexes());
        dialog("OK");
        save("Evening");
        // Saving with the days unchanged must send the same mask again.
        assertEquals(67, hub.getRules().get(0).times.get(0)[4]);
    }

    /** Opens the Evening scene for editing and waits for its device list. */
    private void editEvening() {
        // The long press opens the scene's action dialog; Edit scene, then Select, opens the
        // creator for it.
        tile("Evening").performLongClick();
        dialog("Edit scene", "Select");
        waitFor(() -> shown() instanceof SceneCreaterFragment && tile("Dimmer") != null, 10000);
    }
}
