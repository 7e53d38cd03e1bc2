/*
 * Feeds an ExpandableListView from three parallel lists: entry i of accountNames and accountTypes
 * is account i, and groupNames.get(i) holds that account's contact groups. Group rows use the
 * platform two-line item layout and child rows the one-line layout with an added left indent. The
 * lists are kept by reference, not copied, so changes to them show once the list is refreshed.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 匯出帳號列表: the phone's accounts (name and type) as groups, and each account's contact groups
 * as children, for choosing where a card is saved as a contact.
 */
public class InfoDetailsAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater mInflater;
    private final ArrayList<String> mAccountNames;
    private final ArrayList<String> mAccountTypes;
    private final ArrayList<ArrayList<String>> mGroupNames;
    /**
     * Left padding of child rows in pixels, 48 times the density: 2.0 gives 96, and the cast
     * truncates, so 1.33 gives 63.
     */
    private final int mChildIndent;

    public InfoDetailsAdapter(Context context, ArrayList<String> accountNames, ArrayList<String> accountTypes,
                              ArrayList<ArrayList<String>> groupNames, float density) {
        mInflater = LayoutInflater.from(context);
        mAccountNames = accountNames;
        mAccountTypes = accountTypes;
        mGroupNames = groupNames;
        // children are indented 48dp past the group rows
        mChildIndent = (int) (48 * density);
    }

    @Override
    public int getGroupCount() {
        // The account count comes from the names list; accountTypes and groupNames need at least
        // as many entries, or binding throws IndexOutOfBoundsException.
        return mAccountNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupNames.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mAccountNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupNames.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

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
        View v = convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        ((TextView) v.findViewById(android.R.id.text1)).setText(mAccountNames.get(groupPosition));
        ((TextView) v.findViewById(android.R.id.text2)).setText(mAccountTypes.get(groupPosition));
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        // Set on every bind because recycled rows are reused; only the left padding changes.
        v.setPadding(mChildIndent, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
        ((TextView) v.findViewById(android.R.id.text1)).setText(mGroupNames.get(groupPosition).get(childPosition));
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every contact group row can be chosen.
        return true;
    }
}
