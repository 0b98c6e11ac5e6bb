/*
 * Gives every RecyclerView item an equal inset on all four sides, in pixels computed once from
 * 4dp.
 */
package com.drabevan.hc.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same margin (4dp) around every item of a RecyclerView.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private final int margin;

    public MarginDecoration(Context context) {
        margin = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adjacent items each add their own margin, so the gap between them is twice the margin.
        outRect.set(margin, margin, margin, margin);
    }
}
