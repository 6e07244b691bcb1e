/*
 * Shows a list of hashtag strings as rows, each with a checkbox that mirrors the checked state
 * held by the parent ListView, so the selection lives in the list and not in this adapter.
 */
package org.dratalix.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.dratalix.R;

public class HashtagListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final List<String> hashtags;

    public HashtagListAdapter(Context context, List<String> values) {
        super(context, R.layout.home_sta_list_child, values);
        this.context = context;
        this.hashtags = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a fresh row, so the checkbox state is reapplied from the ListView on
        // every call rather than carried over in a recycled view.
        View rowView = inflater.inflate(R.layout.hashtags_list_item, parent, false);

        // Hashtag
        TextView nameTextView = (TextView) rowView.findViewById(R.id.hashtags_list_item_hashtag);
        nameTextView.setText(hashtags.get(position));
        // The box shows the row's checked state as the list keeps it.
        ((CheckBox) rowView.findViewById(R.id.hashtags_list_item_checkbox)).setChecked(((ListView) parent).isItemChecked(position));

        Log.d("BWR_LOG", hashtags.get(position));

        return rowView;
    }
}
