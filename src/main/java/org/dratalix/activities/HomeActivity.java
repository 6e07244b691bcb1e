/*
 * Fetches the race feed once per creation, rewrites the stored boats, their locations and the race
 * settings from it, and only then shows a section, whether or not the fetch worked. The starting
 * section comes from an intent extra, so a caller such as the news push can open a chosen section.
 * menuSectionIndex holds the section on screen; it drives the list highlight and is what the
 * tracking screen is handed. Sections 0 to 5 each put a fragment into the content area after the
 * back stack is emptied. The Home and Buzz fragments get tags that MediaManager uses to find them
 * when tweets arrive.
 */
package org.dratalix.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.dratalix.DrataLixApp;
import org.dratalix.R;
import org.dratalix.adapters.BuzzListAdapter;
import org.dratalix.data.BWBoatItem;
import org.dratalix.data.BWBoatItemLocation;
import org.dratalix.data.ConfigHelper;
import org.dratalix.fragments.BuzzFragment;
import org.dratalix.fragments.EnlargeImageFragment;
import org.dratalix.fragments.HomeFragment;
import org.dratalix.fragments.NotificationsFragment;
import org.dratalix.fragments.WebViewFragment;
import org.dratalix.network.RequestQueueSingleton;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: loads the race data, then shows one section at a time, picked from the section list.
 * Sections: 0 Home, 1 News, 2 Media, 3 Teams, 4 Buzz, 5 Notifications, 6 Tracking (its own
 * activity, which hands back the index of the section that opened it).
 */
