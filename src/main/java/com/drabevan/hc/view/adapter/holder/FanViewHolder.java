/*
 * Shows a fan device as a list row with a seek bar for its speed level. bind loads the bar from
 * the device state, stores each bar change back into the DEVICE as its state, and passes the
 * change to the DeviceListener with the device ID. Long presses on the name or the bar go to the
 * fan long-press call. The room-tab flag only decides, at construction, whether the tick box is
 * shown.
 */
package com.drabevan.hc.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.adapter.DeviceAdapter;

public class FanViewHolder extends RecyclerView.ViewHolder {

    public SeekBar seekbar;
    public CheckBox cbActive;
    public TextView name;
    private RelativeLayout rlParent;

    public FanViewHolder(View itemView, boolean isRoomTab) {
        super(itemView);
        rlParent = itemView.findViewById(R.id.rlParent);
        seekbar = itemView.findViewById(R.id.seekbarFan);
        cbActive = itemView.findViewById(R.id.cbActive);
        if (isRoomTab) {
            cbActive.setVisibility(View.GONE);
        } else {
            cbActive.setVisibility(View.VISIBLE);
        }
        name = itemView.findViewById(R.id.tvName);
        name.setSelected(true);
    }

    public static FanViewHolder create(Context context, ViewGroup parent, boolean isRoomTab) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_fan, parent, false);
        return new FanViewHolder(view, isRoomTab);
    }

    public static void bind(final FanViewHolder holder, final DEVICE item, final DeviceAdapter.DeviceListener listener) {
        if (item != null) {
            holder.name.setText(item.getNAME());
            Utils.expandTouchArea(holder.rlParent, holder.cbActive, 50);

            int state = item.getSTATE();
            // Clearing the handler first keeps setProgress from writing this level into the device
            // the reused row showed before, or reporting it.
            holder.seekbar.setOnSeekBarChangeListener(null);
            // The bar is zero-based while the state starts at 1: state 3 sets progress 2. A state
            // below 1 is clamped by SeekBar to its minimum.
            holder.seekbar.setProgress(state - 1);
            holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every change is stored and reported whether or not the user made it;
                    // progress 0 becomes state 1, and the listener gets the ID with that 1.
                    item.setSTATE(progress + 1);
                    if (listener != null) {
                        listener.onFanSeekbarChanged(item.getID(), progress + 1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // A long press on either the name or the bar triggers the fan long-press call, and
            // returning false does not consume it.
            holder.name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onFanLongClicked(item);
                    }
                    return false;
                }
            });

            holder.seekbar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onFanLongClicked(item);
                    }
                    return false;
                }
            });

            // Restores this device's tick, since holders are reused across devices. The previous
            // device's listener is cleared first, so restoring the tick reports nothing.
            holder.cbActive.setOnCheckedChangeListener(null);
            holder.cbActive.setChecked(item.isSelected());
            holder.cbActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tick is saved on the DEVICE ahead of the listener call, so the box shows
                    // the same state when the row is bound again.
                    item.setSelected(buttonView.isChecked());
                    if (listener != null)
                        listener.onTickChanged(item, isChecked);
                }
            });
        }
    }

}
