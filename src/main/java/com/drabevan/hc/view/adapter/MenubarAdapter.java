/*
 * Backs an expandable list with header strings as groups and, for each header, the room list
 * stored under that string in the map. Counts, children and views all look up the child list by
 * header each time, so a header missing from the map simply has no children. The selected child
 * index is held here and drawn in the on colour.
 */
package com.drabevan.hc.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevan.hc.R;
import com.drabevan.hc.entities.ROOM;

import java.util.HashMap;
import java.util.List;

/**
 * Drawer list: one group per title (the floors, then select house, settings and logout), with the
 * rooms filed under a floor's name as its children. Groups without rooms show no indicator.
 */
public class MenubarAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> mHeaders;
    private HashMap<String, List<ROOM>> mChildren;
    /**
     * -1 matches no child position, so nothing is highlighted until a selection is set.
     */
    private int mChildPositionSelected = -1;

    public MenubarAdapter(Context context, List<String> headers, HashMap<String, List<ROOM>> children) {
        mContext = context;
        mHeaders = headers;
        mChildren = children;
    }

    /**
     * The adapter does not notify itself; the new highlight appears when the list next redraws its
     * children.
     */
    public void setChildPositionSelected(int childPosition) {
        mChildPositionSelected = childPosition;
    }

    @Override
    public int getGroupCount() {
        return mHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ROOM> rooms = mChildren.get(mHeaders.get(groupPosition));
        // A header with no entry in the map counts as zero children.
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mHeaders.get(groupPosition);
    }

    @Override
    public ROOM getChild(int groupPosition, int childPosition) {
        // Assumes the header maps to a room list holding that index.
        return mChildren.get(mHeaders.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when the lists change, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menubar_group, parent, false);
        }
        TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
        ImageView imgIndicator = (ImageView) convertView.findViewById(R.id.img_indicator);
        tvGroup.setText(getGroup(groupPosition));
        if (getChildrenCount(groupPosition) == 0) {
            // INVISIBLE keeps the indicator's space, so the row keeps the same layout as
            // expandable groups.
            imgIndicator.setVisibility(View.INVISIBLE);
        } else {
            imgIndicator.setVisibility(View.VISIBLE);
            imgIndicator.setImageResource(isExpanded ? R.drawable.ic_indicator_up : R.drawable.ic_indicator_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menubar_child, parent, false);
        }
        TextView tvChild = (TextView) convertView.findViewById(R.id.tvChild);
        tvChild.setText(getChild(groupPosition, childPosition).getNAME());
        // Colour is set on every call because a reused child view would keep the last one.
        tvChild.setTextColor(mContext.getResources().getColor(childPosition == mChildPositionSelected
                ? R.color.color_light_on : R.color.color_light_off));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
