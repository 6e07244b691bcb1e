/*
 * Shows a race replay on a satellite map. Boats and their dated locations are read from Realm, and
 * each boat gets a colored track, a rotated pin marker and an entry in an expandable ranking list.
 * A player steps through the distinct location dates, either on a Timer or by dragging a slider,
 * and each step calls updateUI to draw one date. The shared state is boatMapObjectsMap (boat id to
 * marker, track and ranking position), the two bounds builders, and playerCounter with
 * playerCounterDifference, which say which date to draw and whether tracks grow or shrink. The
 * calls run in this order: onCreate draws the latest date, onStart redraws full tracks over it,
 * onWindowFocusChanged measures the slider and arms the play button, and only after that do play
 * and drag work.
 */
package org.dratalix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.dratalix.DrataLixApp;
import org.dratalix.R;
import org.dratalix.adapters.RankingExpandableListAdapter;
import org.dratalix.data.BWBoatItem;
import org.dratalix.data.BWBoatItemLocation;
import org.dratalix.data.BWRaceStatus;
import org.dratalix.data.BoatMapObject;
import org.dratalix.data.ConfigHelper;
import org.dratalix.utils.MapDrawer;
import org.dratalix.utils.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingActivity extends Activity {

    private String TAG = TrackingActivity.class.getSimpleName();

    /**
     * Read from the launching intent (0 without extras) and handed back to HomeActivity on Back so
     * the same menu section shows again.
     */
    private int menuSectionIndex;

    // Map

    private MapFragment googleMapFragment;
    private RelativeLayout mapLayout;
    private ImageLoaderConfiguration imageLoaderConfiguration;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayBoatPinImageOptions;
    private GoogleMap googleMap;
    /**
     * Hold only the positions drawn for the current date; resetMap and updateUI rebuild both, and
     * onStart rebuilds the all-boats one. build() throws while nothing is included, which is why
     * the zoom buttons test them through hasPositions first.
     */
    private LatLngBounds.Builder allBoatsBoundsBuilder;
    private LatLngBounds.Builder firstThreeBoatsBoundsBuilder;
    /**
     * Keyed by boat id. Marker taps, the info window adapter and the pin loader find a boat's
     * marker here, so a marker missing from this map gets no ranking lookup and no custom info
     * contents.
     */
    private HashMap<String, BoatMapObject> boatMapObjectsMap;
    /**
     * Used once in onCreate to give each boat id an empty BoatMapObject before anything is drawn;
     * updateUI and onStart run their own queries.
     */
    private RealmResults<BWBoatItem> boatsQueryResult;

    /**
     * Boats ranked from 1 up to this value on the current date also go into
     * firstThreeBoatsBoundsBuilder.
     */
    private final int firstThreeBoatsNumber = 3;
    /**
     * Padding in dp around zoomed bounds, turned into pixels by Utils.dpToPx at each camera move.
     */
    private final int mapZoomPadding = 100;

    // Map Zoom

    private ImageButton mapZoomBtn;
    private ImageButton mapZoomToFirstThreeBtn;
    /**
     * At most one of these two flags is true, because turning either zoom on clears the other. The
     * ranking panel's show and hide paths re-frame the camera for whichever one is on.
     */
    private boolean mapZoomOn;
    private boolean mapZoomToFirstThreeOn;

    // Grid

    private List<Polyline> gridPolyLineArray;

    // Time

    private ArrayList<String> timesList;
    /**
     * Snap positions for the slider, one per date plus one for the right end of the line; null
     * until onWindowFocusChanged fills it, and the drag handler reads it.
     */
    private List<Float> playerPositionsArray;

    // Orthodromic Line

    private Polyline orthodromicPolyLine;

    // Player

    private RelativeLayout playerLineLayout;
    private RelativeLayout playerTimeLineLayout;
    private RelativeLayout playerSliderLayout;
    /**
     * Slider x when its centre sits on the left end of the player line; the start point for the
     * stop positions and for frame 0.
     */
    private float playerSliderXInit;
    private float playerLineLayoutWidth;
    private ImageButton playPauseBtn;
    /**
     * Distinct location dates in ascending order; each index is one replay frame, and
     * playerCounter points into it.
     */
    private List<Date> playerDatesArray;

    /**
     * A new Timer is made on each play press because a cancelled java.util.Timer cannot schedule
     * again; it is cancelled on pause, on a slider drag, after the last frame and in onDestroy.
     */
    private Timer playerTimer;

    /**
     * Index of the date that updateUI draws; the timer task advances it, the slider sets it
     * directly, and it is reset to 0 when playback ends.
     */
    private int playerCounter = 0;
    /**
     * Signed frame jump since the last draw. A positive value appends the current point to every
     * track, a negative one removes that many trailing points. Play sets it to 1 and a slider drag
     * sets it to the size of the jump.
     */
    private int playerCounterDifference = 1;
    /**
     * Milliseconds between timer frames, set in onCreate from the number of dates.
     */
    private int playerStepTime;
    /**
     * When true, the next updateUI clears all tracks and markers first. onCreate keeps it false
     * while drawing its own initial frame and sets it once that frame is done.
     */
    private boolean playerFirstTime;

    /**
     * Upper limits, in milliseconds, for one frame's delay and for a whole replay.
     */
    private final int playerMaxStepTime = 1000;
    private final int playerMaxTotalTime = 300000;

    // Ranking

    private RankingExpandableListAdapter rankingListAdapter;
    /**
     * Ranking groups keyed by ranking position minus one (first place is group 0), each holding a
     * boat name.
     */
    private Map<Integer, String> rankingListGroupsMap;
    /**
     * Boat name to the detail lines shown under its group.
     */
    private Map<String, List<String>> rankingListChildrenMap;
    /**
     * Boat name to the color DrataLixApp.boatsTriangles holds for the boat's short name.
     */
    private Map<String, Integer> rankingListGroupColorMap;
    private ExpandableListView rankingListView;
    /**
     * Group to reopen after the list is refreshed; -1 means none has been chosen.
     */
    private int rankingGroupToExpandPosition = -1;
    /**
     * Name of the boat whose group was last opened, so updateUI can reopen it at the boat's new
     * position after the rankings shift.
     */
    private String rankingExpandedGroupName;

    private ImageButton rankingBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);

        Log.d("LOG_MAP", "Entre en onCreate");

        // TIMELINE SECTIONS

        timesList = new ArrayList<String>();
        timesList.add("5:00");
        timesList.add("9:00");
        timesList.add("14:00");
        timesList.add("19:00");

        // SECTION INDEX FROM INTENT EXTRAS

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt gives 0 for a missing key, the same value the no-extras branch sets.
            menuSectionIndex = extras.getInt("menuSectionIndexKey");
        } else {
            menuSectionIndex = 0;
        }

        // IMAGE LOADER (TO LOAD BOATS PINS)

        imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(DrataLixApp.getAppContext())
                .build();
        // ImageLoader is a process-wide singleton that has to be initialised before use;
        // loadImageSync in updateBoatPinTask depends on this call having run.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageLoaderConfiguration);

        // Pin images are cached on disk, so markers that share a pin URL, or later visits, reuse
        // the downloaded file.
        displayBoatPinImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

        // MAP

        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);
        googleMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);
        googleMap = googleMapFragment.getMap();
        // Satellite imagery with rotation, tilt, compass and the built-in buttons off, leaving
        // pinch zoom and panning as the only map gestures.
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.clear();

        // Kept false so that the updateUI call below draws the latest date onto the empty map
        // without running resetMap first.
        playerFirstTime = false;

        Realm realm = Realm.getInstance(this);

        boatMapObjectsMap = new HashMap<String, BoatMapObject>();

        boatsQueryResult = realm.where(BWBoatItem.class).findAll();

        // Every boat id starts with an empty BoatMapObject, so updateUI can read its track and
        // marker through boatMapObjectsMap.get without a missing entry.
        for (BWBoatItem boatItem : boatsQueryResult) {

            BoatMapObject boatMapObject = new BoatMapObject();
            boatMapObjectsMap.put(boatItem.getBoatId(), boatMapObject);

        }

        allBoatsBoundsBuilder = new LatLngBounds.Builder();
        firstThreeBoatsBoundsBuilder = new LatLngBounds.Builder();

        // MAP ZOOM BUTTON

        mapZoomBtn = (ImageButton) findViewById(R.id.mapZoomBtn);
        mapZoomBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View button) {

                // Taps are ignored until at least one position has been drawn, so the selected
                // state only flips when a zoom is possible. Turning the zoom off leaves the camera
                // where it is.
                if (allBoatsBoundsBuilder != null && hasPositions(allBoatsBoundsBuilder)) {
                    button.setSelected(!button.isSelected());
                    mapZoomOn = button.isSelected();
                    if (mapZoomOn) {
                        mapZoomToFirstThreeOn = false;
                        mapZoomToFirstThreeBtn.setSelected(mapZoomToFirstThreeOn);
                        // With the ranking panel open, the bounds are stretched east so the boats
                        // are framed in the part of the map the panel does not cover.
                        if (rankingBtn.isSelected()) {
                            float mapLayoutWidth = mapLayout.getWidth();
                            float rankingWidth = getResources().getDimension(R.dimen.activity_tracking_ranking_width);
                            LatLng northeast = allBoatsBoundsBuilder.build().northeast;
                            LatLng southwest = allBoatsBoundsBuilder.build().southwest;
                            double mapLayoutLatitudeWidth = northeast.latitude - southwest.latitude;
                            // The added longitude is the panel's share of the map width times the
                            // latitude span of the bounds: a 1000 px map with a 300 px panel and a
                            // span of 2 degrees adds 0.6 degrees east of the northeast corner.
                            LatLng newPoint = new LatLng(northeast.latitude, northeast.longitude + (rankingWidth * mapLayoutLatitudeWidth / mapLayoutWidth));
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(allBoatsBoundsBuilder.build().including(newPoint), (int) Utils.dpToPx(mapZoomPadding)));
                        } else {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(allBoatsBoundsBuilder.build(), (int) Utils.dpToPx(mapZoomPadding)));
                        }
                    }
                }

            }

        });

        // MAP ZOOM TO FIRST 3 BOATS BUTTON

        mapZoomToFirstThreeBtn = (ImageButton) findViewById(R.id.mapZoomTo3Btn);
        // Works like the all-boats zoom button, but on the bounds of the top-ranked boats, and
        // turns the all-boats zoom off when switched on.
        mapZoomToFirstThreeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View button) {

                if (firstThreeBoatsBoundsBuilder != null && hasPositions(firstThreeBoatsBoundsBuilder)) {
                    button.setSelected(!button.isSelected());
                    mapZoomToFirstThreeOn = button.isSelected();
                    if (mapZoomToFirstThreeOn) {
                        mapZoomOn = false;
                        mapZoomBtn.setSelected(mapZoomOn);
                        if (rankingBtn.isSelected()) {
                            float mapLayoutWidth = mapLayout.getWidth();
                            float rankingWidth = getResources().getDimension(R.dimen.activity_tracking_ranking_width);
                            LatLng northeast = firstThreeBoatsBoundsBuilder.build().northeast;
                            LatLng southwest = firstThreeBoatsBoundsBuilder.build().southwest;
                            double mapLayoutLatitudeWidth = northeast.latitude - southwest.latitude;
                            LatLng newPoint = new LatLng(northeast.latitude, northeast.longitude + (rankingWidth * mapLayoutLatitudeWidth / mapLayoutWidth));
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(firstThreeBoatsBoundsBuilder.build().including(newPoint), (int) Utils.dpToPx(mapZoomPadding)));
                        } else {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(firstThreeBoatsBoundsBuilder.build(), (int) Utils.dpToPx(mapZoomPadding)));
                        }
                    }
                }

            }

        });

        // GRID

        gridPolyLineArray = MapDrawer.addGrid(googleMap);

        ImageButton mapGridBtn = (ImageButton) findViewById(R.id.mapGridBtn);
        mapGridBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View button) {

                // The flipped selected state sets visibility: selected shows every grid line,
                // unselected hides them all.
                button.setSelected(!button.isSelected());
                if (!button.isSelected()) {
                    for (Polyline gridPolyLine : gridPolyLineArray) {
                        gridPolyLine.setVisible(false);
                    }
                } else {
                    for (Polyline gridPolyLine : gridPolyLineArray) {
                        gridPolyLine.setVisible(true);
                    }
                }

            }

        });

        // ORTODHROMIC LINE

        Log.d("LOG_MAP", "Inicio de orthodonomic");

        // The route is a JSON array of objects, each holding a "point" object with "lat" and "lng"
        // numbers.
        String orthodromicRouteString = ConfigHelper.getOrthotromicRoute();
        List<LatLng> orthodromicPolyLineArray = new ArrayList<LatLng>();

        if (!Utils.isStringEmpty(orthodromicRouteString)) {
            // The catch sits outside the loop, so a malformed entry ends parsing at that entry and
            // the points read before it still form the line.
            try {
                JSONArray orthodromicRouteJSONArray = new JSONArray(orthodromicRouteString);
                for (int i = 0; i < orthodromicRouteJSONArray.length(); i++) {
                    JSONObject orthodromicPointJSONObject = (JSONObject) orthodromicRouteJSONArray.get(i);
                    JSONObject orthodromicLatLngJSONObject = orthodromicPointJSONObject.getJSONObject("point");
                    LatLng orthodromicLatLng = new LatLng(orthodromicLatLngJSONObject.getDouble("lat"), orthodromicLatLngJSONObject.getDouble("lng"));
                    orthodromicPolyLineArray.add(orthodromicLatLng);
                }
            } catch (JSONException e) {
            }
        }

        // Without any parsed point no route line is drawn, and the route button then does nothing.
        if (orthodromicPolyLineArray.size() != 0) {
            orthodromicPolyLine = MapDrawer.addOrthodromicLine(googleMap, orthodromicPolyLineArray);
        }

        Log.d("LOG_MAP", "fin de orthodonomic");

        ImageButton mapOrthodromicLineBtn = (ImageButton) findViewById(R.id.mapOrthodromicLineBtn);
        mapOrthodromicLineBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View button) {

                // With no route line the button does not even change its selected state.
                if (orthodromicPolyLine != null) {
                    button.setSelected(!button.isSelected());
                    if (!button.isSelected()) {
                        orthodromicPolyLine.setVisible(false);
                    } else {
                        orthodromicPolyLine.setVisible(true);
                    }
                }

            }

        });

        // RACE TOTAL TIME

        Log.d("LOG_MAP", "Inicio de RACE TOTAL TIME");

        playerDatesArray = new ArrayList<Date>();

        // Locations of every boat sorted by date ascending; a date is added only once, so three
        // boats reporting at 5:00 and at 9:00 give two frames.
        RealmResults<BWBoatItemLocation> allBoatsLocations = realm.where(BWBoatItemLocation.class).findAll().sort("dataDate", true);

        for (BWBoatItemLocation location : allBoatsLocations) {
            if (!playerDatesArray.contains(location.getDataDate())) {
                playerDatesArray.add(location.getDataDate());
            }
        }

        TextView raceTotalTimeText = (TextView) findViewById(R.id.raceTotalTimeText);
        raceTotalTimeText.setTypeface(DrataLixApp.getTypeface());

        // Elapsed time from the first recorded date to now, clamped at 0; the text is left unset
        // when nothing has elapsed.
        if (playerDatesArray != null && playerDatesArray.size() != 0) {
            Date nowDate = new Date();
            long difference = Math.max(0, Utils.getDifferenceBetweenDates(playerDatesArray.get(0), nowDate));
            if (difference != 0) {
                raceTotalTimeText.setText(Utils.convertTimeToHumanReadable(difference, true));
            }
        }

        Log.d("LOG_MAP", "Fin de RACE TOTAL TIME");

        // RANKING

        Log.d("LOG_MAP", "Inicio de RANKING MENU");

        rankingListGroupsMap = new HashMap<Integer, String>();
        rankingListChildrenMap = new HashMap<String, List<String>>();
        rankingListGroupColorMap = new HashMap<String, Integer>();

        rankingListView = (ExpandableListView) findViewById(R.id.rankingListView);
        // updateUI refills the three ranking maps and then calls notifyDataSetChanged on this
        // adapter; the overrides keep no more than one group open.
        rankingListAdapter = new RankingExpandableListAdapter(this, rankingListGroupsMap, rankingListChildrenMap, rankingListGroupColorMap) {

            // Position of the group that is open, or -1 when none is.
            private int rankingExpandedGroupPosition = -1;

            @Override
            public void onGroupExpanded(int groupPosition) {

                // Opening a group closes the one opened before, and remembers the boat's name so
                // updateUI can reopen it after rankings change.
                int previousGroupPosition = rankingExpandedGroupPosition;
                this.rankingExpandedGroupPosition = groupPosition;

                rankingExpandedGroupName = rankingListGroupsMap.get(rankingExpandedGroupPosition);

                if (groupPosition != previousGroupPosition) {
                    rankingListView.collapseGroup(previousGroupPosition);
                }

            }

            @Override
            public void onGroupCollapsed(int groupPosition) {

                // A group the user closes directly was the open one, so none stays open. Any other
                // collapse comes from opening a different group, and the list then scrolls back to
                // that newly opened group.
                if (groupPosition == this.rankingExpandedGroupPosition) {
                    this.rankingExpandedGroupPosition = -1;
                } else {
                    rankingListView.setSelection(this.rankingExpandedGroupPosition);
                }

            }

        };
        rankingListView.setAdapter(rankingListAdapter);

        Log.d("LOG_MAP", "Fin de RANKING MENU");

        // RANKING BUTTON

        rankingBtn = (ImageButton) findViewById(R.id.rankingBtn);
        rankingBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View button) {

                // Does nothing until updateUI has put at least one boat into the ranking.
                if ((rankingListGroupsMap != null) && (rankingListGroupsMap.size() != 0)) {

                    button.setSelected(!button.isSelected());
                    final RelativeLayout rankingLayout = (RelativeLayout) findViewById(R.id.rankingLayout);
                    if (button.isSelected()) {
                        rankingLayout.setVisibility(View.VISIBLE);
                        // Showing the panel slides it in, then re-frames whichever zoom is on
                        // using bounds stretched east, the same calculation the zoom buttons use.
                        Animation rankingInAnimation = AnimationUtils.loadAnimation(TrackingActivity.this, R.anim.ranking_in);
                        rankingLayout.startAnimation(rankingInAnimation);
                        if (mapZoomOn && allBoatsBoundsBuilder != null) {
                            float mapLayoutWidth = mapLayout.getWidth();
                            float rankingWidth = getResources().getDimension(R.dimen.activity_tracking_ranking_width);
                            LatLng northeast = allBoatsBoundsBuilder.build().northeast;
                            LatLng southwest = allBoatsBoundsBuilder.build().southwest;
                            double mapLayoutLatitudeWidth = northeast.latitude - southwest.latitude;
                            LatLng newPoint = new LatLng(northeast.latitude, northeast.longitude + (rankingWidth * mapLayoutLatitudeWidth / mapLayoutWidth));
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(allBoatsBoundsBuilder.build().including(newPoint), (int) Utils.dpToPx(mapZoomPadding)));
                        }
                        if (mapZoomToFirstThreeOn && firstThreeBoatsBoundsBuilder != null) {
                            float mapLayoutWidth = mapLayout.getWidth();
                            float rankingWidth = getResources().getDimension(R.dimen.activity_tracking_ranking_width);
                            LatLng northeast = firstThreeBoatsBoundsBuilder.build().northeast;
                            LatLng southwest = firstThreeBoatsBoundsBuilder.build().southwest;
                            double mapLayoutLatitudeWidth = northeast.latitude - southwest.latitude;
                            LatLng newPoint = new LatLng(northeast.latitude, northeast.longitude + (rankingWidth * mapLayoutLatitudeWidth / mapLayoutWidth));
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(firstThreeBoatsBoundsBuilder.build().including(newPoint), (int) Utils.dpToPx(mapZoomPadding)));
                        }
                    } else {
                        // Hiding runs the slide-out animation first, and the listener below
                        // finishes the work.
                        Animation rankingOutAnimation = AnimationUtils.loadAnimation(TrackingActivity.this, R.anim.ranking_out);
                        rankingLayout.startAnimation(rankingOutAnimation);
                        rankingOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The panel is set to GONE only after the slide-out ends, so it
                                // does not vanish mid-animation. The active zoom is then re-framed
                                // with unstretched bounds, because the panel no longer covers the
                                // map.
                                rankingLayout.setVisibility(View.GONE);
                                if (mapZoomOn && allBoatsBoundsBuilder != null) {
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(allBoatsBoundsBuilder.build(), (int) Utils.dpToPx(mapZoomPadding)));
                                }
                                if (mapZoomToFirstThreeOn && firstThreeBoatsBoundsBuilder != null) {
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(firstThreeBoatsBoundsBuilder.build(), (int) Utils.dpToPx(mapZoomPadding)));
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                        });
                    }

                }

            }

        });

        // MAP INFO VIEW
        googleMap.setInfoWindowAdapter(new BoatInfoWindowAdapter(LayoutInflater.from(this)));

        // MAP & RANKING INTERACTION
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning true below stops the map's default marker handling, so the info window
                // is opened here by hand.
                marker.showInfoWindow();

                // The panel is opened through its button so the same checks, animation and camera
                // re-framing apply.
                if (!rankingBtn.isSelected()) {
                    rankingBtn.performClick();
                }

                // Finds the boat that owns the tapped marker, then scrolls to and expands its
                // group at ranking position minus one; third place, for example, opens group 2.
                if (boatMapObjectsMap != null && boatMapObjectsMap.size() != 0) {

                    Iterator<Map.Entry<String, BoatMapObject>> boatMapObjectIterator = boatMapObjectsMap.entrySet().iterator();

                    while (boatMapObjectIterator.hasNext()) {
                        Map.Entry<String, BoatMapObject> entry = boatMapObjectIterator.next();
                        BoatMapObject boatMapObject = entry.getValue();
                        if (marker.equals(boatMapObject.getMarker())) {
                            int boatRankingPosition = boatMapObject.getRankingPosition();
                            rankingListView.setSelection(boatRankingPosition - 1);
                            rankingListView.expandGroup(boatRankingPosition - 1);
                            break;
                        }
                    }

                }

                return true;
            }

        });

        // PLAYER

        Log.d("LOG_MAP", "Inicio de PLAYER");

        playerLineLayout = (RelativeLayout) findViewById(R.id.playerLineLayout);
        playPauseBtn = (ImageButton) findViewById(R.id.playPauseBtn);
        playerTimeLineLayout = (RelativeLayout) findViewById(R.id.playerTimelineLayout);
        playerSliderLayout = (RelativeLayout) findViewById(R.id.playerSliderLayout);

        if ((playerDatesArray != null) && (playerDatesArray.size() != 0)) {

            // The frame delay is the smaller of 1000 ms and 300000 / n - 1 ms for n dates: 600
            // dates give 499 ms, and 200 dates give min(1000, 1499) = 1000 ms.
            playerStepTime = Math.min(playerMaxStepTime, (playerMaxTotalTime / playerDatesArray.size() - 1));

            // Only the last index does any work. It draws the latest date as the first thing
            // shown, then sets the counter back to 0 so that play starts from the first date.
            for (int i = 0; i < playerDatesArray.size(); i++) {
                playerCounter = i;
                if (i == playerDatesArray.size() - 1) {

                    updateUI();

                    // Map full zoom
                    if (allBoatsBoundsBuilder != null) {
                        // newLatLngBounds with padding needs the map view to be laid out, so the
                        // camera move waits for a global layout; the listener removes itself and
                        // so runs once.
                        final View mapView = googleMapFragment.getView();
                        if (mapView.getViewTreeObserver().isAlive()) {
                            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                @SuppressWarnings("deprecation")
                                public void onGlobalLayout() {

                                    // removeOnGlobalLayoutListener exists from Jelly Bean onward;
                                    // older versions only have the deprecated name.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    // The builder is read when layout happens, which may be after
                                    // onStart has replaced it; build() throws when no position was
                                    // included, and that is caught here.
                                    try {
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(allBoatsBoundsBuilder.build(), (int) Utils.dpToPx(mapZoomPadding)));
                                    } catch (Exception e) {
                                        Log.d("LOG_MAP", e.getMessage());
                                    }

                                }

                            });
                        }
                    }

                    playerCounter = 0;

                }
            }
        }

        Log.d("LOG_MAP", "Fin de PLAYER");

        // From now on, the first updateUI called by play or by the slider clears the map before
        // drawing.
        playerFirstTime = true;

        // GESTURE
        final GestureDetector playerSliderGestureDetector = new GestureDetector(this, new PlayerSliderGestureListener());
        playerSliderLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {

                // Any event the detector consumes (a down, a tap or a scroll) stops the timer and
                // shows the paused state.
                if (playerSliderGestureDetector.onTouchEvent(event)) {
                    if (playerTimer != null) {
                        playerTimer.cancel();
                    }
                    playPauseBtn.setSelected(false);
                    return true;
                } else if ((event.getAction() == MotionEvent.ACTION_UP) && (playerCounter == (playerDatesArray.size() - 1))) {
                    playerCounter = 0;
                }

                return false;
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.d("LOG_MAP", "Entre en onWindowFocusChanged");

        // Widths are known only after layout, so the slider geometry is worked out here. This runs
        // on every focus change, and each run moves the slider back to the left end and binds the
        // play button again.
        playerLineLayoutWidth = playerLineLayout.getWidth();
        playerSliderXInit = playerLineLayout.getX() - (playerSliderLayout.getWidth() / 2);
        playerSliderLayout.setX(playerSliderXInit);

        playerPositionsArray = new ArrayList<Float>();
        // Gives n + 1 evenly spaced stops for n dates: with the slider start at 20, a 400 px line
        // and 4 dates, the stops are 20, 120, 220, 320 and 420.
        for (int i = 0; i <= playerDatesArray.size(); i++) {
            playerPositionsArray.add(playerSliderXInit + (i * playerLineLayoutWidth / playerDatesArray.size()));
        }

        playPauseBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View button) {

                // Play always moves forward one frame per tick, even after a backward drag left a
                // negative jump.
                playerCounterDifference = 1;

                // An unselected button means paused, so this press starts a new Timer; a selected
                // button means playing, and the press cancels it.
                if (!button.isSelected()) {
                    playerTimer = new Timer();
                    UpdatePlayerSliderTimerTask updatePlayerSliderTimerTask = new UpdatePlayerSliderTimerTask();
                    // Starting from index 0 removes every boat's track and marker, including the
                    // tracks drawn in onStart, and keeps the grid and the route. The first step
                    // then runs at once. Resuming from a later index waits one step before
                    // advancing.
                    if (playerCounter == 0) {
                        resetMap();
                        playerTimer.scheduleAtFixedRate(updatePlayerSliderTimerTask, 0, playerStepTime);
                    } else {
                        playerTimer.scheduleAtFixedRate(updatePlayerSliderTimerTask, playerStepTime, playerStepTime);
                    }
                } else {
                    if (playerTimer != null) {
                        playerTimer.cancel();
                    }
                }
                button.setSelected(!button.isSelected());

            }

        });

    }

    /**
     * Removes each boat's track and marker from the map, gives every boat id a new empty
     * BoatMapObject and empties both bounds builders. Grid and route lines stay. The next updateUI
     * starts each track again from a single point.
     */
    private void resetMap() {

        Log.d("LOG_MAP", "Entre en resetMap");

        Iterator<Map.Entry<String, BoatMapObject>> boatMapObjectIterator = boatMapObjectsMap.entrySet().iterator();

        while (boatMapObjectIterator.hasNext()) {
            Map.Entry<String, BoatMapObject> entry = boatMapObjectIterator.next();
            BoatMapObject boatMapObject = entry.getValue();
            if (boatMapObject != null && boatMapObject.getPolyLine() != null && boatMapObject.getMarker() != null) {
                boatMapObject.getPolyLine().remove();
                boatMapObject.getMarker().remove();
            }
            // Replacing the value of a key that already exists is not a structural change to the
            // HashMap, so the entry iterator stays valid.
            boatMapObjectsMap.put(entry.getKey(), new BoatMapObject());
        }

        allBoatsBoundsBuilder = new LatLngBounds.Builder();
        firstThreeBoatsBoundsBuilder = new LatLngBounds.Builder();

    }

    /**
     * Draws the date at playerCounter. For each boat with a location on that date it extends or
     * trims the track, moves and rotates the marker, adds to the bounds, and rewrites the boat's
     * ranking group and details; the top bar is updated last. Callers set playerCounterDifference
     * first, because it decides between appending and trimming.
     */
    private void updateUI() {

        Log.d("LOG_MAP", "Entre en updateUI");

        if (playerFirstTime) {
            resetMap();
            playerFirstTime = false;
        }

        // The bounds hold only this date's positions, so the zoom buttons frame where the boats
        // are now rather than their whole history.
        allBoatsBoundsBuilder = new LatLngBounds.Builder();
        firstThreeBoatsBoundsBuilder = new LatLngBounds.Builder();

        Realm realm = Realm.getInstance(this);

        Date currentDate = playerDatesArray.get(playerCounter);

        Log.i(TAG, "####################################");
        Log.i(TAG, "####################################");
        Log.i(TAG, "####################################");
        Log.i(TAG, "####################################");
        Log.i(TAG, "DATE ---> " + currentDate.toString());

        // Only boats with a location stamped exactly on this date are handled; any other boat
        // keeps its previous marker and track.
        RealmResults<BWBoatItem> boatsQueryResult = realm.where(BWBoatItem.class).equalTo("boatItemLocations.dataDate", currentDate).findAll();

        for (BWBoatItem boatItem : boatsQueryResult) {

            Log.i(TAG, "####################################");
            Log.i(TAG, "####################################");
            Log.i(TAG, "#" + boatItem.getRankingPosition() + " BOAT ID " + boatItem.getBoatId());
            Log.i(TAG, "NAME " + boatItem.getName());

            RealmList<BWBoatItemLocation> boatItemLocations = boatItem.getBoatItemLocations();
            // An empty location is the fallback; the loop keeps the last location whose date
            // matches.
            BWBoatItemLocation boatItemLocation = new BWBoatItemLocation();

            for (BWBoatItemLocation boatItemLocationTmp : boatItemLocations) {
                if (boatItemLocationTmp.getDataDate().equals(currentDate)) {
                    boatItemLocation = boatItemLocationTmp;
                }
            }

            // A boat whose last stored location has STM status is left off the map, but its
            // ranking entry below is still written.
            if (!boatItemLocations.get(boatItemLocations.size() - 1).getRaceStatus().equals(BWRaceStatus.BWRaceStatusSTM.getStatus())) {

                LatLng boatPosition = new LatLng(boatItemLocation.getLatitude(), boatItemLocation.getLongitude());

                // POSITION EPSILON
                if (DrataLixApp.RANDOMIZE_BOAT_POSITIONS) {
                    // When the app flag is on, each axis is shifted on its own by up to plus or
                    // minus 0.99 degrees, in steps of 0.01.
                    float latitudeEpsilon = (float) (new Random().nextInt(2) == 0 ? -1 : 1) * (new Random().nextInt(100)) / 100;
                    float longitudeEpsilon = (float) (new Random().nextInt(2) == 0 ? -1 : 1) * (new Random().nextInt(100)) / 100;
                    boatPosition = new LatLng(boatPosition.latitude + latitudeEpsilon, boatPosition.longitude + longitudeEpsilon);
                }

                BoatMapObject boatMapObject = boatMapObjectsMap.get(boatItem.getBoatId());

                Polyline boatPolyLine = boatMapObject.getPolyLine();
                List<LatLng> boatPolyLinePositions;
                if (boatPolyLine == null) {
                    // A new track starts with this single point. "#C8" followed by the boat's hex
                    // color gives parseColor an #AARRGGBB string with an alpha of 200 out of 255.
                    PolylineOptions boatPolyLineOptions = new PolylineOptions().add(boatPosition).width((int) Utils.dpToPx(2)).color(Color.parseColor("#C8" + boatItem.getHexColorString()));
                    boatPolyLine = googleMap.addPolyline(boatPolyLineOptions);
                    boatMapObject.setPolyLine(boatPolyLine);
                } else {
                    boatPolyLinePositions = boatPolyLine.getPoints();
                    if (playerCounterDifference > 0) {
                        boatPolyLinePositions.add(boatPosition);
                    } else if (playerCounterDifference < 0) {
                        for (int i = 1; i <= -playerCounterDifference; i++) {
                            int boatPolyLinePositionIndex = boatPolyLinePositions.size() - 1;
                            if (boatPolyLinePositionIndex >= 0) {
                                boatPolyLinePositions.remove(boatPolyLinePositionIndex);
                            }
                        }
                    }
                    boatPolyLine.setPoints(boatPolyLinePositions);
                    boatMapObject.setPolyLine(boatPolyLine);
                }

                // Read again after setPoints so that the bearing and the marker position use the
                // updated track.
                boatPolyLinePositions = boatPolyLine.getPoints();

                double boatBearing = 0;

                if (boatPolyLinePositions.size() != 0) {

                    LatLng boatLastPosition = boatPolyLinePositions.get(boatPolyLinePositions.size() - 1);

                    // Heading toward the last point, first from the second-to-last point and then
                    // from earlier points while the result is still 0. Tracks of two points or
                    // fewer, or a heading of exactly 0, fall back to the stored heading.
                    if (boatPolyLinePositions.size() > 2) {
                        for (int index = 0; index < boatPolyLinePositions.size(); index++) {
                            if (boatBearing == 0 && index < boatPolyLinePositions.size() - 2) {
                                LatLng boatPreviousPosition = boatPolyLinePositions.get(boatPolyLinePositions.size() - 2 - index);
                                if (boatPreviousPosition != boatLastPosition) {
                                    boatBearing = SphericalUtil.computeHeading(boatPreviousPosition, boatLastPosition);
                                }
                            }
                        }
                    }

                }

                if (boatBearing == 0) {
                    boatBearing = boatItemLocation.getHeading();
                }

                Marker boatMarker = boatMapObject.getMarker();

                LatLng boatMarkerPosition;
                // The marker sits on the track's end, which after trimming is an earlier date's
                // point rather than this date's position; only a track with no points uses this
                // date's position.
                if (boatPolyLinePositions.size() == 0) {
                    boatMarkerPosition = boatPosition;
                } else {
                    boatMarkerPosition = boatPolyLinePositions.get(boatPolyLinePositions.size() - 1);
                }
                // A new marker is given its pin image by updateBoatPinTask in the background; the
                // default marker icon shows until that image arrives.
                if (boatMarker == null) {
                    MarkerOptions boatMarkerOptions = new MarkerOptions().position(boatMarkerPosition).title(boatItem.getName()).rotation((float) boatBearing);
                    boatMarker = googleMap.addMarker(boatMarkerOptions);
                    boatMapObject.setMarker(boatMarker);
                    new updateBoatPinTask(boatItem.getBoatId(), boatMarker).execute(boatItem.getMapPinImgUrlString());
                } else {
                    boatMarker.setPosition(boatMarkerPosition);
                    boatMarker.setRotation((float) boatBearing);
                    boatMapObject.setMarker(boatMarker);
                }

                // An info window still open on a marker that moved is closed.
                if (boatMarker.isInfoWindowShown()) {
                    boatMarker.hideInfoWindow();
                }

                // The stored ranking position is what the info window and marker taps read.
                boatMapObject.setRankingPosition(boatItemLocation.getRankingPosition());
                boatMapObjectsMap.put(boatItem.getBoatId(), boatMapObject);

                // The bounds use this date's position, including any random shift, even when
                // trimming left the track end at an earlier point.
                allBoatsBoundsBuilder.include(boatPosition);
                if (boatItemLocation.getRankingPosition() <= firstThreeBoatsNumber) {
                    firstThreeBoatsBoundsBuilder.include(boatPosition);
                }

            }

            // RANKING UPDATE

            int boatRankingPosition = boatItemLocation.getRankingPosition();
            // A name is written over whatever boat held this index before, so the groups follow
            // this date's order.
            rankingListGroupsMap.put(boatRankingPosition - 1, boatItem.getName());

            // Finds the new position of the boat whose group was open before, so it can be opened
            // again after the refresh.
            if (boatItem.getName().equals(rankingExpandedGroupName)) {
                rankingGroupToExpandPosition = boatRankingPosition - 1;
            }

            List<String> rankingListChildDataArray = new ArrayList<String>();

            // Each listed non-racing status gives a single status line; any other status gives the
            // race figures below.
            if (boatItemLocation.getRaceStatus().equals(BWRaceStatus.BWRaceStatusDNS.getStatus())) {

                rankingListChildDataArray.add(getString(R.string.ranking_dns));

            } else if (boatItemLocation.getRaceStatus().equals(BWRaceStatus.BWRaceStatusSTA.getStatus())) {

                rankingListChildDataArray.add(getString(R.string.ranking_sta));

            } else if (boatItemLocation.getRaceStatus().equals(BWRaceStatus.BWRaceStatusRET.getStatus())) {

                rankingListChildDataArray.add(getString(R.string.ranking_ret));

            } else if (boatItemLocation.getRaceStatus().equals(BWRaceStatus.BWRaceStatusDSQ.getStatus())) {

                rankingListChildDataArray.add(getString(R.string.ranking_dsq));

            } else if (boatItemLocation.getRaceStatus().equals(BWRaceStatus.BWRaceStatusSTM.getStatus())) {

                rankingListChildDataArray.add(getString(R.string.ranking_stm));

            } else if (boatItemLocation.getRaceStatus().equals(BWRaceStatus.BWRaceStatusARV.getStatus())) {

                rankingListChildDataArray.add(getString(R.string.ranking_arv));

            } else {

                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                decimalFormatSymbols.setDecimalSeparator('.');
                // Two decimals with a '.' separator whatever the locale, so 3.456 is shown as 3.46
                // and 12.5 as 12.50.
                DecimalFormat decimalFormat = new DecimalFormat("##0.00", decimalFormatSymbols);

                // The leader gets no distance-to-leader line.
                if (boatRankingPosition != 1) {
                    rankingListChildDataArray.add(getString(R.string.ranking_dtl) + ": " + decimalFormat.format(boatItemLocation.getDistanceToLeader()) + " " + getString(R.string.ranking_speed_nm_unit));
                }

                    // The time from this location's date to its estimated arrival, in readable
                    // form; it is added only when isPositiveNumber finds no '-' in the text.
                    String etf=Utils.convertTimeToHumanReadable(Utils.getDifferenceBetweenDates(boatItemLocation.getDataDate(),boatItemLocation.getEstimatedTimeOfArrival()),false);

                if(isPositiveNumber(etf))
                    rankingListChildDataArray.add(getString(R.string.ranking_etf) + ": " +etf);

                rankingListChildDataArray.add(getString(R.string.ranking_dtf) + ": " + decimalFormat.format(boatItemLocation.getDistanceToFinish()) + " " + getString(R.string.ranking_speed_nm_unit));

                rankingListChildDataArray.add(getString(R.string.ranking_speed) + ": " + decimalFormat.format(boatItemLocation.getSpeedKnots()) + " " + getString(R.string.ranking_speed_knt_unit));
            }

            rankingListChildrenMap.put(boatItem.getName(), rankingListChildDataArray);
            // Color is looked up by the boat's short name, while the other two ranking maps are
            // keyed by full name.
            rankingListGroupColorMap.put(boatItem.getName(), DrataLixApp.boatsTriangles.get(boatItem.getShortName()));

        }

        // updateUI is called on the UI thread on every path here, so runOnUiThread runs this at
        // once, after all three maps are filled.
        runOnUiThread(new Runnable() {

            public void run() {

                rankingListAdapter.notifyDataSetChanged();

                if (rankingGroupToExpandPosition != -1) {
                    rankingListView.expandGroup(rankingGroupToExpandPosition);
                }

            }

        });

        setTopBarData(currentDate);

    }

    /**
     * Shows the date being drawn, its UTC hour as H:00, and a countdown to the next report slot.
     */
    private void setTopBarData(Date currentDate) {

        DateFormat dateDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        TextView dateText = (TextView) findViewById(R.id.dateText);
        dateText.setText(dateDateFormat.format(currentDate) + " ");

        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(currentDate);
        TextView timeText = (TextView) findViewById(R.id.timeText);
        // Only the hour is shown, so a location stamped at 14:00 UTC reads 14:00.
        timeText.setText(c.get(Calendar.HOUR_OF_DAY) + ":00");

        Date nowDate = Utils.GetCurrentUTCDatetimeAsDate();

        Date nextPartDate = new Date(currentDate.getTime() + (10 * 60 * 60 * 1000));
        Log.d("COSA_HORA", "currentDate " + (c.get(Calendar.HOUR_OF_DAY)));
        // The hours handled are 5, 9, 14 and 19 UTC, and each adds the gap to the next of them: 4
        // h from 5 to 9, 5 h from 9 to 14 and from 14 to 19, and 10 h from 19 to 5 the next day.
        // Any other hour also gets 10 h.
        switch (c.get(Calendar.HOUR_OF_DAY)) {
            case 5:
                nextPartDate = new Date(currentDate.getTime() + (4 * 60 * 60 * 1000));
                break;
            case 9:
                nextPartDate = new Date(currentDate.getTime() + (5 * 60 * 60 * 1000));
                break;
            case 14:
                nextPartDate = new Date(currentDate.getTime() + (5 * 60 * 60 * 1000));
                break;
            case 19:
                nextPartDate = new Date(currentDate.getTime() + (10 * 60 * 60 * 1000));
                break;
        }

        Log.d("COSA_HORA", "nextPartDate" + (Utils.GetUTCDatetimeAsDate(nextPartDate)));
        Log.d("COSA_HORA", "nowDate" + (nowDate));

        long difference = Utils.getDifferenceBetweenDates(nowDate, Utils.GetUTCDatetimeAsDate(nextPartDate));

        TextView nextPositionText = (TextView) findViewById(R.id.nextPositionText);
        // A gap of more than five minutes is shown as a duration. A smaller gap, including one for
        // a slot already past, shows the coming-soon text.
        if (difference > 5 * 60 * 1000) {
            nextPositionText.setText(getString(R.string.ranking_next_position) + ": " + Utils.convertTimeToHumanReadable(difference, true));
        } else {
            nextPositionText.setText(getString(R.string.ranking_next_position) + ": " + getString(R.string.ranking_coming_soon));

        }


    }

    /**
     * Whether any position was included: build() throws IllegalStateException when none was.
     */
    private boolean hasPositions(LatLngBounds.Builder boundsBuilder) {
        try {
            boundsBuilder.build();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Judges the sign from the text alone: any '-' anywhere makes it false, so text like "-1h" is
     * rejected while "2h 5m" passes.
     */
    private boolean isPositiveNumber(String etf ){
        if(etf.contains("-"))
            return false;
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens HomeActivity with the saved section index, CLEAR_TOP reuses an existing
        // HomeActivity in the task and closes the activities above it, and this activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent homeActivityIntent = new Intent(this, HomeActivity.class);
            homeActivityIntent.putExtra("menuSectionIndexKey", menuSectionIndex);
            homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeActivityIntent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops queued ticks from posting updateUI to a destroyed activity.
        if (playerTimer != null) {
            playerTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Runs after onCreate and replaces boatMapObjectsMap and allBoatsBoundsBuilder. Only boats
     * whose latest dated status is not STM get an entry, which keeps the boat's marker and the
     * full track drawn here in place of the track drawn before, so resetMap removes both.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Drawing needs Google Play services; without them the tracks drawn in onCreate are left
        // as they are.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {

            Realm realm = Realm.getInstance(DrataLixApp.getAppContext());

            allBoatsBoundsBuilder = new LatLngBounds.Builder();
            // The previous map is kept so that markers can be carried over and the old tracks
            // removed.
            HashMap<String, BoatMapObject> drawnBoatMapObjectsMap = boatMapObjectsMap;
            boatMapObjectsMap = new HashMap<String, BoatMapObject>();

            RealmResults<BWBoatItem> boatsQueryResult = realm.where(BWBoatItem.class).findAll();

            for (BWBoatItem boatItem : boatsQueryResult) {

                // The locations are copied into a plain list so they can be sorted by date without
                // changing the stored order.
                List<BWBoatItemLocation> boatItemLocations = new ArrayList<BWBoatItemLocation>(boatItem.getBoatItemLocations());
                Collections.sort(boatItemLocations, BWBoatItemLocation.DATE_ORDERING);

                // Boats with no locations, or whose latest dated status is STM, get no entry in
                // the new map, so their earlier marker and track are no longer held in it.
                if (boatItemLocations.size() > 0 && !boatItemLocations.get(boatItemLocations.size() - 1).getRaceStatus().equals(BWRaceStatus.BWRaceStatusSTM.getStatus())) {

                    BWBoatItemLocation boatItemLocationLast = boatItemLocations.get(boatItemLocations.size() - 1);

                    List<LatLng> boatPositionsArray = new ArrayList<LatLng>();
                    double boatBearing = 0;

                    LatLng boatLastPosition = new LatLng(boatItemLocationLast.getLatitude(), boatItemLocationLast.getLongitude());

                    for (int i = 0; i < boatItemLocations.size(); i++) {

                        BWBoatItemLocation boatItemLocation = boatItemLocations.get(i);

                        LatLng boatPosition = new LatLng(boatItemLocation.getLatitude(), boatItemLocation.getLongitude());
                        boatPositionsArray.add(boatPosition);

                        // The same bearing search as updateUI, done while walking the points: it
                        // starts at the second-to-last point and moves back until a nonzero
                        // heading toward the last point is found.
                        if (boatBearing == 0 && boatItemLocations.size() > 2 && i < boatItemLocations.size() - 2) {
                            BWBoatItemLocation boatPreviousItemLocation = boatItemLocations.get(boatItemLocations.size() - 2 - i); // Second last point
                            LatLng boatPreviousPosition = new LatLng(boatPreviousItemLocation.getLatitude(), boatPreviousItemLocation.getLongitude());
                            if (boatPreviousPosition != boatLastPosition) {
                                boatBearing = SphericalUtil.computeHeading(boatPreviousPosition, boatLastPosition);
                            }
                        }

                    }

                    if (boatBearing == 0) {
                        boatBearing = boatItemLocationLast.getHeading();
                    }

                    BoatMapObject boatMapObject = new BoatMapObject();
                    boatMapObject.setRankingPosition(boatItemLocationLast.getRankingPosition());
                    BoatMapObject drawnBoatMapObject = drawnBoatMapObjectsMap.get(boatItem.getBoatId());
                    if (drawnBoatMapObject != null) {
                        boatMapObject.setMarker(drawnBoatMapObject.getMarker());
                        if (drawnBoatMapObject.getPolyLine() != null) {
                            drawnBoatMapObject.getPolyLine().remove();
                        }
                    }

                    // The track is the boat's whole sorted history, while the bounds take only
                    // each boat's latest position.
                    if ((boatPositionsArray != null) && (boatPositionsArray.size() > 0)) {

                        PolylineOptions boatPolyLineOptions = new PolylineOptions().addAll(boatPositionsArray).width((int) Utils.dpToPx(2)).color(Color.parseColor("#C8" + boatItem.getHexColorString()));
                        boatMapObject.setPolyLine(googleMap.addPolyline(boatPolyLineOptions));
                        allBoatsBoundsBuilder.include(boatLastPosition);
                    }

                    boatMapObjectsMap.put(boatItem.getBoatId(), boatMapObject);

                }

            }

        }
    }

    /**
     * Loads a boat's pin image off the UI thread and then sets it as that boat's marker icon on
     * the UI thread.
     */
    private class updateBoatPinTask extends AsyncTask<String, Void, Bitmap> {
        private String boatId;
        private Marker boatMarker;

        public updateBoatPinTask(String boatId, Marker boatMarker) {
            this.boatId = boatId;
            this.boatMarker = boatMarker;
        }

        protected Bitmap doInBackground(String... urls) {
            // Pins are loaded at 21 dp square, using the disk-caching options set up in onCreate.
            ImageSize imageSize = new ImageSize((int) Utils.dpToPx(21), (int) Utils.dpToPx(21));
            return imageLoader.loadImageSync(urls[0], imageSize, displayBoatPinImageOptions);
        }

        protected void onPostExecute(Bitmap loadedImageBitmap) {
            // setIcon runs before the lookup, so the icon stays even when the boat id has no entry
            // (for example after onStart rebuilt the map) and the NullPointerException is dropped.
            try {
                this.boatMarker.setIcon(BitmapDescriptorFactory.fromBitmap(loadedImageBitmap));
                BoatMapObject boatMapObject = boatMapObjectsMap.get(boatId);
                boatMapObject.setMarker(boatMarker);
                boatMapObjectsMap.put(boatId, boatMapObject);
            } catch (NullPointerException exception) {
            }
        }
    }

    /**
     * Fills the default info window with the ranking position and marker title of the boat that
     * owns the marker in boatMapObjectsMap.
     */
    private class BoatInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        LayoutInflater inflater = null;

        BoatInfoWindowAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        // Default info window frame is used
        public View getInfoWindow(Marker marker) {
            return null;
        }

        // This changes the contents of pre-drawn info window frame
        public View getInfoContents(Marker marker) {

            View view = null;

            // Returns null when no boat owns the marker, and the map then shows its default
            // contents.
            Iterator<Map.Entry<String, BoatMapObject>> boatMapObjectIterator = boatMapObjectsMap.entrySet().iterator();

            while (boatMapObjectIterator.hasNext()) {
                Map.Entry<String, BoatMapObject> entry = boatMapObjectIterator.next();
                BoatMapObject boatMapObject = entry.getValue();
                if (marker.equals(boatMapObject.getMarker())) {

                    view = inflater.inflate(R.layout.map_info_window_boat, null);

                    TextView boatRankingPositionText = (TextView) view.findViewById(R.id.boatRankingPositionText);
                    // Shows the position followed by ". ", so third place reads "3. " before the
                    // name.
                    boatRankingPositionText.setText(String.valueOf(boatMapObject.getRankingPosition()) + ". ");

                    TextView boatNameText = (TextView) view.findViewById(R.id.boatNameText);
                    boatNameText.setText(marker.getTitle());

                    break;
                }
            }

            return view;
        }

    }

    /**
     * Each Timer tick runs on the Timer's own thread and posts one frame to the UI thread, where
     * the map and the views can be changed.
     */
    class UpdatePlayerSliderTimerTask extends TimerTask {

        public void run() {
            runOnUiThread(new Runnable() {

                public void run() {
                    // A tick that arrives after the last frame only cancels the timer.
                    if (playerCounter < playerDatesArray.size()) {

                        for (int i = 0; i < 5; i++) {
                            Log.i(TAG, "=============================================================");
                        }
                        Log.i(TAG, "PLAYER COUNT " + playerCounter);
                        for (int i = 0; i < 5; i++) {
                            Log.i(TAG, "=============================================================");
                        }

                        updateUI();

                        // Frame 0 snaps to the left end. Later frames move by the line width
                        // divided by n - 1, capped so the slider's centre stays on the right end:
                        // a 400 px line with 5 dates moves 100 px per frame.
                        if (playerCounter == 0) {
                            playerSliderLayout.setX(playerSliderXInit);
                        } else {
                            float playerSliderBtnNewX = Math.min(playerLineLayout.getX() + playerLineLayout.getWidth() - (playerSliderLayout.getWidth() / 2), playerSliderLayout.getX() + (playerLineLayoutWidth / (playerDatesArray.size() - 1)));
                            playerSliderLayout.setX(playerSliderBtnNewX);
                        }

                        playerCounter++;

                        // After the last date, playback stops and the counter goes back to 0, so
                        // the next play press starts with resetMap.
                        if (playerCounter == playerDatesArray.size()) {
                            if (playerTimer != null) {
                                playerTimer.cancel();
                            }
                            playPauseBtn.setSelected(false);
                            playerCounter = 0;
                        }

                    } else {
                        if (playerTimer != null) {
                            playerTimer.cancel();
                        }
                    }
                }

            });
        }

    }

    /**
     * Lets the slider be dragged to a date. Returning true from onDown and onSingleTapUp makes the
     * detector consume those events, and the touch listener uses that to stop playback.
     */
    private class PlayerSliderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // The finger's x relative to the timeline layout, matched against the stop positions.
            float x = e2.getRawX() - playerTimeLineLayout.getX();

            // Starts larger than any on-screen distance, so the first stop checked always becomes
            // the first candidate.
            float positionClosest = 100000;
            int indexPositionClosest = 0;

            for (int i = 0; i < playerPositionsArray.size(); i++) {
                float distance = Math.abs(playerPositionsArray.get(i) - x);
                if (distance < positionClosest) {
                    indexPositionClosest = i;
                    positionClosest = distance;
                }
            }

            playerSliderLayout.setX(playerPositionsArray.get(indexPositionClosest));
            // The extra right-end stop, index n, is clamped to the last date, n - 1.
            int playerCounterNew = Math.min(playerDatesArray.size() - 1, Math.max(0, indexPositionClosest));
            // The signed jump tells updateUI whether to append to the tracks or trim them.
            playerCounterDifference = playerCounterNew - playerCounter;

            // Dragging within the same stop draws nothing.
            if (playerCounterDifference != 0) {

                playerCounter = playerCounterNew;

                // Jumping to the first date starts over from an empty map.
                if (playerCounter == 0) {
                    resetMap();
                }

                updateUI();
            }

            return true;
        }

    }

}
