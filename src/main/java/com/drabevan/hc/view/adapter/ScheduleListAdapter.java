/*
 * Shows each schedule rule of a list as a RecyclerView row with four parts: a device icon or level
 * bar, an enable checkbox, seven day icons and the trigger time. onBindViewHolder reads these
 * fields of the rule at the given position: device type, state value, ENABLE, REPEAT, HOUR and
 * MIN. It writes them into views that the holder looked up once when it was created. Edit, delete
 * and checkbox taps are not handled here. They are passed, with the bound rule, to the
 * ScheduleListener given to the constructor. The list is held by reference, so changes the caller
 * makes to it show once the caller notifies the adapter.
 */
package com.drabevan.hc.view.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.common.Constant;
import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.common.Logger;
import com.drabevan.hc.entities.RULE_TIME_INPUT;
import com.drabevan.hc.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ScheduleListViewHolder>{

    /**
     * Replaced by the constructor argument, so this empty list is never read once the only
     * constructor has run.
     */
    private List<RULE_TIME_INPUT> timeInputList = new ArrayList<>();
    /**
     * Used only to read colors: the holder's starting tint and the on/off tints set in
     * onBindViewHolder.
     */
    private Context mContext;
    /**
     * Receives the bound rule on edit, delete and enable taps.
     */
    private ScheduleListener listener;
    private int mDevicetype;

    /**
     * Keeps the caller's list object itself rather than a copy, so getItemCount and binding follow
     * later changes to it.
     */
    public ScheduleListAdapter(Context context, List<RULE_TIME_INPUT> timeInputList, ScheduleListener listener) {
        mContext = context;
        this.timeInputList = timeInputList;
        this.listener = listener;
    }

    @Override
    public ScheduleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView adds the row itself. The
            // holder looks up the child views once, here.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_list, parent, false);
            return new ScheduleListViewHolder(itemView);
        }
    @Override
    public void onBindViewHolder(ScheduleListViewHolder holder, int position) {
        // A null entry skips the whole bind, so its row keeps whatever the recycled holder showed
        // last.
        final RULE_TIME_INPUT timeInput = timeInputList.get(position);
        if (timeInput != null) {
              //Mode Edit and delete
            holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // timeInput is the final local of this bind. A recycled holder therefore reports
                // the rule bound last, not the one it first showed.
                listener.onEditClicked(timeInput);
                }
            });
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDeleteClicked(timeInput);
                }
            });

            /**
             * Set cho icon cho từng loại thiết bị khác nhau
             */
            int type = timeInput.getDEVICE_TYPE();
            // For dimmer and ICON_QUAT rows this is the bar level. For the other 1–80 rows it
            // picks the tint, and for 81–100 rows it picks the blind frame.
            int m_statevalue = timeInput.getVALUE();
            // Reset visibility for recycled holders; dimmer rows switch to the progress bar below
            holder.imgDevice.setVisibility(View.VISIBLE);
            holder.progressDevice.setVisibility(View.GONE);
            // The type range picks the row style: 1–80 gets a single icon or a level bar, 81–100 a
            // blind frame, and 101–110 the RGB icon. Any other type gets only the visibility reset
            // above.
            if (type >= 1
                    && type <= 80) {
                if (type == DeviceConfig.ICON_DIMMER) {
                    holder.imgDevice.setVisibility(View.GONE);
                    holder.progressDevice.setVisibility(View.VISIBLE);
                    // ProgressBar keeps progress within 0..max, so a value of 10 shows as a full
                    // bar of 8.
                    holder.progressDevice.setMax(8);
                    holder.progressDevice.setProgress(m_statevalue);
                 } else if (type == DeviceConfig.ICON_QUAT) {
                    holder.imgDevice.setVisibility(View.GONE);
                    holder.progressDevice.setVisibility(View.VISIBLE);
                    holder.progressDevice.setMax(5);
                    holder.progressDevice.setProgress(m_statevalue);
                } else {
                    // ICON_SOCKET and any unlisted type in 1–80 share the ic_onoff_1 image.
                    switch (type) {
                        case DeviceConfig.ICON_ONOFF_1:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_1);
                            break;
                        case DeviceConfig.ICON_ONOFF_2:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_2);
                            break;
                        case DeviceConfig.ICON_ONOFF_3:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_3);
                            break;
                        case DeviceConfig.ICON_ONOFF_4:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_4);
                            break;
                        case DeviceConfig.ICON_ONOFF_5:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_5);
                            break;
                        case DeviceConfig.ICON_ONOFF_6:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_6);
                            break;
                        case DeviceConfig.ICON_ONOFF_7:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_7);
                            break;
                        case DeviceConfig.ICON_SOCKET:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_1);
                            break;
                        case DeviceConfig.ICON_DIEUHOA:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_air);
                            break;
                        case DeviceConfig.ICON_NONGLANH:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_heater);
                            break;
                        default:
                            holder.imgDevice.setImageResource(R.drawable.ic_onoff_1);
                            break;
                    }
                    // The tint is multiplied onto the image. A value of 2 gives the on color; 1
                    // and any other value give the off color. Each row of this kind therefore gets
                    // a fresh tint on every bind.
                    switch (m_statevalue) {
                        case 1:
                            holder.imgDevice.setColorFilter(mContext.getResources().getColor(R.color.color_light_off), PorterDuff.Mode.MULTIPLY);
                            break;
                        case 2:
                            holder.imgDevice.setColorFilter(mContext.getResources().getColor(R.color.color_light_on), PorterDuff.Mode.MULTIPLY);
                            break;
                        default:
                            holder.imgDevice.setColorFilter(mContext.getResources().getColor(R.color.color_light_off), PorterDuff.Mode.MULTIPLY);
                            break;
                    }
                }
            } else if (type >= 81
                    && type <= 100){
                // Frames run backwards: value n picks frame 9 − n, so 1 shows frame 8 and 3 shows
                // frame 6. Both 8 and any value outside 1–8 show frame 1. Only ICON_REMNGANG and
                // ICON_REMDUNG set an image here.
                switch (m_statevalue) {
                    case 1:
                        if (type == DeviceConfig.ICON_REMNGANG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_horizontal_8);
                        } else if (type == DeviceConfig.ICON_REMDUNG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_vertical_8);
                        }
                        break;
                    case 2:
                        if (type == DeviceConfig.ICON_REMNGANG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_horizontal_7);
                        } else if (type == DeviceConfig.ICON_REMDUNG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_vertical_7);
                        }
                        break;
                    case 3:
                        if (type == DeviceConfig.ICON_REMNGANG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_horizontal_6);
                        } else if (type == DeviceConfig.ICON_REMDUNG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_vertical_6);
                        }
                        break;
                    case 4:
                        if (type == DeviceConfig.ICON_REMNGANG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_horizontal_5);
                        } else if (type == DeviceConfig.ICON_REMDUNG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_vertical_5);
                        }
                        break;
                    case 5:
                        if (type == DeviceConfig.ICON_REMNGANG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_horizontal_4);
                        } else if (type == DeviceConfig.ICON_REMDUNG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_vertical_4);
                        }
                        break;
                    case 6:
                        if (type == DeviceConfig.ICON_REMNGANG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_horizontal_3);
                        } else if (type == DeviceConfig.ICON_REMDUNG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_vertical_3);
                        }
                        break;
                    case 7:
                        if (type == DeviceConfig.ICON_REMNGANG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_horizontal_2);
                        } else if (type == DeviceConfig.ICON_REMDUNG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_vertical_2);
                        }
                        break;
                    case 8:
                        if (type == DeviceConfig.ICON_REMNGANG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_horizontal_1);
                        } else if (type == DeviceConfig.ICON_REMDUNG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_vertical_1);
                        }
                        break;
                    default:
                        if (type == DeviceConfig.ICON_REMNGANG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_horizontal_1);
                        } else if (type == DeviceConfig.ICON_REMDUNG) {
                            holder.imgDevice.setImageResource(R.drawable.ic_blind_vertical_1);
                        }
                        break;
                }
                } else if (type >= 101
                    && type <= 110){
                // A single image serves the whole 101–110 range, and the state value is not shown
                // for it.
                holder.imgDevice.setImageResource(R.drawable.ic_rgb);
            }

            //Get the enable value to set for checkbox
           final int enable = timeInput.getENABLE();
            // The selected flag is rewritten from ENABLE on every bind. Only ENABLE == 1 checks
            // the box; 0, 2 or any other value leaves it clear.
            timeInput.setSelected(enable == 1);
            //Display the checkbox
            holder.cbEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A CheckBox flips its own checked state before this click runs. The rule is
                    // not changed here, so the new state lasts only until the next bind unless the
                    // listener updates ENABLE.
                    if (listener != null) {
                        listener.onEnableRule(timeInput);
                    }
                }
            });
            // setChecked does not fire OnClickListener, so setting the state while binding never
            // reports an enable tap.
            holder.cbEnable.setChecked(timeInput.isSelected());

            //Get the Repeat value to display
            int repeat = timeInput.getREPEAT();
            // Masking keeps only the low eight bits. A value such as 0x1C1 is read as 0xC1, and a
            // negative int cannot give a longer binary string.
            int cp_int_repeat = 0xff & repeat;
            try {
                //Convert sang binary
                String bin = Integer.toBinaryString(cp_int_repeat + 0x100);
                Logger.d("", "bin == " + bin);
                // After adding 0x100 the value lies in 0x100..0x1FF, so bin always has exactly
                // nine digits and leading zero days are kept. For example, 0 gives 100000000 and
                // 0xff gives 111111111.
                String digitsArray[] = bin.split("");
                // Only a 9-element split is read: index 0 the 0x100 bit, index 1 bit 7, indices 2–8 bits 6
                // down to 0, shown as T7 through T2 and then CN. With 0x41, T7 and CN are on. Any
                // other length leaves the day icons unchanged.
                if (digitsArray != null && digitsArray.length == 9) {
                    // Each element read is a single 0 or 1 character, and a 1 picks the on
                    // drawable for that day. Utils.isVietnameseLocate chooses between the plain
                    // and _en drawable sets for every day.
                    int digit = Integer.parseInt(digitsArray[2]);
                    if (digit == 1) {
                        holder.imgT7.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t7_on : R.drawable.ic_schedule_t7_on_en);
                    } else {
                        holder.imgT7.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t7_off : R.drawable.ic_schedule_t7_off_en);
                    }
                    digit = Integer.parseInt(digitsArray[3]);
                    if (digit == 1) {
                        holder.imgT6.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t6_on : R.drawable.ic_schedule_t6_on_en);
                    } else {
                        holder.imgT6.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t6_off : R.drawable.ic_schedule_t6_off_en);
                    }
                    digit = Integer.parseInt(digitsArray[4]);
                    if (digit == 1) {
                        holder.imgT5.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t5_on : R.drawable.ic_schedule_t5_on_en);
                    } else {
                        holder.imgT5.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t5_off : R.drawable.ic_schedule_t5_off_en);
                    }
                    digit = Integer.parseInt(digitsArray[5]);
                    if (digit == 1) {
                        holder.imgT4.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t4_on : R.drawable.ic_schedule_t4_on_en);
                    } else {
                        holder.imgT4.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t4_off : R.drawable.ic_schedule_t4_off_en);
                    }
                    digit = Integer.parseInt(digitsArray[6]);
                    if (digit == 1) {
                        holder.imgT3.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t3_on : R.drawable.ic_schedule_t3_on_en);
                    } else {
                        holder.imgT3.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t3_off : R.drawable.ic_schedule_t3_off_en);
                    }
                    digit = Integer.parseInt(digitsArray[7]);
                    if (digit == 1) {
                        holder.imgT2.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t2_on : R.drawable.ic_schedule_t2_on_en);
                    } else {
                        holder.imgT2.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_t2_off : R.drawable.ic_schedule_t2_off_en);
                    }
                    digit = Integer.parseInt(digitsArray[8]);
                    if (digit == 1) {
                        holder.imgCN.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_cn_on : R.drawable.ic_schedule_cn_on_en);
                    } else {
                        holder.imgCN.setImageResource(Utils.isVietnameseLocate() ? R.drawable.ic_schedule_cn_off : R.drawable.ic_schedule_cn_off_en);
                    }
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
            //Get the time value to display
                try {
                    // The 12-hour pattern comes from Constant and depends on the locale. If
                    // formatting throws, tvTime keeps the text this holder showed before.
                    String time12 = Utils.getFormattedTime(Utils.isVietnameseLocate() ? Constant.format12vi : Constant.format12en, timeInput.getHOUR(), timeInput.getMIN());
                    System.out.println(time12);
                    Logger.d("", "time 12 == " + time12);
                    holder.tvTime.setText(time12);
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, null ones included, since onBindViewHolder handles a null entry by
        // skipping the bind.
        return timeInputList.size();
    }


    /**
     * Non-static so that its constructor can reach the adapter's mContext. It starts imgDevice
     * with the on tint, which onBindViewHolder replaces only for 1–80 rows other than dimmer and
     * ICON_QUAT.
     */
    public class ScheduleListViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvTime;
        protected CheckBox cbEnable;
        protected ImageView imgDevice;
        protected ProgressBar progressDevice;
        protected ImageView imgT2, imgT3, imgT4, imgT5, imgT6, imgT7, imgCN;
        protected ImageView imgEdit, imgDelete;

        public ScheduleListViewHolder(View view) {
            super(view);
            this.tvTime = (TextView) view.findViewById(R.id.time);
            this.cbEnable = (CheckBox) view.findViewById(R.id.cbEnable);
            this.imgDevice = (ImageView) view.findViewById(R.id.imgDevice);
            this.progressDevice = (ProgressBar) view.findViewById(R.id.progressDevice);
            this.imgDevice.setColorFilter(mContext.getResources().getColor(R.color.color_light_on),
                    PorterDuff.Mode.MULTIPLY);
            this.imgT2 = (ImageView) view.findViewById(R.id.imgT2);
            this.imgT3 = (ImageView) view.findViewById(R.id.imgT3);
            this.imgT4 = (ImageView) view.findViewById(R.id.imgT4);
            this.imgT5 = (ImageView) view.findViewById(R.id.imgT5);
            this.imgT6 = (ImageView) view.findViewById(R.id.imgT6);
            this.imgT7 = (ImageView) view.findViewById(R.id.imgT7);
            this.imgCN = (ImageView) view.findViewById(R.id.imgCN);
            this.imgEdit = (ImageView) view.findViewById(R.id.imgEdit);
            this.imgDelete = (ImageView) view.findViewById(R.id.imgDelete);

        }
    }

    /**
     * Each callback gets the rule typed as Object, and the adapter always passes the
     * RULE_TIME_INPUT bound to the row.
     */
    public interface ScheduleListener {
        void onDeleteClicked(Object timeInput);
        void onEditClicked(Object timeInput);
        void onEnableRule(Object timeInput);
    }
}
