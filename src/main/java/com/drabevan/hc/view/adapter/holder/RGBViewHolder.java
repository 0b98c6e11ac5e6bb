/*
 * Builds and binds the RGB lamp row. The constructor sets the hue bar's range and uses isRoomTab
 * to pick between hue bar and tick box. bind tints the icon with STATE, positions the bar at
 * STATE's hue, and wires the bar, icon and tick to the listener. Dragging previews a hue on the
 * icon only; STATE changes when the drag ends.
 */
package com.drabevan.hc.view.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.adapter.DeviceAdapter;

/**
 * Row for an RGB lamp. STATE holds the colour; the icon is tinted with it. In the room tab a hue
 * bar sets the colour and reports it through onRGBSelected; elsewhere the bar is hidden and a tap
 * on the icon asks the listener for a colour (SceneCreaterFragment opens the picker).
 */
public class RGBViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout rlParent;
    public ImageView imgIcon;
    public TextView name;
    public SeekBar seekbar;
    public CheckBox cbActive;

    public RGBViewHolder(View itemView, boolean isRoomTab) {
        super(itemView);
        rlParent = itemView.findViewById(R.id.rlParent);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        name = itemView.findViewById(R.id.tvName);
        name.setSelected(true);
        seekbar = itemView.findViewById(R.id.seekbarColor);
        // 360 so each step is one degree of hue, matching the HSV hue range that Color uses.
        seekbar.setMax(360);
        seekbar.setVisibility(isRoomTab ? View.VISIBLE : View.GONE);
        cbActive = itemView.findViewById(R.id.cbActive);
        cbActive.setVisibility(isRoomTab ? View.GONE : View.VISIBLE);
    }

    public static RGBViewHolder create(Context context, ViewGroup parent, boolean isRoomTab) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_rgb, parent, false);
        return new RGBViewHolder(view, isRoomTab);
    }

    public static void bind(final RGBViewHolder holder, final DEVICE device, final DeviceAdapter.DeviceListener listener) {
        if (device != null) {
            holder.name.setText(device.getNAME());
            holder.imgIcon.setImageResource(R.drawable.ic_rgb);
            // OR-ing in 0xFF000000 forces full alpha, so a STATE such as 0x00FF00 still tints as
            // opaque green 0xFF00FF00.
            holder.imgIcon.setColorFilter(device.getSTATE() | 0xFF000000, PorterDuff.Mode.MULTIPLY);
            Utils.expandTouchArea(holder.rlParent, holder.cbActive, 50);

            float[] hsv = new float[3];
            // Example: STATE 0x00FF00 gives hue 120, so the bar sits at 120; any fraction of a
            // degree is dropped by the int cast.
            Color.colorToHSV(device.getSTATE(), hsv);
            // Cleared first, because setProgress would otherwise fire the previous bind's listener
            // and replace the exact STATE tint with a full-saturation hue.
            holder.seekbar.setOnSeekBarChangeListener(null);
            holder.seekbar.setProgress((int) hsv[0]);
            holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Preview only: saturation and value are fixed at 1, so progress 240 gives
                    // blue 0xFF0000FF. STATE is untouched until the drag ends.
                    holder.imgIcon.setColorFilter(Color.HSVToColor(new float[]{progress, 1f, 1f}), PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // The colour is sent once, when the finger leaves the bar.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // STATE is written before the callback so the listener reads the chosen
                    // colour; a bar colour is always fully saturated and bright.
                    device.setSTATE(Color.HSVToColor(new float[]{seekBar.getProgress(), 1f, 1f}));
                    if (listener != null) {
                        listener.onRGBSelected(device);
                    }
                }
            });

            holder.imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap passes the device with its STATE unchanged; choosing a colour is
                    // left to the listener.
                    if (listener != null) {
                        listener.onRGBSelected(device);
                    }
                }
            });
            holder.imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onRGBLongClicked(device);
                    }
                    // true consumes the long press, so the icon's tap handler does not also run.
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
                    // The tick is stored on the device before the callback, so a later rebind
                    // restores it.
                    device.setSelected(isChecked);
                    if (listener != null)
                        listener.onTickChanged(device, isChecked);
                }
            });
        }
    }
}
