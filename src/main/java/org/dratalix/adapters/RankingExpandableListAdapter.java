/*
 * Backs an expandable ranking list in which each group is a boat, titled by name and numbered by
 * its position, and its children are text lines for that boat. Groups are found by position in
 * listHeaderMap, whose keys must therefore run from 0 to its size minus one; children are found by
 * using that group's name as a key into listDataChild. Each header also gets a colour resource
 * looked up by the same name in boatsColors.
 */
package org.dratalix.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.dratalix.DrataLixApp;
import org.dratalix.R;

public class RankingExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private Map<Integer, String> listHeaderMap;
    private Map<String, List<String>> listDataChild;
    private final Map<String, Integer> boatsColors;

    public RankingExpandableListAdapter(Context context, Map<Integer, String> listDataHeaderMap,
                                 Map<String, List<String>> listChildData, Map<String, Integer> boatColors) {
        this.context = context;
        this.listHeaderMap = listDataHeaderMap;
        this.listDataChild = listChildData;
        this.boatsColors = boatColors;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // A header name with no entry in listDataChild leaves the second get running on null, so
        // every name in listHeaderMap needs a child list, even an empty one.
        return this.listDataChild.get(this.listHeaderMap.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosition);

        // Recycled views are reused as given; a new one is inflated only when the list offers
        // none, and without a parent, so it takes no layout params from the list.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.ranking_list_child, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.dataText);

        txtListChild.setText(childText);
        return convertView;
    }

    private boolean isETF(String childText) {
        return childText.contains("ETF");
    }

    private boolean isNegativeNumber(String childText) {
        return childText.contains("-");
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.listHeaderMap.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listHeaderMap.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listHeaderMap.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.ranking_list_header, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.rankingBoatNameText);
        lblListHeader.setText(headerTitle);

        TextView lblListHeaderPosition = (TextView) convertView.findViewById(R.id.rankingPositionText);
        // Numbering is one-based: group 0 shows "1." and group 4 shows "5.".
        lblListHeaderPosition.setText((groupPosition+1) + ".");

        ImageView teamColor = (ImageView)convertView.findViewById(R.id.ranking_list_header_team_color);

        // These checks only write to the log and do not change what the following lines do.
        if(teamColor == null) {
            Log.d("TRACKING", "TeamColor null");
        }

        if(this.boatsColors == null) {
            Log.d("TRACKING", "boatsColors null");
        }

        if(DrataLixApp.boatsTriangles == null) {
            Log.d("TRACKING", "boatsColors null");
        }

        // headerTitle must be a key in boatsColors, since the value found is unboxed into a
        // resource id.
        teamColor.setBackgroundResource(this.boatsColors.get(headerTitle));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