public class HomeActivity extends Activity implements BuzzListAdapter.OnPictureClickedListener, AdapterView.OnItemClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * The news push receiver and the intent sent to the tracking screen both use this same literal
     * key, so all three must stay in step.
     */
    private static final String MENU_SECTION_INDEX_KEY = "menuSectionIndexKey";
    /**
     * Must match the tracking entry's position in the menu_sections array, because list positions
     * are used directly as section indices.
     */
    private static final int TRACKING_SECTION_INDEX = 6;

    /**
     * Left unchanged when tracking is picked, so it still names the section the user came from.
     */
    private int menuSectionIndex;
    private ListView menuListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        menuListView = (ListView) findViewById(R.id.activity_home_menu_list);
        // With simple_list_item_activated_1 and single choice mode, the checked row is drawn
        // activated, which is how the current section is highlighted.
        menuListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.menu_sections)));
        menuListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menuListView.setOnItemClickListener(this);

        // Defaults to Home (0) when there is no extra. Nothing is shown until the feed request
        // finishes.
        menuSectionIndex = getIntent().getIntExtra(MENU_SECTION_INDEX_KEY, 0);
        loadRaceData();
    }

    /**
     * Fetches the race feed, stores it, then shows the section. Without an answer the section
     * shows what was stored before.
     */
    private void loadRaceData() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getString(R.string.race_feed_url), (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A malformed feed is logged and the section still shows, using whatever
                        // storeRaceData had committed before it threw.
                        try {
                            storeRaceData(response);
                        } catch (JSONException | ParseException e) {
                            Log.e(TAG, "Race feed unreadable", e);
                        }
                        showSection(menuSectionIndex);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Race feed not loaded", error);
                        // On a network failure the stored data from an earlier run is left
                        // untouched.
                        showSection(menuSectionIndex);
                    }
                });
        RequestQueueSingleton.newRequestQueue(this).add(request);
    }

    /**
     * Replaces the stored boats and their locations (oldest first) and saves the race settings.
     */
    private void storeRaceData(JSONObject feed) throws JSONException, ParseException {
        // The 'Z' is a literal, so the zone comes from setTimeZone; without UTC the times would be
        // read in the device zone and shifted. Locale.US keeps parsing the same whatever the
        // device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray boats = feed.getJSONArray("boats");

        Realm realm = Realm.getInstance(this);
        // All clearing and rebuilding happens in one write transaction. getJSONArray, getString
        // and the other getters throw JSONException on a missing key, which ends the loop.
        realm.beginTransaction();
        try {
            realm.clear(BWBoatItem.class);
            realm.clear(BWBoatItemLocation.class);
            // Cleared together with the tables, so the triangle map lists only the boats of this
            // feed.
            DrataLixApp.boatsTriangles.clear();
            for (int i = 0; i < boats.length(); i++) {
                JSONObject boatJSON = boats.getJSONObject(i);
                BWBoatItem boat = realm.createObject(BWBoatItem.class);
                boat.setBoatId(boatJSON.getString("boatId"));
                boat.setObjectIdentifier(boatJSON.getString("objectIdentifier"));
                boat.setName(boatJSON.getString("name"));
                boat.setNameUrl(boatJSON.getString("nameUrl"));
                boat.setShortName(boatJSON.getString("shortName"));
                boat.setHexColorString(boatJSON.getString("hexColorString"));
                boat.setImgUrlString(boatJSON.getString("imgUrlString"));
                boat.setMapPinImgUrlString(boatJSON.getString("mapPinImgUrlString"));
                // parse throws ParseException for a date that does not fit the pattern, which
                // aborts the load just as a missing key does.
                boat.setDataDate(dateFormat.parse(boatJSON.getString("dataDate")));

                JSONArray locations = boatJSON.getJSONArray("boatItemLocations");
                for (int j = 0; j < locations.length(); j++) {
                    JSONObject locationJSON = locations.getJSONObject(j);
                    BWBoatItemLocation location = realm.createObject(BWBoatItemLocation.class);
                    location.setObjectIdentifier(locationJSON.getString("objectIdentifier"));
                    location.setDataDate(dateFormat.parse(locationJSON.getString("dataDate")));
                    location.setLatitude(locationJSON.getDouble("latitude"));
                    location.setLongitude(locationJSON.getDouble("longitude"));
                    location.setHeading(locationJSON.getDouble("heading"));
                    location.setSpeedKnots(locationJSON.getDouble("speedKnots"));
                    location.setAverageSpeed(locationJSON.getDouble("averageSpeed"));
                    location.setDistanceCovered(locationJSON.getDouble("distanceCovered"));
                    location.setDistanceToLeader(locationJSON.getDouble("distanceToLeader"));
                    location.setDistanceToFinish(locationJSON.getDouble("distanceToFinish"));
                    location.setEstimatedTimeOfArrival(dateFormat.parse(locationJSON.getString("estimatedTimeOfArrival")));
                    location.setRaceStatus(locationJSON.getString("raceStatus"));
                    location.setRankingChange(locationJSON.getInt("rankingChange"));
                    location.setRankingPosition(locationJSON.getInt("rankingPosition"));
                    // Locations are attached to the boat's list in feed order.
                    boat.getBoatItemLocations().add(location);
                }

                // Looks up a drawable named triangle_ plus the lower-cased short name; for
                // example, short name ABC gives triangle_abc. getIdentifier returns 0 when no such
                // drawable exists, so the map can hold 0. Locale.ROOT keeps lower-casing the same
                // in every device language.
                DrataLixApp.boatsTriangles.put(boat.getShortName(), getResources().getIdentifier(
                        "triangle_" + boat.getShortName().toLowerCase(Locale.ROOT), "drawable", getPackageName()));
            }
        } finally {
            // Commits in every case. After a failure the cleared tables hold only the boats
            // written before it, and the settings below are not saved because the exception passes
            // on.
            realm.commitTransaction();
        }

        // The route, hashtags and categories are saved as JSON text for later parsing; these
        // getters also throw on a missing key.
        ConfigHelper.saveOrthotromicRoute(feed.getJSONArray("orthodromicRoute").toString());
        ConfigHelper.saveBuzzHashtags(feed.getJSONArray("buzzHashtags").toString());
        ConfigHelper.saveNewsCategories(feed.getJSONObject("newsCategories").toString());
        ConfigHelper.saveIsRaceStarted(feed.getBoolean("isRaceStarted"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions equal section indices because the adapter is built from the same menu_sections
        // array.
        showSection(position);
    }

    private void showSection(int index) {
        if (index == TRACKING_SECTION_INDEX) {
            // Checks the current section rather than the tracking row, so the highlight stays
            // where the user came from.
            menuListView.setItemChecked(menuSectionIndex, true);
            Intent trackingIntent = new Intent(this, TrackingActivity.class);
            trackingIntent.putExtra(MENU_SECTION_INDEX_KEY, menuSectionIndex);
            startActivity(trackingIntent);
            return;
        }
        menuSectionIndex = index;
        menuListView.setItemChecked(index, true);
        // The index must lie within menu_sections, or this throws ArrayIndexOutOfBoundsException.
        setTitle(getResources().getStringArray(R.array.menu_sections)[index]);

        Fragment fragment;
        String tag = null;
        switch (index) {
            case 1:
                fragment = WebViewFragment.newInstance(getString(R.string.news_url), true, 1);
                break;
            case 2:
                fragment = WebViewFragment.newInstance(getString(R.string.media_url), true, 2);
                break;
            case 3:
                fragment = WebViewFragment.newInstance(getString(R.string.teams_url), true, 3);
                break;
            case 4:
                fragment = new BuzzFragment();
                // MediaManager looks up fragments by these exact tag strings to deliver tweets, so
                // renaming them stops that delivery.
                tag = "BUZZ_FRAGMENT_NAME";
                break;
            case 5:
                fragment = new NotificationsFragment();
                break;
            // Index 0 and any index not listed above land here and show Home.
            default:
                fragment = new HomeFragment();
                tag = "HOME_FRAGMENT_NAME";
        }
        // Empties the whole back stack, dropping any enlarged image, so pressing back after a
        // section change leaves the activity instead of returning to an older screen.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction().replace(R.id.activity_home_content, fragment, tag).commit();
    }

    /**
     * Shows the tapped photo enlarged; back returns to Buzz.
     */
    @Override
    public void onPictureClicked(Bitmap image) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.dratalix.ENLARGED_IMAGE_VALUE", image);
        EnlargeImageFragment fragment = new EnlargeImageFragment();
        fragment.setArguments(arguments);
        // Unlike the section swaps, this is added to the back stack, which is what lets back
        // return to the Buzz list.
        getFragmentManager().beginTransaction().replace(R.id.activity_home_content, fragment)
                .addToBackStack(null).commit();
    }
}
