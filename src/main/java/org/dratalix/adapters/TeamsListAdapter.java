/*
 * Lists boats by name in one of two modes chosen at construction. With a non-null selectedTeams
 * list, rows use the notifications layout and a row's checkbox is ticked when the boat's short
 * name is among the channels of the current Parse installation; with null, rows use the filters
 * layout and only the name is set.
 */
package org.dratalix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.parse.ParseInstallation;

import java.util.List;

import org.dratalix.R;
import org.dratalix.data.BWBoatItem;

public class TeamsListAdapter extends ArrayAdapter<BWBoatItem> {

    private final Context context;
    private final List<BWBoatItem> items;
    private final List<String> selectedTeams;

    public TeamsListAdapter(Context context, List<BWBoatItem> values, List<String> selectedTeams) {
        super(context, R.layout.home_sta_list_child, values);
        this.context = context;
        this.items = values;
        this.selectedTeams = selectedTeams;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        BWBoatItem bwBoatItem = this.items.get(position);

        View rowView;

        // Only whether selectedTeams is null matters here; the ticked state comes from the
        // installation, not from this list.
        if(this.selectedTeams != null) {
            rowView = inflater.inflate(R.layout.notifications_list_item,
                    parent, false);

            List<String> parseSelectedTeams = getChannelsList();

            // No channels are stored until the installation subscribes to one
            if(parseSelectedTeams != null && parseSelectedTeams.contains(bwBoatItem.getShortName())) {
                CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.teams_list_item_checkbox);
                checkBox.setChecked(true);
            }
        }
        else {
            rowView = inflater.inflate(R.layout.filters_list_item,
            parent, false);
        }

        // Name
        TextView nameTextView = (TextView) rowView.findViewById(R.id.teams_list_item_text);
        nameTextView.setText(bwBoatItem.getName());

        return rowView;
    }

    /**
     * Read afresh from the current installation for every row, so it reflects the channels stored
     * at the time the row is drawn.
     */
    private List<String> getChannelsList() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        return installation.getList("channels");
    }
}
