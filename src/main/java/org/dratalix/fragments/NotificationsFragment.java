/*
 * Shows push-notification subscriptions as an "All news" row plus one checkable row per stored
 * boat, where each checkbox mirrors a Parse channel subscription. The installation's channel list
 * is read when the view is built, to set the initial "All news" check and to seed the list
 * adapter. A click flips the checkbox first and then subscribes or unsubscribes in the background.
 * A ParseSaverListener bound to that checkbox then either refreshes the cached channel list or
 * flips the box back, so the UI change shows at once and is undone if the request fails.
 */
package org.dratalix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import org.dratalix.R;
import org.dratalix.adapters.TeamsListAdapter;
import org.dratalix.data.BWBoatItem;

public class NotificationsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String ALL_NEWS_CHANNEL_NAME = "newsChannel";
    private TeamsListAdapter adapter;
    private List<String> subscribedChannels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        LinearLayout allNewsLinearLayout = (LinearLayout) v.findViewById(R.id.fragment_notifications_all_news);
        allNewsLinearLayout.setOnClickListener(this);

        subscribedChannels = getChannelsList();

        //Check the "All news" checkbox if user is subscribed
        CheckBox allNewsCheckBox = (CheckBox) v.findViewById(R.id.news_notifications_news_checkbox);
        // A null channel list counts as no subscriptions and leaves the box unchecked.
        if (subscribedChannels != null && subscribedChannels.contains(ALL_NEWS_CHANNEL_NAME)) {
            allNewsCheckBox.setChecked(true);
        }

        //Get teams info and fill list
        Realm realm = Realm.getInstance(getActivity());
        RealmResults<BWBoatItem> boats = realm.where(BWBoatItem.class).findAll();
        adapter = new TeamsListAdapter(getActivity(), boats, subscribedChannels);

        //Fill list
        ListView teamsNotificationsList = (ListView) v.findViewById(R.id.fragment_notifications_list);
        teamsNotificationsList.setAdapter(adapter);
        teamsNotificationsList.setOnItemClickListener(this);

        return v;
    }

    private List<String> getChannelsList() {
        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        // May return null; onCreateView checks for that before reading the list.
        return parseInstallation.getList("channels");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_notifications_all_news:
                //Subscribe to or unsubscribe from all news notifications
                CheckBox allNewsCheckBox = (CheckBox) v.findViewById(R.id.news_notifications_news_checkbox);
                // The box is flipped before the request so its new state decides between subscribe
                // and unsubscribe; ParseSaverListener flips it back if the request fails.
                allNewsCheckBox.toggle();
                if (allNewsCheckBox.isChecked()) {
                    subscribeToChannel(ALL_NEWS_CHANNEL_NAME, allNewsCheckBox);
                } else {
                    unsubscribeToChannel(ALL_NEWS_CHANNEL_NAME, allNewsCheckBox);
                }
                break;
        }
    }

    private void subscribeToChannel(String channelName, CheckBox checkBox) {
        ParsePush.subscribeInBackground(channelName, new ParseSaverListener(checkBox));
    }

    private void unsubscribeToChannel(String channelName, CheckBox checkBox) {
        ParsePush.unsubscribeInBackground(channelName, new ParseSaverListener(checkBox));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox teamCheckbox = (CheckBox) view.findViewById(R.id.teams_list_item_checkbox);
        teamCheckbox.toggle();
        if (teamCheckbox.isChecked()) {
            // A boat's short name is its channel name, so checking the third row subscribes to the
            // channel named by the third boat's short name.
            subscribeToChannel(adapter.getItem(position).getShortName(), teamCheckbox);
        } else {
            unsubscribeToChannel(adapter.getItem(position).getShortName(), teamCheckbox);
        }
    }

    /**
     * A non-static inner class, so the callback can refresh the fragment's subscribedChannels
     * field; one instance is made per request and bound to the checkbox that started it.
     */
    public class ParseSaverListener implements SaveCallback {

        private CheckBox selectedCheckBox;

        public ParseSaverListener(CheckBox selectedCheckBox) {
            this.selectedCheckBox = selectedCheckBox;
        }

        @Override
        public void done(ParseException e) {
            if (e == null) {
                // Re-reads the channel list so later code sees the change just saved.
                subscribedChannels = getChannelsList();
                Log.d("BWR_LOG_PARSE", "successfully edited subscriptions");
            } else {
                //Restore previous check status
                selectedCheckBox.toggle();
                Log.e("BWR_LOG_PARSE", "unable to edit subscriptions", e);
            }
        }
    }
}
