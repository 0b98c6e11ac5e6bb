/*
 * Builds a DeviceAdapter whose listener is a proxy that records the name of every listener method
 * called. row() then creates and binds holders directly, as a RecyclerView would, without any
 * layout pass. The tests check the holder class for each device type and view type, what bound
 * rows show for a state, and which listener calls taps produce. One adapter serves each test, so
 * every row() call adds at the next position.
 */
package com.drabevan.hc.view.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.drabevan.hc.R;
import com.drabevan.hc.entities.Air;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.view.adapter.holder.AirViewHolder;
import com.drabevan.hc.view.adapter.holder.AllOnOffViewHolder;
import com.drabevan.hc.view.adapter.holder.BlindHorizontalViewHolder;
import com.drabevan.hc.view.adapter.holder.BlindVerticalViewHolder;
import com.drabevan.hc.view.adapter.holder.DimmerViewHolder;
import com.drabevan.hc.view.adapter.holder.FanViewHolder;
import com.drabevan.hc.view.adapter.holder.OnOffViewHolder;
import com.drabevan.hc.view.adapter.holder.RGBViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** DeviceAdapter's type-to-row mapping and the rows' state rules. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Each listener call records its method name and returns null.
     */
    private final DeviceAdapter adapter = new DeviceAdapter(context, (DeviceAdapter.DeviceListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{DeviceAdapter.DeviceListener.class},
            (proxy, method, args) -> calls.add(method.getName()) ? null : null), true);
    private final RecyclerView parent = new RecyclerView(context);

    {
        // The parent gets a layout manager before any holder is created with it as parent.
        parent.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Each device is named "d" plus its type.
     */
    private static DEVICE device(int type, int state) {
        DEVICE device = new DEVICE();
        device.setTYPE(type);
        device.setSTATE(state);
        device.setNAME("d" + type);
        return device;
    }

    /** Adds the device and returns its row, created and bound as the RecyclerView would. */
    private RecyclerView.ViewHolder row(DEVICE device) {
        adapter.addItem(device);
        // The new device is last, so its position is the item count minus one.
        int position = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void eachDeviceTypeGetsItsRow() {
        // Eleven device types are checked, then two Air items, thirteen rows in all. Types 1, 7,
        // 41 and 43 share the on/off row, as do 101 and 110 the RGB row; 999 and Air(999) both
        // give the all on/off row.
        int[] types = {1, 7, 41, 43, 61, 62, 81, 82, 101, 110, 999};
        Class<?>[] expected = {OnOffViewHolder.class, OnOffViewHolder.class, OnOffViewHolder.class,
                OnOffViewHolder.class, DimmerViewHolder.class, FanViewHolder.class, BlindHorizontalViewHolder.class,
                BlindVerticalViewHolder.class, RGBViewHolder.class, RGBViewHolder.class, AllOnOffViewHolder.class,
                AllOnOffViewHolder.class, AirViewHolder.class};
        List<Class<?>> rows = new ArrayList<>();
        for (int type : types) {
            rows.add(row(device(type, 1)).getClass());
        }
        // The Air items' holders are only created, not bound.
        adapter.addItem(new Air(999));
        adapter.addItem(new Air(5, 1, 20, 1, 0));
        for (int i = types.length; i < adapter.getItemCount(); i++) {
            rows.add(adapter.onCreateViewHolder(parent, adapter.getItemViewType(i)).getClass());
        }
        assertArrayEquals(expected, rows.toArray());
        // RoomDeviceFragment gives view types 2, 3 and 6 the full width: dimmer, fan and RGB rows.
        assertArrayEquals(new int[]{2, 3, 6}, new int[]{adapter.getItemViewType(4), adapter.getItemViewType(5),
                adapter.getItemViewType(8)});
    }

    @Test
    public void rowsShowTheDeviceState() {
        int on = context.getResources().getColor(R.color.color_light_on);
        int off = context.getResources().getColor(R.color.color_light_off);
        // A plain on/off device with state 2 shows the "on" colour and state 1 the "off" colour. A
        // type 41 device with state 0 also shows "off".
        assertEquals(on, ((OnOffViewHolder) row(device(1, 2))).name.getCurrentTextColor());
        assertEquals(off, ((OnOffViewHolder) row(device(1, 1))).name.getCurrentTextColor());
        assertEquals(off, ((OnOffViewHolder) row(device(41, 0))).name.getCurrentTextColor());
        // A dimmer with state 3 shows seek progress 2, and an RGB row set to Color.GREEN shows
        // 120.
        assertEquals(2, ((DimmerViewHolder) row(device(61, 3))).seekbar.getProgress());
        assertEquals(120, ((RGBViewHolder) row(device(101, Color.GREEN))).seekbar.getProgress());

        // A horizontal blind at position 1 ignores the left arrow; the right arrow runs and shows pause.
        BlindHorizontalViewHolder blind = (BlindHorizontalViewHolder) row(device(81, 1));
        blind.imgLeft.performClick();
        blind.imgRight.performClick();
        // Only oRightClicked is recorded, so the left tap made no listener call.
        assertEquals(List.of("oRightClicked"), calls);
        assertEquals(R.drawable.ic_pause, shadowOf(blind.imgRight.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecycledDimmerOrFanRowLeavesThePreviousDeviceAlone() {
        // The type 61 dimmer row and then the type 62 fan row are each rebound to a second device
        // with state 3, as a recycled holder would be.
        for (int type : new int[]{61, 62}) {
            DEVICE first = device(type, 1);
            RecyclerView.ViewHolder holder = row(first);
            adapter.addItem(device(type, 3));
            adapter.onBindViewHolder(holder, adapter.getItemCount() - 1);
            // The first device must keep state 1, and no listener calls may happen, so rebinding
            // must not write to or report on the device bound before.
            assertEquals(1, first.getSTATE());
        }
        assertEquals(List.of(), calls);
    }
}
