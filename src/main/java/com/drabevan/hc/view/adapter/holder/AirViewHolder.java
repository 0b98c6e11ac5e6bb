/*
 * Builds and fills the list row for an air-conditioning unit. create inflates the row and caches
 * its container and three labels. bind runs each time the row shows an Air: it turns the numeric
 * mode and fan codes into localized labels, writes the temperature, and installs click and
 * long-click handlers that report that Air to the DeviceListener. A null Air makes bind do
 * nothing, so the row keeps whatever an earlier bind left in it.
 */
package com.drabevan.hc.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.entities.Air;
import com.drabevan.hc.view.adapter.DeviceAdapter;

public class AirViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout llConditioning;
    protected TextView tvoModeName, tvTemp, tvFanLevel;

    public AirViewHolder(View itemView) {
        super(itemView);
        llConditioning = itemView.findViewById(R.id.llConditioning);
        tvoModeName = itemView.findViewById(R.id.tvModeNname);
        tvTemp = itemView.findViewById(R.id.tvTemp);
        tvFanLevel = itemView.findViewById(R.id.tvFanLevel);
        // The labels are marked selected once here, which lets a TextView run a marquee when its
        // layout asks for one; bind never changes this state.
        tvoModeName.setSelected(true);
        tvTemp.setSelected(true);
        tvFanLevel.setSelected(true);
    }

    public static AirViewHolder create(Context context, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_conditioning, parent, false);
        return new AirViewHolder(view);
    }

    public static void bind(final Context mContext, final AirViewHolder holder, final Air air, final DeviceAdapter.DeviceListener listener) {
        if (air != null) {
            int mode = air.getMode();
            int fanNo =air.getFan();
            String modeName;
            // NONE and any code not listed share the txt_air_none label, so an unknown mode looks
            // the same as no mode.
            switch (mode) {
                case DeviceConfig.DH.NONE:
                    modeName = mContext.getString(R.string.txt_air_none);
                    break;
                case DeviceConfig.DH.Auto:
                    modeName = mContext.getString(R.string.txt_air_auto);
                    break;
                case DeviceConfig.DH.Cool:
                    modeName = mContext.getString(R.string.txt_air_cool);
                    break;
                case DeviceConfig.DH.Dry:
                    modeName = mContext.getString(R.string.txt_air_dry);
                    break;
                case DeviceConfig.DH.Fan:
                    modeName = mContext.getString(R.string.txt_air_fan);
                    break;
                case DeviceConfig.DH.Heat:
                    modeName = mContext.getString(R.string.txt_air_heat);
                    break;
                default:
                    modeName = mContext.getString(R.string.txt_air_none);
                    break;
            }
            String fan;
            // Fan codes 1 to 3 get their own labels; 0 and any other value, such as 4 or -1, show
            // the auto label.
            switch (fanNo) {
                case 0:
                    fan = mContext.getString(R.string.txt_fan_auto);
                    break;
                case 1:
                    fan = mContext.getString(R.string.txt_fan_1);
                    break;
                case 2:
                    fan = mContext.getString(R.string.txt_fan_2);
                    break;
                case 3:
                    fan = mContext.getString(R.string.txt_fan_3);
                    break;
                default:
                    fan = mContext.getString(R.string.txt_fan_auto);
                    break;
            }

            holder.tvFanLevel.setText(fan);
            holder.tvoModeName.setText(modeName);
            // Concatenating with an empty string makes a String, so the text overload of setText
            // is used rather than the one that takes a resource id.
            holder.tvTemp.setText(air.getTemp() + "");
            // Handlers are replaced on every bind and capture this Air, so a reused row reports
            // the device it now shows, not an earlier one.
            holder.llConditioning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAirCmdClicked(air);
                    }
                }
            });
            holder.llConditioning.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onAirCmdLongClicked(air);
                    }
                    // Returning true consumes the long press, so the click handler does not also
                    // fire for the same press.
                    return true;
                }
            });
        }
    }
}
