package org.dratalix.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.dratalix.DrataLixApp;
import org.dratalix.R;
import org.dratalix.adapters.HomeListAdapter;
import org.dratalix.data.BWBoatItem;
import org.dratalix.data.BWBoatItemLocation;
import org.dratalix.data.BWRaceStatus;
import org.dratalix.data.BoatMapObject;
import org.dratalix.data.ConfigHelper;
import org.dratalix.media.MediaManager;
import org.dratalix.media.TwitterValues;
import org.dratalix.utils.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen with a satellite race map showing each boat's trace and pin, the boat list ordered
 * by ranking, and a ticker of recent tweets.
 */
public class HomeFragment extends Fragment implements MediaManager.OnTwitterAuthenticateSuccess, MediaManager.OnTweetsFromUserRetieved, AdapterView.OnItemClickListener {
	
	private String TAG = HomeFragment.class.getSimpleName();
	private final int mapZoomPadding = 35;
	public static final int INITIAL_ZOOM = 12;
	
	private MapFragment googleMapFragment;
	private GoogleMap googleMap;
	
	private HomeListAdapter adapter;
	private LatLngBounds.Builder allBoatsBoundsBuilder;
	private LinearLayout tickerContainer;
	private TextView tickerTextView;
	
	private HashMap<String, BoatMapObject> boatMapObjectsMap;
	
	
    private ImageLoaderConfiguration imageLoaderConfiguration;
    private ImageLoader imageLoader;
    
    private DisplayImageOptions displayBoatPinImageOptions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		
		// Initialize ImageLoader object
        imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(DrataLixApp.getAppContext()).build();
        // ImageLoader is a shared singleton. It must be set up here before any updateBoatPinTask
        // uses it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageLoaderConfiguration);
        
        displayBoatPinImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();
        
