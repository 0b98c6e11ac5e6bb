/*
 * Builds and binds the tile for on/off devices. The constructor finds the views and uses isRoomTab
 * to hide or show the tick box. bind then sets name, icon and on/off colour from the DEVICE and
 * wires tap, long press and tick to the listener. The tick is stored on the device itself, so it
 * survives recycling.
 */
package com.drabevan.hc.view.adapter.holder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.adapter.DeviceAdapter;

/**
 * Tile for a light or a socket: the icon of its TYPE, its name, and the on colour while STATE is 2
 * (the value RoomDeviceFragment's toggle treats as on).
 */
public class OnOffViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout rlParent;
    public ImageView imgIcon;
    public TextView name;
    public CheckBox cbActive;

    public OnOffViewHolder(View itemView, boolean isRoomTab) {
        super(itemView);
        rlParent = itemView.findViewById(R.id.rlParent);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        name = itemView.findViewById(R.id.tvName);
        // Selected state lets the name marquee-scroll if the layout asks for it.
        name.setSelected(true);
        cbActive = itemView.findViewById(R.id.cbActive);
        // In the room tab the tick box is removed from the layout entirely (GONE).
        cbActive.setVisibility(isRoomTab ? View.GONE : View.VISIBLE);
    }

    public static OnOffViewHolder create(Context context, ViewGroup parent, boolean isRoomTab) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_onoff, parent, false);
        return new OnOffViewHolder(view, isRoomTab);
    }

    /**
     * Picks the drawable from TYPE; for example, ICON_DIEUHOA gives the air icon, and any type not
     * listed falls back to ic_onoff_1.
     */
    private static int getIcon(int type) {
        switch (type) {
            case DeviceConfig.ICON_ONOFF_2:
                return R.drawable.ic_onoff_2;
            case DeviceConfig.ICON_ONOFF_3:
                return R.drawable.ic_onoff_3;
            case DeviceConfig.ICON_ONOFF_4:
                return R.drawable.ic_onoff_4;
            case DeviceConfig.ICON_ONOFF_5:
                return R.drawable.ic_onoff_5;
            case DeviceConfig.ICON_ONOFF_6:
                return R.drawable.ic_onoff_6;
            case DeviceConfig.ICON_ONOFF_7:
                return R.drawable.ic_onoff_7;
            case DeviceConfig.ICON_DIEUHOA:
                return R.drawable.ic_onoff_air;
            case DeviceConfig.ICON_NONGLANH:
                return R.drawable.ic_onoff_heater;
            default:
                return R.drawable.ic_onoff_1;
        }
    }

    public static void bind(Context context, final OnOffViewHolder holder, final DEVICE device, final DeviceAdapter.DeviceListener listener) {
        // A null device leaves the holder showing whatever it was last bound to.
        if (device != null) {
            holder.name.setText(device.getNAME());
            // STATE 2 picks the on colour; 0, 1 or any other value picks the off colour.
            int color = context.getResources().getColor(device.getSTATE() == 2 ? R.color.color_light_on : R.color.color_light_off);
            holder.imgIcon.setImageResource(getIcon(device.getTYPE()));
            // MULTIPLY tints the icon with the same colour as the name, so both switch together.
            holder.imgIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            holder.name.setTextColor(color);
            Utils.expandTouchArea(holder.rlParent, holder.cbActive, 50);

            // Tap and long press cover the whole tile and are reset on each bind, so they report
            // the current device.
            holder.rlParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLightClicked(device);
                    }
                }
            });
            holder.rlParent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onLightLongClicked(device);
                    }
                    // true consumes the long press, so the tap handler does not also run.
                    return true;
                }
            });

            // Restores this device's tick, since holders are reused across devices. The previous
            // device's listener is cleared first, so restoring the tick reports nothing.
            holder.cbActive.setOnCheckedChangeListener(null);
            holder.cbActive.setChecked(device.isSelected());
            holder.cbActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tick is stored on the device before the callback, so the listener sees
                    // the new value and a later rebind restores it.
                    device.setSelected(isChecked);
                    if (listener != null)
                        listener.onTickChanged(device, isChecked);
                }
            });
        }
    }
}
