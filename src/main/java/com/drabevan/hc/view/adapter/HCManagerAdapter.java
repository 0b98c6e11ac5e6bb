/*
 * Feeds HCManager entries to the cover flow, building each cover from the house's avatar image and
 * name.
 */
package com.drabevan.hc.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.custom.FancyCoverFlow;
import com.drabevan.hc.custom.FancyCoverFlowAdapter;
import com.drabevan.hc.entities.HCManager;

import java.util.ArrayList;

/**
 * Cover flow of the stored houses: each cover shows the house's picture and name.
 */
public class HCManagerAdapter extends FancyCoverFlowAdapter {
    private Context mContext;
    private ArrayList<HCManager> mList;

    public HCManagerAdapter(Context context, ArrayList<HCManager> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HCManager getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift if the list changes.
        return position;
    }

    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
        View view = reusableView;
        // Inflation and sizing happen only for a fresh view; a reused view keeps its size and only
        // gets new data.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_hc_manager, parent, false);
            // Fixes each cover at 200 by 160 dp in pixels; at density 2.0 that is 400 by 320 px,
            // truncated to int.
            float dp = mContext.getResources().getDisplayMetrics().density;
            view.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (200 * dp), (int) (160 * dp)));
        }
        // Binding runs on every call, since a reused view still shows its previous house.
        HCManager hc = mList.get(position);
        ((ImageView) view.findViewById(R.id.ivAvatar)).setImageResource(hc.getAvatar());
        ((TextView) view.findViewById(R.id.tvName)).setText(hc.getName());
        return view;
    }
}