		// Above API 19 the map fragment is looked up as a child of this fragment. Otherwise it is
		// looked up in the activity's fragment manager.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
			googleMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
		else
			googleMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);
		
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())==ConnectionResult.SUCCESS){
			  googleMap = googleMapFragment.getMap(); 
			  googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			  googleMap.setMyLocationEnabled(false);
			  googleMap.getUiSettings().setCompassEnabled(false);
			  googleMap.getUiSettings().setRotateGesturesEnabled(false);
			  googleMap.getUiSettings().setZoomControlsEnabled(false);
			  googleMap.getUiSettings().setZoomGesturesEnabled(true);
			  googleMap.getUiSettings().setTiltGesturesEnabled(false);
			  googleMap.getUiSettings().setMyLocationButtonEnabled(false);
			  
			  // Clearing leaves an empty map for onStart to draw traces and markers on.
			  googleMap.clear();
			  
			  // Set a custom infowindow adapter
			  googleMap.setInfoWindowAdapter(new BoatInfoWindowAdapter(LayoutInflater.from(DrataLixApp.getAppContext())));
		}
		else {
			new AlertDialog.Builder(getActivity())
            .setTitle("Barcelona World Race")
            .setMessage(getString(R.string.error_missing_google_play_services))
            .setPositiveButton(R.string.install_google_play_services, new DialogInterface.OnClickListener() {                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	Utils.openAppInGooglePlay(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE, getActivity());
                }
            })
            .setNegativeButton(R.string.dont_install_google_play_services, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
		}
		
		// The two extra list headers appear only once the race has started.
		if(ConfigHelper.getIsRaceStarted()) {
			view.findViewById(R.id.fragment_home_dlt_header).setVisibility(View.VISIBLE);
			view.findViewById(R.id.fragment_home_etf_header).setVisibility(View.VISIBLE);
		}
		
		
		loadBoatList(view);
		
		loadTicker(view);
		
		
		return view;
	}
	
	private void loadBoatList(View view) {
		Realm realm = Realm.getInstance(getActivity());
		
		// list of all boats ordered by the ranking position
		RealmResults<BWBoatItem> boatsQueryResult = realm.where(BWBoatItem.class).findAll();
		// Sorting a copy leaves the query results untouched. List positions then match
		// adapter.getItem in onItemClick.
		List<BWBoatItem> modifiableList = new ArrayList<BWBoatItem>(boatsQueryResult);
		Collections.sort(modifiableList, BWBoatItem.RANKING_ORDERING);
		
		// Create adapter with the initial boat list (by ranking)
		adapter = new HomeListAdapter(getActivity(), modifiableList);
		
		// Populate boats listview with the initialboat list
		ListView lv = (ListView) view.findViewById(R.id.fragment_home_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}
	
	private void loadTicker(View view) {
		tickerContainer	= (LinearLayout) view.findViewById(R.id.fragment_home_news_container);		
		tickerTextView = (TextView) view.findViewById(R.id.fragment_home_ticker);
		// A TextView marquee only scrolls while it is selected, so selection is set here rather
		// than waiting for focus.
		tickerTextView.setSelected(true);
		
		if(TwitterValues.ACCESS_TOKEN.equals(""))
			MediaManager.authenticateWithTwitter(getActivity(), "HOME_FRAGMENT_NAME");
		else
			MediaManager.loadTweetsFromUser(getActivity());
	}


	@Override
	public void onStart() {
		super.onStart();
		
		// Show Race map from Google Map Services
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())==ConnectionResult.SUCCESS) {
			
			// The bounds, the boat lookup map and the drawn traces and markers are rebuilt on every
			// start. Only boats drawn this time are found by openBoatOnMap and the info window.
			Realm realm = Realm.getInstance(DrataLixApp.getAppContext());
			this.allBoatsBoundsBuilder = new LatLngBounds.Builder();	
			boatMapObjectsMap = new HashMap<String, BoatMapObject>();
			googleMap.clear();
			
			// Get List of all boats
			RealmResults<BWBoatItem> boatsQueryResult = realm.where(BWBoatItem.class).findAll();
			for (BWBoatItem boatItem : boatsQueryResult) {
				
				// Get boat location LIST
				List<BWBoatItemLocation> boatItemLocations = new ArrayList<BWBoatItemLocation>(boatItem.getBoatItemLocations()); // make a copy of the list to order without altering the original list
				// Sorted oldest first, so the last element is the most recent fix.
				Collections.sort(boatItemLocations, BWBoatItemLocation.DATE_ORDERING);
				
				// Skip the boat if it has no location yet or its last location has the STM race status
				if (boatItemLocations.size() > 0 && !boatItemLocations.get(boatItemLocations.size()-1)
						.getRaceStatus().equals(BWRaceStatus.BWRaceStatusSTM.getStatus())) {
					
					// Randomize boat position, if enabled
					if (DrataLixApp.RANDOMIZE_BOAT_POSITIONS) {
						for (int i = 0 ; i < boatItemLocations.size() ; i++) {
							BWBoatItemLocation boatItemLocation = boatItemLocations.get(i);
							LatLng boatPosition = new LatLng(boatItemLocation.getLatitude(), boatItemLocation.getLongitude());
							// Each offset is a random sign times 0 to 99 hundredths, giving a
							// range of -0.99 to +0.99 degrees. For example, sign -1 with 37 gives
							// -0.37.
							float latitudeEpsilon = (new Random().nextInt(2)==0 ? -1 : 1) * (new Random().nextInt(100))/100.0f;
							float longitudeEpsilon = (new Random().nextInt(2)==0 ? -1 : 1) * (new Random().nextInt(100))/100.0f;
							boatItemLocation.setLatitude(boatPosition.latitude + latitudeEpsilon);
							boatItemLocation.setLongitude(boatPosition.longitude + longitudeEpsilon);
							boatItemLocations.set(i, boatItemLocation);
						}
					}
					
					// Create a list with the locations of the boat (the trace of the boat in the map)
					if (boatItemLocations.size() > 0) {
						
						BWBoatItemLocation boatItemLocationLast = boatItemLocations.get(boatItemLocations.size()-1);
						
						List<LatLng> boatPositionsArray = new ArrayList<LatLng>();
						
						// GET LAST BOAT POSITION (for the boat ICON)
						// Calculate the boat bearing based on the last locations
						double boatBearing = 0;
						LatLng boatLastPosition = new LatLng(boatItemLocationLast.getLatitude(), boatItemLocationLast.getLongitude());
						for (int i = 0 ; i < boatItemLocations.size() ; i++) {
							
							// Add current position to the boat trace
							BWBoatItemLocation boatItemLocation = boatItemLocations.get(i);
							LatLng boatPosition = new LatLng(boatItemLocation.getLatitude(), boatItemLocation.getLongitude());
							boatPositionsArray.add(boatPosition);
							
							// Calculate boat bearing
							if (boatBearing == 0 && boatItemLocations.size() > 2 && i < boatItemLocations.size()-2) {
								// With three or more fixes, the first pass (i = 0) takes the
								// second-to-last fix and measures the heading from it to the last
								// fix. Later passes only retry while the heading is still exactly
								// 0.
								BWBoatItemLocation bwBoatPreviousItemLocation = boatItemLocations.get(boatItemLocations.size() - 2 - i);
								LatLng boatPreviousPosition = new LatLng(bwBoatPreviousItemLocation.getLatitude(), bwBoatPreviousItemLocation.getLongitude());
								
								// Set boat bearing only with the most recent different location
								if (boatPreviousPosition != boatLastPosition)
									boatBearing = SphericalUtil.computeHeading(boatPreviousPosition, boatLastPosition);
							}
						}
						
						// With two or fewer fixes, or a computed heading of exactly 0, the stored
						// heading of the last fix is used instead.
						if (boatBearing == 0) // fallback
							boatBearing = boatItemLocationLast.getHeading();
						
						// CREATE BOAT MAP OBJECT (to be added to the HashMap)
						BoatMapObject boatMapObject = new BoatMapObject();
						// Ranking comes from the most recent fix, and the info window shows this
						// value.
						boatMapObject.setRankingPosition(boatItemLocationLast.getRankingPosition());
									
						// CREATE TRACE POLYLINE AND ADD TO THE MAP
						if (boatPositionsArray != null && boatPositionsArray.size() > 0) {
							// Color.parseColor reads #AARRGGBB, so the boat colour must be six hex
							// digits. The C8 prefix sets alpha to 200 of 255.
							PolylineOptions boatPolyLineOptions = new PolylineOptions()
																			.addAll(boatPositionsArray)
																			.width((int)Utils.dpToPx(2))
																			.color(Color.parseColor("#C8" + boatItem.getHexColorString()));

							googleMap.addPolyline(boatPolyLineOptions);
							
							// Only each boat's last position goes into the bounds, not its whole
							// trace, so the initial camera frames current positions.
							allBoatsBoundsBuilder.include(boatLastPosition);						
							
							// Add boat marker with boat picture icon and set title
							MarkerOptions boatMarkerOptions = new MarkerOptions()
																	.position(boatLastPosition)
																	.title(boatItem.getName())
																	.rotation((float) boatBearing);
							
							Marker boatMarker = googleMap.addMarker(boatMarkerOptions);
							// The marker shows the default icon until the pin image loads.
							boatMapObject.setMarker(boatMarker);
							updateBoatPinTask updateTask = new updateBoatPinTask(boatItem.getBoatId(), boatMarker);
							updateTask.execute(boatItem.getMapPinImgUrlString());
						}							
						
						boatMapObjectsMap.put(boatItem.getBoatId(), boatMapObject);
					}
				}
				
				
			}
			
			// Every boat in the lookup map has its last position in the bounds; with none, there is
			// nothing to frame.
			if (allBoatsBoundsBuilder != null && !boatMapObjectsMap.isEmpty()) {
				// Set initial camera to show whole race using LatLngBounds
				final View mapView = googleMapFragment.getView();
			    // newLatLngBounds needs the map view's size, so the camera move waits for the
			    // first layout pass.
			    if (mapView.getViewTreeObserver().isAlive()) {
			        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			            @SuppressWarnings("deprecation")
			            @SuppressLint("NewApi")
			            @Override
			            public void onGlobalLayout() {
			            	// check if the API is high enough to use the new method OR the deprecated one
			            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			            		// The listener is removed on its first call so the camera is set
			            		// only once per start.
			            		mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            	} else {
			            		mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			            	}
			            	
			            	CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
							    allBoatsBoundsBuilder.build(), (int) Utils.dpToPx(mapZoomPadding));
			            	// Before the start, the camera jumps to the bounds and then zooms to
			            	// INITIAL_ZOOM around that centre. Once racing, it animates to frame
			            	// all boats.
			            	if (!ConfigHelper.getIsRaceStarted()) {
			            		googleMap.moveCamera(update); // move to LatLng bounds
				            	// animate camera to a fixed zoom
				            	CameraUpdate zoom = CameraUpdateFactory.zoomTo(INITIAL_ZOOM);
			            		googleMap.animateCamera(zoom);
			            	}
			            	else {
			            		googleMap.animateCamera(update);
			            	}
			            	Log.d("LOG_MAP", "mapZoomPadding: " + mapZoomPadding);
			            }
			        });
			    }
			}
			
		 }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())==ConnectionResult.SUCCESS) {
			BWBoatItem boat = adapter.getItem(position);
			openBoatOnMap(boat.getBoatId());
		}
	}
	
	// Open selected boat info window (position and name) on the map
	private void openBoatOnMap(String boatId) {
		// Only boats drawn in onStart are in the map. A boat that was skipped there is ignored
		// here.
		if (boatMapObjectsMap.containsKey(boatId)) {	
			BoatMapObject boatMapObject = boatMapObjectsMap.get(boatId);
			Marker boatMarker = boatMapObject.getMarker();
			
			// Move camera to boat position, but at a normalized zoom level
		    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(boatMarker.getPosition(), 5));
		    
			// Show Marker Info Window
		    boatMarker.showInfoWindow();
		}
	}

	
	/*****************************************/
	/***	TWITTER CALLBACKS	   **************/
	/**************************************/
	@Override
	public void twitterAuthenticationSuccess() {
		MediaManager.loadTweetsFromUser(getActivity());
	}

	@Override
	public void tweetsFromUserRetieved(JSONArray tweetsArrayJSON) {
		tickerContainer.setVisibility(View.VISIBLE);
		String textTweets = "";
		int counter = 0;
		// At most three tweets are joined, and non-object entries are skipped without being
		// counted. The wide spacing separates the tweets in the scrolling ticker.
		for (int i = 0 ; i < tweetsArrayJSON.length() && counter < 3 ; i++) {
			JSONObject tweetJSON = tweetsArrayJSON.optJSONObject(i);
			if (tweetJSON != null) {
				textTweets += tweetJSON.optString("text", "") + "                          ";
				Log.w("BWR_LOG", "Tweet: " + tweetJSON.optString("text", "<No text>"));
				counter++;
			}
		}
		tickerTextView.setText(textTweets);
	}

		
	/* Image loader to set the boat pin icon and the marker property */
	
	/**
	 * Loads the boat pin icon asynchronously and sets it on the boat marker
	 */
	private class updateBoatPinTask extends	AsyncTask<String, Void, Bitmap> {
		private String boatId;
		private Marker boatMarker;
		
		public updateBoatPinTask (String boatId, Marker boatMarker) {
			this.boatId = boatId;
			this.boatMarker = boatMarker;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Pins are decoded at 21 dp square. Disk caching lets later starts reuse the
			// downloads.
			ImageSize targetSize = new ImageSize((int)Utils.dpToPx(21), (int)Utils.dpToPx(21));
			return imageLoader.loadImageSync(params[0], targetSize, displayBoatPinImageOptions);
		}

		@Override
		protected void onPostExecute(Bitmap loadedImageBitmap) {
			try {
				// Any NullPointerException below is ignored. If boatId is no longer in
				// boatMapObjectsMap, the icon is set but the marker is not stored.
				boatMarker.setIcon(BitmapDescriptorFactory.fromBitmap(loadedImageBitmap));
				BoatMapObject boatMapObject = boatMapObjectsMap.get(boatId);
				boatMapObject.setMarker(boatMarker);
				boatMapObjectsMap.put(boatId, boatMapObject);
			}
			catch (NullPointerException e) {
				
			}
		}
	}

	/* === CUSTOM INFO WINDOW FOR THE BOATS MARKERS ==== */
	private class BoatInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		
		LayoutInflater inflater=null;
		
		BoatInfoWindowAdapter(LayoutInflater inflater) {
	        this.inflater=inflater;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null keeps the default window frame and asks getInfoContents for the body.
			return(null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			View view = null;
			
			// The clicked marker is matched by scanning all boats. If none matches, the null view
			// falls back to the default contents.
			for (Map.Entry<String, BoatMapObject> entry : boatMapObjectsMap.entrySet()) {
				BoatMapObject boatMapObject = entry.getValue();
				if (boatMapObject.getMarker().equals(marker)) {
					view = inflater.inflate(R.layout.map_info_window_boat, null);
					
					TextView boatRankingPositionText = (TextView) view.findViewById(R.id.boatRankingPositionText);
					boatRankingPositionText.setText(boatMapObject.getRankingPosition() + ". ");
					
					TextView boatNameText = (TextView) view.findViewById(R.id.boatNameText);
					boatNameText.setText(marker.getTitle());
					
					// We found the boat clicked, break free!!
					break;
				}
			}

			return(view);
		}
	}
	
	/*****************************************/
	/***	STOP MAPVIEW		   **************/
	/**************************************/
	
	@Override
    public void onDestroyView() {
        // The map fragment is removed before the view goes, so a later onCreateView inflates a
        // fresh one under the same id.
        MapFragment f = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.mapFragment);
        if (f != null) {
			try {
				getFragmentManager().beginTransaction().remove(f).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
        super.onDestroyView();
    }
}
