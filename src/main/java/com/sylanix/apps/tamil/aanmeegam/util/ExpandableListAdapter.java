/*
 * Backs an expandable list with two levels of strings. Group rows come from the menu title list by
 * position, and child rows come from the map entry whose key is that group position. Both kinds of
 * row go through one helper, which reuses a recycled TextView or inflates a platform layout,
 * optionally sets the typeface and then sets the text. The adapter keeps the list and map
 * references it is given rather than copies.
 */
package com.sylanix.apps.tamil.aanmeegam.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The chapter menu: each group is a section (menu title) and its children are the section's parts,
 * keyed by the group's 0-based index. With applyTTFFont every row is shown in the given typeface.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> menuTitles;
    private HashMap<Integer, List<String>> submenuTitles;
    private Typeface fontFace;
    private boolean applyTTFFont;

    public ExpandableListAdapter(Context context, List<String> menuTitles, HashMap<Integer, List<String>> submenuTitles,
                                 Typeface fontFace, boolean applyTTFFont) {
        this.context = context;
        this.menuTitles = menuTitles;
        this.submenuTitles = submenuTitles;
        this.fontFace = fontFace;
        this.applyTTFFont = applyTTFFont;
    }

    @Override
    public int getGroupCount() {
        return menuTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The map needs a list for every group position from 0 to getGroupCount() - 1, because a
        // missing key gives null and calling size() on it throws NullPointerException.
        return submenuTitles.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menuTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return submenuTitles.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids are positions within a group, so they repeat across groups; with hasStableIds
     * false, the list does not treat them as identities.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getRow(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getRow(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    private View getRow(int layout, String text, View convertView, ViewGroup parent) {
        // The cast relies on the root of each platform layout used here being a TextView, whether
        // the row is freshly inflated or recycled.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        // When applyTTFFont is false, the typeface is left untouched, so a recycled row keeps the
        // one it already had.
        if (applyTTFFont)
            row.setTypeface(fontFace);
        row.setText(text);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
