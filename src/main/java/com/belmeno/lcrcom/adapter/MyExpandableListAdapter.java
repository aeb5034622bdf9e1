/*
 * Feeds an ExpandableListView with drawer entries: groups are DrawerItem headers, and each
 * header's getItem() string keys its list of child labels in listDataChild. A header whose
 * getSubItemVisibility() is false reports no children and hides its arrow, so it cannot expand;
 * other headers list their children. Row views are inflated once and then reused through
 * convertView.
 */
package com.belmeno.lcrcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.models.DrawerItem;

import java.util.HashMap;
import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Must hold a list for every header with visible sub items; getChild and getChildrenCount
     * dereference the lookup directly, so a missing key throws NullPointerException.
     */
    private HashMap<String, List<String>> listDataChild;
    private List<DrawerItem> listDataHeader;
    private Context context;

    public MyExpandableListAdapter(Context context, List<DrawerItem> listDataHeader,
                                   HashMap<String, List<String>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The lookup goes from the header at groupPosition, to its label list by item string, to
        // the child; headers with the same item string share one list.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition).getItem())
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so no parent applies the layout params declared on the
            // layout's root.
            convertView = infalInflater.inflate(R.layout.custom_list_sub_item, null);
        }

        TextView subItemText = convertView.findViewById(R.id.subItemText);
        subItemText.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Returning 0 for hidden sub items keeps the group from expanding even when a child list
        // exists.
        if (listDataHeader.get(groupPosition).getSubItemVisibility()) {
            return this.listDataChild.get(this.listDataHeader.get(groupPosition).getItem()).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.custom_drawer_item, null);
        }

        ImageView drawerArrowIcon = convertView.findViewById(R.id.drawerArrowIcon);
        TextView drawerTitle = convertView.findViewById(R.id.drawerTitle);
        RelativeLayout drawerItemLayout = convertView.findViewById(R.id.itemLayout);
        drawerTitle.setText(listDataHeader.get(groupPosition).getItem());

        // Arrow visibility follows the same flag as getChildrenCount, so only expandable headers
        // show the arrow.
        if (listDataHeader.get(groupPosition).getSubItemVisibility()) {
            drawerArrowIcon.setVisibility(View.VISIBLE);
        } else {
            drawerArrowIcon.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child click listeners fire.
        return true;
    }

}
