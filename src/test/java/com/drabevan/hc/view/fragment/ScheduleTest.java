package com.drabevan.hc.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabevan.hc.HubTestBase;
import com.drabevan.hc.R;
import com.drabevan.hc.view.activities.HomeActivity;
import com.rey.material.app.TimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.hub.Home;

/**
 * A light's schedules, opened by a long press on its tile: create one, see it listed, disable and
 * delete it, each reaching the hub stand-in.
 */
public class ScheduleTest extends HubTestBase {

    /**
     * Pre-order and depth-first, so the list follows the order the buttons sit in the layout; the
     * caller picks days by that index.
     */
    static void boxes(View v, List<CompoundButton> out) {
        if (v instanceof CompoundButton) {
            out.add((CompoundButton) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            boxes(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static int icon(View row, int id) {
        Drawable shown = ((ImageView) row.findViewById(id)).getDrawable();
        // Robolectric records which resource a drawable was created from, so on and off icons are
        // told apart by id; an empty ImageView gives 0.
        return shown == null ? 0 : shadowOf(shown).getCreatedFromResId();
    }

    private static void setTime(HomeActivity home, int hour, int min) {
        // The editor's time (the list rows hold views with the same id).
        ((View) home.findViewById(R.id.tv_schedule_mode).getParent()).findViewById(R.id.time).performClick();
        idle(300);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's hour and minute are set directly; the positive button then hands them to
        // the editor.
        time.hour(hour).minute(min);
        time.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        idle(300);
    }

    @Test
    public void aLightScheduleAt0730OnTwoDaysIsListedThenDisabledAndDeletedAtTheHub() {
        HomeActivity home = loginHome();
        ((View) RoomDeviceTest.text(home.getWindow().getDecorView(), "Ceiling light").getParent()).performLongClick();
        idle(300);
        setTime(home, 7, 30);
        home.findViewById(R.id.repeat).performClick();
        idle(300);
        Dialog days = ShadowDialog.getLatestDialog();
        List<CompoundButton> dayBoxes = new ArrayList<>();
        boxes(days.getWindow().getDecorView(), dayBoxes);
        // Indexes follow boxes' tree order, in which the day dialog starts at Monday.
        dayBoxes.get(0).performClick(); // Monday
        dayBoxes.get(2).performClick(); // Wednesday
        days.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        idle(300);
        ((CheckBox) home.findViewById(R.id.cb_schedule_on)).setChecked(true);
        home.findViewById(R.id.btnSave).performClick();

        RecyclerView list = home.findViewById(R.id.schedule_list);
        waitFor(() -> list.getChildCount() == 1, 10000);
        Home.Rule rule = hub.getRules().get(0);
        // Monday is bit 1 and Wednesday bit 3, so the mask is 2 + 8 = 0b1010.
        assertArrayEquals(new int[]{7, 30, 0b1010}, new int[]{rule.times.get(0)[2], rule.times.get(0)[3], rule.times.get(0)[4]});
        // A single output: device 1 set to 2, the light's on value.
        assertArrayEquals(new int[]{1, 2}, rule.outputs.get(0));
        View row = list.getChildAt(0);
        assertEquals("07:30 AM", ((TextView) row.findViewById(R.id.time)).getText().toString());
        int[] dayIds = {R.id.imgT2, R.id.imgT3, R.id.imgT4, R.id.imgT5, R.id.imgT6, R.id.imgT7, R.id.imgCN};
        // One icon per entry of dayIds; with Monday and Wednesday picked, only the first and third
        // are the on variants.
        int[] shown = new int[7];
        for (int i = 0; i < 7; i++) {
            shown[i] = icon(row, dayIds[i]);
        }
        assertArrayEquals(new int[]{R.drawable.ic_schedule_t2_on_en, R.drawable.ic_schedule_t3_off_en,
                R.drawable.ic_schedule_t4_on_en, R.drawable.ic_schedule_t5_off_en, R.drawable.ic_schedule_t6_off_en,
                R.drawable.ic_schedule_t7_off_en, R.drawable.ic_schedule_cn_off_en}, shown);

        row.findViewById(R.id.cbEnable).performClick();
        waitFor(() -> hub.getRules().get(0).enable == 0, 10000);
        // The row is fetched again after the wait, since the list may have rebound its views when
        // the change came back.
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.cbEnable)).isChecked());

        list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        idle(300);
        // Deletion goes through a confirmation dialog, and its positive button removes both the
        // rule at the hub and the row.
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        waitFor(() -> hub.getRules().isEmpty() && list.getChildCount() == 0, 10000);
    }

    @Test
    public void anRgbScheduleTakesThePickedColourAndAnEditReplacesItsRule() {
        HomeActivity home = loginHome();
        View lamp = RoomDeviceTest.text(home.getWindow().getDecorView(), "RGB lamp");
        ((ViewGroup) lamp.getParent()).findViewById(R.id.imgIcon).performLongClick();
        idle(300);
        home.findViewById(R.id.tv_schedule_color).performClick();
        idle(300);
        // The picker: preview, alpha, red, green and blue bars, then its OK button.
        ViewGroup picker = (ViewGroup) home.getFragmentManager().findFragmentByTag("d").getView();
        ((SeekBar) picker.getChildAt(1)).setProgress(255);
        ((SeekBar) picker.getChildAt(2)).setProgress(255);
        picker.getChildAt(5).performClick();
        idle(300);
        setTime(home, 7, 30);
        home.findViewById(R.id.btnSave).performClick();
        RecyclerView list = home.findViewById(R.id.schedule_list);
        waitFor(() -> list.getChildCount() == 1, 10000);
        // The output is device 6 with the packed colour as its value.
        assertArrayEquals(new int[]{6, Color.RED}, hub.getRules().get(0).outputs.get(0));

        // The edit button reopens the editor on this rule, and only the time is changed.
        list.getChildAt(0).findViewById(R.id.imgEdit).performClick();
        setTime(home, 8, 15);
        home.findViewById(R.id.btnSave).performClick();
        waitFor(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0).findViewById(R.id.time))
                .getText().toString().equals("08:15 AM"), 10000);
        // Still one rule, with the new time and the colour it had, so the edit replaced the rule
        // rather than adding a second.
        assertEquals(1, hub.getRules().size());
        Home.Rule rule = hub.getRules().get(0);
        assertArrayEquals(new int[]{8, 15}, new int[]{rule.times.get(0)[2], rule.times.get(0)[3]});
        assertArrayEquals(new int[]{6, Color.RED}, rule.outputs.get(0));
    }
}
