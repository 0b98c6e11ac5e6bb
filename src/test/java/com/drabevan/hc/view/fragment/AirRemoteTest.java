/*
 * Works the air-conditioner remote with helpers from IRTestBase (openRemote, positive, choose,
 * texts, shot, recreate, waitFor, hub). It reads the command tiles from the page's grid and learns
 * commands through the create button's dialog. It then checks the IR commands and device states
 * the stub hub records. Commands are found in hub.getIrCommands() by device id, order and desc.
 */
package com.drabevan.hc.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.rey.material.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.hub.Home;

/**
 * The air-conditioner page of the sample house's Living room (air conditioner = device 8, with
 * the command 2 "Cool 20"; temperature 26.5, humidity 60.5 and light 320 at the hub).
 */
public class AirRemoteTest extends IRTestBase {

    private RecyclerView grid() {
        return (RecyclerView) home.findViewById(R.id.recycler_view);
    }

    /** Texts of each command tile, in adapter order (position 0 is the on / off row). */
    private List<List<String>> tiles() {
        List<List<String>> out = new ArrayList<>();
        RecyclerView grid = grid();
        // The grid is laid out first so each adapter position has a holder to read.
        layout(grid);
        // The loop starts at 1 because position 0 is the on/off row, not a command.
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(tile(i), t);
            out.add(t);
        }
        return out;
    }

    private View tile(int position) {
        // Gives a null holder, and so a NullPointerException, for a position that is not laid out.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private Home.Ir ir(int deviceId, int order, int desc) {
        for (Home.Ir ir : hub.getIrCommands()) {
            // A negative desc matches any desc.
            if (ir.deviceId == deviceId && ir.order == order && (desc < 0 || ir.desc == desc)) {
                return ir;
            }
        }
        return null;
    }

    /** Taps the FAB and waits for the learned command's mode / temperature / fan dialog. */
    private void learnAndOpenDialog() {
        home.findViewById(R.id.btnCreate).performClick();
        // The dialog counts as open once the latest dialog has the temperature field.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edt_temp) != null, 8000);
    }

    @Test
    public void learnCool24Fan2AddsATileThatSendsIt() throws Exception {
        openRemote(true);
        assertEquals(List.of(List.of("Cool", "20", "Fan 2")), tiles());
        learnAndOpenDialog();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spinner_mode)).setSelection(2);
        ((Spinner) d.findViewById(R.id.spinner_fan)).setSelection(2);
        ((EditText) d.findViewById(R.id.edt_temp)).setText("24");
        // Spinner index 2 is "Cool" for mode and "Fan 2" for fan, going by the tile this test
        // expects.
        positive();
        // The new tile must appear after the sample "Cool 20" tile.
        waitFor(() -> tiles().size() == 2, 8000);
        assertEquals(List.of("Cool", "24", "Fan 2"), tiles().get(1));
        // desc packs the mode into bits 24 and up, the temperature into bits 16–23 and the fan
        // into bits 8–15: 2<<24 | 24<<16 | 2<<8 = 35127808. Learned tiles have order 0.
        Home.Ir ir = ir(8, 0, 2 << 24 | 24 << 16 | 2 << 8);
        shot(home.getWindow().getDecorView(), "air_learned");

        // The learned tile is the second tile, which sits at adapter position 2.
        tile(2).performClick();
        waitFor(() -> hub.getActivatedIr().contains(ir.id), 5000);
        assertEquals("Cool", ((TextView) home.findViewById(R.id.tv_mode_conditioning)).getText().toString());
        assertEquals("24", ((TextView) home.findViewById(R.id.tv_temperature_conditioning)).getText().toString());
        assertEquals("Fan 2", ((TextView) home.findViewById(R.id.tv_fan_conditioning)).getText().toString());
    }

    @Test
    public void onAndOffSendTheirLearnedCommands() {
        openRemote(true);
        tiles();
        View on = tile(0).findViewById(R.id.tvOn);
        View off = tile(0).findViewById(R.id.tvOff);
        on.performClick();
        // Before anything is learned, tapping "on" sends no command.
        idle(300);
        assertTrue(hub.getActivatedIr().isEmpty());
        on.performLongClick();
        choose(home.getString(R.string.txt_item_learn_cmd));
        // "On" is learned as order 1 and "off" as order 2.
        waitFor(() -> ir(8, 1, -1) != null, 8000);
        off.performLongClick();
        choose(home.getString(R.string.txt_item_learn_cmd));
        waitFor(() -> ir(8, 2, -1) != null, 8000);
        on.performClick();
        waitFor(() -> hub.getActivatedIr().contains(ir(8, 1, -1).id), 8000);
        off.performClick();
        waitFor(() -> hub.getActivatedIr().contains(ir(8, 2, -1).id), 8000);
        // Learning on and off adds no tiles.
        assertEquals(1, tiles().size());
    }

    @Test
    public void deleteRemovesTheTileAndTheHubsCommand() {
        openRemote(true);
        assertEquals(1, tiles().size());
        // Long-pressing a tile and confirming deletes it, and the hub must then hold no order-0
        // command for device 8.
        tile(1).performLongClick();
        positive();
        waitFor(() -> tiles().isEmpty(), 8000);
        assertNull(ir(8, 0, -1));
    }

    @Test
    public void sensorsShowWhatTheHubHolds() {
        openRemote(true);
        List<String> shown = texts(home);
        assertTrue(shown.toString(), shown.containsAll(List.of("26.5", "60.5", "320")));
        // Device 9's state carries the whole degrees in the upper byte and the tenths in the low
        // byte: 27<<8 | 2 must show "27.2".
        hub.setDeviceState(9, 27 << 8 | 2);
        waitFor(() -> texts(home).contains("27.2"), 5000);
    }

    @Test
    public void temperatureOutOfRangeOrEmptyShowsItsMessage() {
        openRemote(true);
        learnAndOpenDialog();
        // An out-of-range "40" and an empty field both give the same toast, and the dialog stays
        // open for a fix.
        for (String temp : new String[]{"40", ""}) {
            ShadowToast.reset();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_temp)).setText(temp);
            positive();
            assertEquals(home.getString(R.string.msg_error_air_temp_invalid), ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void aRecreatedPageStillLearnsForItsDevice() {
        openRemote(true);
        // After the page is rebuilt, the create button must still reach the learn dialog.
        recreate(AirFragment.class);
        learnAndOpenDialog();
    }
}
