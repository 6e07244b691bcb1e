/*
 * Builds one row per boat for the home list, choosing the layout from the race status of the
 * boat's most recent location. A racing boat gets the RAC row with distance to leader, estimated
 * time to finish, ranking position and a ranking-change arrow; RET and STM boats get the STA row
 * with a status label; any other status, or a boat with no locations, gets a plain STA row. Every
 * row then receives the boat name, its image through a Volley ImageLoader with this adapter's own
 * LruBitmapCache, and a team colour looked up by short name in DrataLixApp.boatsTriangles.
 */
package org.dratalix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.dratalix.DrataLixApp;
import org.dratalix.R;
import org.dratalix.data.BWBoatItem;
import org.dratalix.data.BWBoatItemLocation;
import org.dratalix.data.BWBoatPositionStatus;
import org.dratalix.data.BWRaceStatus;
import org.dratalix.network.LruBitmapCache;
import org.dratalix.network.RequestQueueSingleton;
import org.dratalix.utils.Utils;

public class HomeListAdapter extends ArrayAdapter<BWBoatItem> {

    private final Context context;
    private final List<BWBoatItem> boats;
    ImageLoader imageLoader;
    ImageLoader.ImageCache imageCache;

    /**
     * The layout id handed to the superclass does not shape these rows; getView picks its own
     * layout per boat.
     */
    public HomeListAdapter(Context context, List<BWBoatItem> values) {
        super(context, R.layout.home_sta_list_child, values);
        this.context = context;
        this.boats = values;
        imageCache = new LruBitmapCache();
        imageLoader = new ImageLoader(RequestQueueSingleton.newRequestQueue(context),imageCache);
}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        BWBoatItem bwBoatItem = this.boats.get(position);

        View rowView;

        // Copy of the boat item locations; the last one is the most recent
        List<BWBoatItemLocation> boatItemLocations = new ArrayList<BWBoatItemLocation>(bwBoatItem.getBoatItemLocations());

        // With no locations there is no status to read, so the row falls through to the plain STA
        // layout below.
        if(boatItemLocations.size() > 0) {
            BWBoatItemLocation bwBoatItemLocation = boatItemLocations.get(boatItemLocations.size() - 1);

            String currentRaceStatus = bwBoatItemLocation.getRaceStatus();

            // Inflate the RAC layout if the race status is RAC
            if (currentRaceStatus.equals(BWRaceStatus.BWRaceStatusRAC.getStatus())) {

                rowView = inflater.inflate(R.layout.home_rac_list_child, parent, false);

                // DLT (leader)
                String dltText = getDTL(bwBoatItemLocation);
                TextView dltTextView = (TextView) rowView.findViewById(R.id.home_list_dlt);
                dltTextView.setText(dltText);

                // ETF
                String etfText = getETF(bwBoatItemLocation);

                // getETF returns null once the estimated arrival is not after the data date; the
                // ETF view then keeps whatever text the layout gives it.
                if(etfText != null) {
                    TextView etfTextView = (TextView) rowView.findViewById(R.id.home_list_etf);
                    etfTextView.setText(etfText);
                }

                // Position
                TextView rankingTextView = (TextView) rowView.findViewById(R.id.home_list_position);
                // Concatenating with "" turns the position into text; a bare int passed to setText
                // would be read as a string resource id.
                rankingTextView.setText(bwBoatItemLocation.getRankingPosition() + "");

                // Position change
                ImageView rankingChangeIcon = (ImageView) rowView.findViewById(R.id.home_list_ranking_change);
                // Only BETTER and WORSE set an arrow; any other ranking change leaves the icon the
                // layout provides.
                if (bwBoatItemLocation.getRankingChange() == BWBoatPositionStatus.BW_BOAT_POSITION_TYPE_BETTER.getType()) {
                    rankingChangeIcon.setImageResource(R.drawable.position_up);           }
                else if (bwBoatItemLocation.getRankingChange() == BWBoatPositionStatus.BW_BOAT_POSITION_TYPE_WORSE.getType()) {

                    rankingChangeIcon.setImageResource(R.drawable.position_down);           }
            }
            // For other race status, inflate the STA layout
            else if(bwBoatItemLocation.getRaceStatus().equals(BWRaceStatus.BWRaceStatusRET.getStatus())) {
                rowView = inflater.inflate(R.layout.home_sta_list_child, parent, false);

                TextView etfTextView = (TextView) rowView.findViewById(R.id.home_list_etf);
                etfTextView.setText(context.getText(R.string.ranking_ret));
            }
            else if(bwBoatItemLocation.getRaceStatus().equals(BWRaceStatus.BWRaceStatusSTM.getStatus())) {
                rowView = inflater.inflate(R.layout.home_sta_list_child, parent, false);

                TextView etfTextView = (TextView) rowView.findViewById(R.id.home_list_etf);
                etfTextView.setText(context.getText(R.string.ranking_stm));

            }
            else {
                rowView = inflater.inflate(R.layout.home_sta_list_child, parent, false);
            }

        }

        else {
            rowView = inflater.inflate(R.layout.home_sta_list_child, parent, false);
        }

        // Name
        TextView nameTextView = (TextView) rowView.findViewById(R.id.home_list_team_name);
        nameTextView.setText(bwBoatItem.getName());

        // Image
        NetworkImageView imageView = (NetworkImageView) rowView.findViewById(R.id.home_list_image);

        imageView.setImageUrl(bwBoatItem.getImgUrlString(), imageLoader);

        ImageView teamColor = (ImageView)rowView.findViewById(R.id.home_list_child_team_color);
        // The boat's short name must be a key in DrataLixApp.boatsTriangles, because the value
        // found is unboxed into a resource id.
        teamColor.setBackgroundResource(DrataLixApp.boatsTriangles.get(bwBoatItem.getShortName()));

        return rowView;
    }

    /**
     * Returns the time left until the estimated arrival, measured from the data date: a data date
     * of 10:00 and an arrival of 14:30 the same day give a four-and-a-half-hour difference, which
     * Utils.convertTimeToHumanReadable turns into text. Returns null when the arrival is equal to
     * or before the data date.
     */
    private String getETF(BWBoatItemLocation bwBoatItemLocation) {

        // Only show "ETF" if the estimated arrival date is bigger than the data date
        if(bwBoatItemLocation.getEstimatedTimeOfArrival().compareTo(bwBoatItemLocation.getDataDate()) > 0) {

            // Difference between data date and estimated time of arrival
            long diff = Utils.getDifferenceBetweenDates(bwBoatItemLocation.getDataDate(),
                    bwBoatItemLocation.getEstimatedTimeOfArrival());

            return Utils.convertTimeToHumanReadable(diff, false);
        }

        return null;
    }

    /**
     * Formats the gap to the leader with two decimals followed by the nautical-mile unit string,
     * e.g. 12.3456 becomes "12.35 " plus the unit and 0.5 becomes "0.50"; the boat in first place
     * gets an empty string.
     */
    private String getDTL(BWBoatItemLocation bwBoatItemLocation) {

        // Print dots instead of commas
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        // Fixing the separator keeps the decimal point as '.' whatever the device locale.
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("##0.00", otherSymbols);

        return bwBoatItemLocation.getRankingPosition() != 1 ?
                decimalFormat.format(bwBoatItemLocation.getDistanceToLeader()) + " " +
                        context.getString(R.string.ranking_speed_nm_unit) : "";
    }
}
