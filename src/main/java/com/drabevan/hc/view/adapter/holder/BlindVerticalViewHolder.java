/*
 * Shows a vertical blind as a list row, built like the horizontal blind row on the same layout but
 * with down and up in place of left and right. The down arrow reads and writes the device's left
 * status flag, and the up arrow its right flag. bind maps state 1 to 8 onto eight images, picks
 * arrow or pause icons from the flags and wires taps to the DeviceListener. In the room tab, arrow
 * taps toggle the flags and icons before reporting; elsewhere they only report, and a tick box is
 * shown.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.util.Utils;
import com.drabevan.hc.view.adapter.DeviceAdapter;

public class BlindVerticalViewHolder extends RecyclerView.ViewHolder {
    /**
     * Fixed at construction; it hides the tick box and makes arrow taps toggle the flags locally.
     */
    public boolean isRoomTab;
    public LinearLayout llParent;
    public ImageView imgView, imgDown, imgUp;
    public TextView name;
    public CheckBox cbActive;

    public BlindVerticalViewHolder(View itemView, boolean isRoomTab) {
        super(itemView);
        this.isRoomTab = isRoomTab;
        llParent = itemView.findViewById(R.id.llParent);
        imgView = itemView.findViewById(R.id.imageView);
        // imgDown and imgUp reuse the layout's imgLeft and imgRight views; their icons are swapped
        // for vertical ones here.
        imgDown = itemView.findViewById(R.id.imgLeft);
        imgUp = itemView.findViewById(R.id.imgRight);
        imgDown.setImageResource(R.drawable.ic_blind_vertical_down);
        imgUp.setImageResource(R.drawable.ic_blind_vertical_up);
        name = itemView.findViewById(R.id.name);
        name.setSelected(true);
        cbActive = itemView.findViewById(R.id.cbActive);
        if (isRoomTab) {
            cbActive.setVisibility(View.GONE);
        } else {
            cbActive.setVisibility(View.VISIBLE);
        }
    }

    public static BlindVerticalViewHolder create(Context context, ViewGroup parent, boolean isRoomTab) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_blind, parent, false);
        return new BlindVerticalViewHolder(view, isRoomTab);
    }

    public static void bind(Context context, final BlindVerticalViewHolder holder, final DEVICE item, final DeviceAdapter.DeviceListener listener) {
        if (item != null) {

            // Final so the handlers can read it; taps compare against this bind-time value until
            // the row is bound again.
            final int state = item.getSTATE();
            // State n shows image 9 - n, so state 6 shows ic_blind_vertical_3. The ends clear the
            // flags opposite to the horizontal row: state 1 clears the right (up) flag, and state
            // 8 or any value outside 1 to 8 clears the left (down) flag.
            switch (state) {
                case 1:
                    holder.imgView.setImageResource(R.drawable.ic_blind_vertical_8);
                    item.setRightStatus(0);
                    break;
                case 2:
                    holder.imgView.setImageResource(R.drawable.ic_blind_vertical_7);
                    break;
                case 3:
                    holder.imgView.setImageResource(R.drawable.ic_blind_vertical_6);
                    break;
                case 4:
                    holder.imgView.setImageResource(R.drawable.ic_blind_vertical_5);
                    break;
                case 5:
                    holder.imgView.setImageResource(R.drawable.ic_blind_vertical_4);
                    break;
                case 6:
                    holder.imgView.setImageResource(R.drawable.ic_blind_vertical_3);
                    break;
                case 7:
                    holder.imgView.setImageResource(R.drawable.ic_blind_vertical_2);
                    break;
                case 8:
                    holder.imgView.setImageResource(R.drawable.ic_blind_vertical_1);
                    item.setLeftStatus(0);
                    break;
                default:
                    holder.imgView.setImageResource(R.drawable.ic_blind_vertical_1);
                    item.setLeftStatus(0);
                    break;
            }
            // Tints the image by multiplying its pixels with color_light_on on each bind.
            holder.imgView.setColorFilter(context.getResources().getColor(R.color.color_light_on), PorterDuff.Mode.MULTIPLY);
            holder.name.setText(item.getNAME());
            Utils.expandTouchArea(holder.llParent, holder.cbActive, 50);
            // Read after the switch, so state 8 with a left flag of 1 shows the down arrow, not
            // pause.
            int leftStatus = item.getLeftStatus();
            if (leftStatus == 1) {
                holder.imgDown.setImageResource(R.drawable.ic_pause);
            } else {
                holder.imgDown.setImageResource(R.drawable.ic_blind_vertical_down);
            }

            int rightStatus = item.getRightStatus();
            if (rightStatus == 1) {
                holder.imgUp.setImageResource(R.drawable.ic_pause);
            } else {
                holder.imgUp.setImageResource(R.drawable.ic_blind_vertical_up);
            }

            holder.imgDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In the room tab a down tap toggles locally, but it does nothing at state 8,
                    // the end whose bind clears the down flag.
                    if (holder.isRoomTab) {
                        if (state == 8) {
                            return;
                        }
                        // A flag of 1 becomes 0 with the down arrow; anything else becomes 1 with
                        // pause. The up flag and icon are then cleared.
                        int leftStatus = item.getLeftStatus();
                        if (leftStatus == 1) {
                            holder.imgDown.setImageResource(R.drawable.ic_blind_vertical_down);
                            leftStatus = 0;
                        } else {
                            holder.imgDown.setImageResource(R.drawable.ic_pause);
                            leftStatus = 1;
                        }
                        item.setLeftStatus(leftStatus);
                        item.setRightStatus(0);
                        holder.imgUp.setImageResource(R.drawable.ic_blind_vertical_up);
                        if (listener != null) {
                            // Reported after the flags are stored, so the listener sees the new
                            // down status.
                            listener.onDownClicked(item);
                        }
                    } else {
                        // Outside the room tab the tap is only forwarded, with no icon or flag
                        // change.
                        if (listener != null) {
                            listener.onDownClicked(item);
                        }
                    }
                }
            });

            holder.imgUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.isRoomTab) {
                        // An up tap is ignored at state 1, the end whose bind clears the up flag.
                        if (state == 1) {
                            return;
                        }

                        // Same toggle as the down arrow with the sides swapped; the down flag and
                        // icon are reset.
                        int rightStatus = item.getRightStatus();
                        if (rightStatus == 1) {
                            holder.imgUp.setImageResource(R.drawable.ic_blind_vertical_up);
                            rightStatus = 0;
                        } else {
                            holder.imgUp.setImageResource(R.drawable.ic_pause);
                            rightStatus = 1;
                        }
                        item.setRightStatus(rightStatus);
                        item.setLeftStatus(0);
                        holder.imgDown.setImageResource(R.drawable.ic_blind_vertical_down);
                        if (listener != null) {
                            listener.onUpClicked(item);
                        }
                    } else {
                        if (listener != null) {
                            listener.onUpClicked(item);
                        }
                    }
                }
            });

            holder.imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onBlindVeLongClicked(item);
                    }
                    // False leaves the long press unconsumed.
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
                    // The tick is written to the DEVICE first, so a later bind restores it.
                    item.setSelected(buttonView.isChecked());
                    if (listener != null)
                        listener.onTickChanged(item, isChecked);
                }
            });
        }
    }

}
