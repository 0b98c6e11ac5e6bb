/*
 * Feeds a cover-flow widget one page per drawable id in the given array. getCount is the array
 * length, getItem returns the id at a position, and getCoverFlowItem builds the page that shows
 * that image.
 */
package com.drabevan.hc.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.custom.FancyCoverFlow;
import com.drabevan.hc.custom.FancyCoverFlowAdapter;

public class SettingAdapter extends FancyCoverFlowAdapter {
    private Context mContext;
    private int[] imageBG;
    public SettingAdapter(Context con, int[] bg) {
        mContext = con;
        imageBG = bg;
    }
    @Override
    public int getCount() {
        return imageBG.length;
    }

    @Override
    public Integer getItem(int position) {
        return imageBG[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new item_image_hc view on every call and sizes it 320 by 400 through
     * FancyCoverFlow.LayoutParams. It clears the name text and shows the drawable at index i; an
     * index outside the array throws.
     */
    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        LayoutInflater inflaterMain = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflaterMain.inflate(R.layout.item_image_hc, viewGroup,
                false);
        RelativeLayout rlMain = (RelativeLayout) rootView.findViewById(R.id.rlMain);
        rlMain.setLayoutParams(new FancyCoverFlow.LayoutParams(320, 400));
        TextView txtName = (TextView) rootView.findViewById(R.id.txtHCName);
        ImageView ivImage = (ImageView) rootView.findViewById(R.id.ivImageHC);
        txtName.setText("");
        ivImage.setImageResource(imageBG[i]);
        return rootView;
    }
}
