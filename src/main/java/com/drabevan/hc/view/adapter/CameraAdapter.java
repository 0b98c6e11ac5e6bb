/*
 * Binds a caller-owned list of CAMERA entries to name tiles in a RecyclerView and forwards taps
 * and long presses to one listener. Each callback carries the tile's CAMERA as an Object. The list
 * reference is kept as given, so the caller changes it and notifies the adapter itself.
 */
package com.drabevan.hc.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.entities.CAMERA;

import java.util.ArrayList;

/**
 * Camera tiles of a room over the caller's list: a tap plays the camera, a long press offers edit
 * and delete (both decided by the listener).
 */
public class CameraAdapter extends RecyclerView.Adapter<CameraAdapter.CameraViewHolder> {

    /**
     * Both callbacks receive the tile's CAMERA, typed as Object.
     */
    public interface CameraItemListener {
        void onItemClicked(Object object);

        void onItemLongClicked(Object object);
    }

    private Context mContext;
    private ArrayList<CAMERA> mList;
    private CameraItemListener mListener;

    public CameraAdapter(Context context, ArrayList<CAMERA> list, CameraItemListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CameraViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent, false));
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, int position) {
        // Listeners are replaced on each bind because holders are recycled; the final camera ties
        // them to this row's entry.
        final CAMERA camera = mList.get(position);
        holder.tvName.setText(camera.getNAME());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClicked(camera);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onItemLongClicked(camera);
                }
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    static class CameraViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        CameraViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            // A TextView only marquee-scrolls while selected, so long names can scroll if the
            // layout asks for it.
            tvName.setSelected(true);
        }
    }
}
