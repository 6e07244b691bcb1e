/*
 * Shows a list of string keys as checkbox rows. When a map of news categories is given, each key
 * is shown as its category name in the device language and the row matching the stored
 * news-category selection is ticked; without the map the raw key is shown.
 */
package org.dratalix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.dratalix.R;
import org.dratalix.data.ConfigHelper;
import org.dratalix.models.NewsCategoryName;
import org.dratalix.utils.Utils;

public class WebViewListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final List<String> items;
    private final Map<String, NewsCategoryName> newsCategories;

    public WebViewListAdapter(Context context, List<String> values, Map<String, NewsCategoryName> newsCategories) {
        super(context, R.layout.home_sta_list_child, values);
        this.context = context;
        this.items = values;
        this.newsCategories = newsCategories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.filters_list_item,
                parent, false);

        // Name
        TextView nameTextView = (TextView) rowView.findViewById(R.id.teams_list_item_text);

        // Every key in items must be present in newsCategories, or the name lookup in
        // setTextAccordingToLocale meets null.
        if(newsCategories != null) {
            setTextAccordingToLocale(position, nameTextView);

            // Only the matching row is ticked; other rows keep the layout's default checkbox
            // state, since each row is freshly inflated.
            if(ConfigHelper.getSelectedNewsCategories().equals(this.items.get(position))) {
                CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.teams_list_item_checkbox);
                checkBox.setChecked(true);
            }
        }
        else {
            nameTextView.setText(this.items.get(position));
        }

        return rowView;
    }

    /**
     * Picks the name for Spanish, Catalan or French by language code; any other code, e.g. "de",
     * falls back to the English name.
     */
    private void setTextAccordingToLocale(int position, TextView nameTextView) {
        String language = Utils.getCurrentLanguage();

        if(language.equals("es")) {
            nameTextView.setText(newsCategories.get(this.items.get(position)).getEs());
        }
        else if(language.equals("ca")) {
            nameTextView.setText(newsCategories.get(this.items.get(position)).getCa());
        }
        else if(language.equals("fr")) {
            nameTextView.setText(newsCategories.get(this.items.get(position)).getFr());
        }
        else {
            nameTextView.setText(newsCategories.get(this.items.get(position)).getEn());
        }
    }
}
