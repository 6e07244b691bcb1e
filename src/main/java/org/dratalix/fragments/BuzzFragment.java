package org.dratalix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.dratalix.R;
import org.dratalix.adapters.BuzzListAdapter;
import org.dratalix.adapters.HashtagListAdapter;
import org.dratalix.data.ConfigHelper;
import org.dratalix.media.MediaManager;
import org.dratalix.media.TwitterValues;
import org.dratalix.models.GetTweetsResponse;
import org.dratalix.utils.Utils;

/**
 * Lists tweets that match the configured hashtags. A checkbox panel, opened and closed from the
 * options menu, narrows the list.
 */
public class BuzzFragment extends Fragment implements MediaManager.OnTwitterAuthenticateSuccess, 
														MediaManager.OnTweetsFromHashtagRetieved, 
														AdapterView.OnItemClickListener{

	private ListView tweetsListView;
	private RelativeLayout hashtagListContainer;
	private ListView hashtagListView;
	private ProgressBar progressBar;		
	
	private List<String> hashtagsList;
	private String currentQuery;
	private boolean isHashtagMenuVisible = false;
	private List<String> selectedHashtagsList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buzz, container, false);
		
		tweetsListView = (ListView) view.findViewById(R.id.fragment_buzz_list);
		hashtagListContainer = (RelativeLayout) view.findViewById(R.id.fragment_buzz_hashtag_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.marker_progress);
		progressBar.setVisibility(View.VISIBLE);
				
		// This runs before the token check so that hashtagsList is set before loadTweets builds
		// its query.
		loadHashtagFilters(view);
		
		// If token exists -> load Tweets
		if(TwitterValues.ACCESS_TOKEN.equals(""))
			MediaManager.authenticateWithTwitter(getActivity(), "BUZZ_FRAGMENT_NAME");
		else
			loadTweets();
		
		this.setHasOptionsMenu(true);
		
		return view;
	}
	
	private void loadHashtagFilters(View view) {
		// Get filter hashtags from the config
		String stringBuzzHashtags = ConfigHelper.getBuzzHashtags();
		
		// HASHTAG LISTVIEW
		hashtagListView = (ListView) view.findViewById(R.id.fragment_buzz_hashtag_list);
		if(!Utils.isStringEmpty(stringBuzzHashtags)){
			// Gson turns a JSON array of strings into a list of String. When the config value is
			// empty, hashtagsList stays null and the list gets no adapter.
			hashtagsList = new Gson().fromJson(stringBuzzHashtags, List.class);
			// The list keeps each row's checked state, also for rows scrolled off screen.
			hashtagListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			hashtagListView.setAdapter(new HashtagListAdapter(getActivity(), hashtagsList));
			hashtagListView.setOnItemClickListener(this);
		}
	}
	
	/*****************************************/
	/***	TWITTER CALLBACKS	   **************/
	/**************************************/
	@Override
	public void twitterAuthenticationSuccess() {
		loadTweets();
	}
	
	/**
	 * An empty selection means every configured hashtag is queried. With no configured hashtag
	 * there is nothing to ask for.
	 */
	private void loadTweets() {
		if(hashtagsList == null || hashtagsList.isEmpty()) {
			progressBar.setVisibility(View.GONE);
			return;
		}
		// Get tweets regarding to the hashtag list query
		if(selectedHashtagsList.size() == 0)
			currentQuery = getQueryFromHashtagList(hashtagsList);
		else
			currentQuery = getQueryFromHashtagList(selectedHashtagsList);
		MediaManager.loadTweetsFromHashtag(getActivity(), "BUZZ_FRAGMENT_NAME", currentQuery);
	}
	
	/**
	 * Joins the hashtags with OR, e.g. [x, y, z] gives "x OR y OR z". At least one entry is
	 * needed, because get(0) throws on an empty list.
	 */
	private String getQueryFromHashtagList(List<String> hashtagsList) {
		String result = hashtagsList.get(0);
		for (int i = 1 ; i < hashtagsList.size() ; i++) {
			result += " OR " + hashtagsList.get(i);
		}
		return result;
	}

	@Override
	public void tweetsFromHashtagRetieved(GetTweetsResponse tweetsResponse) {
		// Each result replaces the whole adapter. It also hides the progress bar shown at creation
		// or by a filter change.
		BuzzListAdapter adapter = new BuzzListAdapter(getActivity(), tweetsResponse.getStatuses());
		tweetsListView.setAdapter(adapter);
		progressBar.setVisibility(View.GONE);
	}
		
	/*****************************************/
	/***	OPTIONS MENU	   **************/
	/**************************************/
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.buzz_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.filter_hashtags) {
			// Closing the panel is what applies the filter. Opening it only shows the checkboxes.
			if (isHashtagMenuVisible) {
				hashtagListContainer.setVisibility(View.GONE);
				isHashtagMenuVisible = false;
				filterResultsFromHashtags();
				item.setIcon(R.drawable.hashtag);
			} else {
				hashtagListContainer.setVisibility(View.VISIBLE);
				isHashtagMenuVisible = true;
				item.setIcon(R.drawable.hashtag_selected);
			}
	    }
		
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Clearing first means unchecking everything falls back to all hashtags. List position i is
	 * paired with hashtagsList entry i, so both must keep the same order.
	 */
	private void filterResultsFromHashtags() {
		//  From hashtag listview 
		selectedHashtagsList.clear();
		progressBar.setVisibility(View.VISIBLE);
		
		// Get Hashtags selected
		for (int i = 0 ; i < hashtagListView.getCount() ; i++) {
			if (hashtagListView.isItemChecked(i)) {
				selectedHashtagsList.add(hashtagsList.get(i));
			}
		}
		
		// Query using those hashtags
		loadTweets();
	}
	
	
	/*****************************************/
	/***	 LISTENERS			   **************/
	/**************************************/
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Log.d("BWR_LOG", "Item clicked");
		// A tap anywhere on the row flips its checked state in the list, which is what
		// filterResultsFromHashtags reads; the checkbox shows it.
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.hashtags_list_item_checkbox);
		checkbox.setChecked(hashtagListView.isItemChecked(position));
	}


}
