/*
 * Inflates the two-button row and, in bind, attaches tap and long-press handlers to both buttons.
 * No item data is bound. Each handler just calls the matching argument-free DeviceListener method
 * when a listener is set.
 */
package com.drabevan.hc.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.view.adapter.DeviceAdapter;

/**
 * The on and off buttons of a room (every device at once) or of an air conditioner (its learned
 * on and off commands). A long press goes to the listener's long-click methods.
 */
public class AllOnOffViewHolder extends RecyclerView.ViewHolder {

    public TextView tvOn, tvOff;

    public AllOnOffViewHolder(View itemView) {
        super(itemView);
        tvOn = itemView.findViewById(R.id.tvOn);
        tvOff = itemView.findViewById(R.id.tvOff);
    }

    /**
     * The row is inflated against parent without attaching it; RecyclerView attaches it.
     */
    public static AllOnOffViewHolder create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_all, parent, false);
        return new AllOnOffViewHolder(view);
    }

    /**
     * Handlers are set again on each bind, replacing those of the previous bind, so a recycled
     * holder calls the current listener.
     */
    public static void bind(final AllOnOffViewHolder holder, final DeviceAdapter.DeviceListener listener) {
        holder.tvOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener turns the buttons into no-ops instead of throwing.
                if (listener != null) {
                    listener.onTurnOnClicked();
                }
            }
        });
        holder.tvOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTurnOffClicked();
                }
            }
        });
        holder.tvOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTurnOnLongClicked();
                }
                // Returning true consumes the long press, so onTurnOnClicked does not also fire.
                return true;
            }
        });
        holder.tvOff.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTurnOffLongClicked();
                }
                // As for the on button, the long press ends here without a tap.
                return true;
            }
        });
    }
}
