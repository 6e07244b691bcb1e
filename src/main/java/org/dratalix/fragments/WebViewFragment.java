/*
 * Shows a web page in a WebView with an optional filter list chosen by pageId: news categories
 * parsed from saved JSON (1), three fixed media sections (2) or the stored boats (3). onCreate
 * reads the arguments set by newInstance, then onCreateView builds the filter list and loads the
 * start page. A news page may instead open an article named by a push-notification extra. Picking
 * a filter appends a suffix to the base url, hides the list and reloads the WebView, while the
 * options menu's filter item shows or hides the list, tracked by isMenuVisible.
 */
package org.dratalix.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.dratalix.DrataLixApp;
import org.dratalix.R;
import org.dratalix.adapters.TeamsListAdapter;
import org.dratalix.adapters.WebViewListAdapter;
import org.dratalix.data.BWBoatItem;
import org.dratalix.data.ConfigHelper;
import org.dratalix.models.NewsCategoryName;
import org.dratalix.utils.Utils;

public class WebViewFragment extends Fragment implements AdapterView.OnItemClickListener {
    private String TAG = "WebviewFragment";
    /**
     * These Bundle keys are shared by newInstance and onCreate; both must use the same key for
     * each value.
     */
    private static final String ARG_PARAM1 = "paramURL";
    private static final String ARG_PARAM2 = "paramScalable";
    private static final String ARG_PARAM3 = "paramPageId";
    private WebView myWebView;
    private ListView filtersListView;
    private RelativeLayout filtersListContainer;
    /**
     * Copies the newsCategories keys into a list so a row position maps to a key; HashMap order is
     * unspecified but fixed once copied, and both the adapter and onItemClick index this same
     * list.
     */
    private ArrayList<String> newsCategoriesKeySet;
    //Params
    private String url = "";
    private boolean scalable = true;
    /**
     * 1, 2 and 3 select the news, media and teams filters; any other value gets no filter adapter
     * and the global menu.
     */
    private int pageId = 0;
    /**
     * True while filtersListContainer is shown; it decides what the next tap on the filter item
     * does.
     */
    private boolean isMenuVisible = false;
    Map<String, NewsCategoryName> newsCategories = null;
    private ArrayList<String> mediaCategories = null;
    private RealmResults<BWBoatItem> teamsList = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 URL to load.
     * @param param2 Whether the page can be zoomed.
     * @param param3 Page id, selects the filter list.
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance(String param1, boolean param2, int param3) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, param3);
        // Arguments are stored on the fragment so onCreate can read them again when the system
        // recreates it.
        fragment.setArguments(args);
        return fragment;
    }
    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay: empty url, scalable true, pageId 0.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_PARAM1);
            scalable = getArguments().getBoolean(ARG_PARAM2);
            pageId = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        myWebView = (WebView) rootView.findViewById(R.id.webview);
        // myWebView must be assigned before either load call, since loadWebView configures it.
        loadFilters(rootView);
        if(pageId == 1){
            callNewsWithProperUrl();
        } else {
            loadWebView(url);
        }
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void callNewsWithProperUrl() {
        //Check if is coming from news notification
        Bundle bundle = getActivity().getIntent().getExtras();
        // getString with a "" default treats a missing extra like an empty one, so the article
        // opens only when the app-wide notification flag is set and the path is non-empty.
        if(DrataLixApp.isNewsNotification && bundle != null && !bundle.getString("PUSH_NEWS_SELECTED_URL","").equals("")){
            loadWebView("http://www.regatta-news.example/" + bundle.getString("PUSH_NEWS_SELECTED_URL"));
            //Make sure to delete the saved values to avoid load them each time users click on news
            DrataLixApp.isNewsNotification = false;
            getActivity().getIntent().putExtra("PUSH_NEWS_SELECTED_URL", "");
            getActivity().getIntent().putExtra("menuSectionIndexKey", 0);
        } else {
            //News web load the news by category
            String selectedCategory = ConfigHelper.getSelectedNewsCategories();
            // An empty saved category yields the base url followed by a bare slash.
            loadWebView(url+"/"+selectedCategory);
        }
    }

    private void loadWebView(String selectedUrl){
        // Null or empty URLs are ignored and the current page stays; onItemClick relies on this
        // when no media title matches.
        if (selectedUrl != null && !selectedUrl.equals("")) {
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.getSettings().setUseWideViewPort(true);
            // Both branches start at initial scale 1 with a wide viewport; only scalable pages
            // also get pinch zoom, with the on-screen zoom buttons hidden.
            if (!scalable) {
                myWebView.setInitialScale(1);
            } else {
                myWebView.setInitialScale(1);
                myWebView.getSettings().setSupportZoom(true);
                myWebView.getSettings().setBuiltInZoomControls(true);
                myWebView.getSettings().setDisplayZoomControls(false);
            }

            //Hide the site's header, footer, sidebar and social elements once the page has loaded
            myWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The statements run in sequence inside one function, so if a targeted element
                    // is absent its lookup throws and the lines after it are skipped.
                    myWebView.loadUrl("javascript:(function() { document.getElementsByTagName('header')[0].style.display=\"none\"; "+
                                "document.getElementById('header').style.display='none';\n" +
                                "document.getElementById('footer').style.display='none';\n" +
                                "document.getElementById('fb-root').style.display='none';\n" +
                                "document.getElementsByClassName('col-md-3')[0].style.display='none';\n" +
                                "document.getElementsByClassName('skyscraper-wrap')[0].style.display='none';\n" +
                                "document.getElementsByClassName('scrolltop')[0].style.display='none';\n" +
                                "document.getElementsByClassName('social-bottom')[0].style.display='none';\n" +
                                "document.getElementsByClassName('page-meta')[0].style.display='none';\n" +
                            "})()");
                }
            });

            myWebView.loadUrl(selectedUrl);
        }
    }

    private void loadFilters(View rootView){
        //Filters
        filtersListView = (ListView) rootView.findViewById(R.id.fragment_web_view_filter_list);
        filtersListContainer =  (RelativeLayout) rootView.findViewById(R.id.fragment_web_view_filter_layout);
        ArrayAdapter adapter = null;
        switch (pageId){
            case 1:
                // Categories arrive as a JSON object mapping each key to a NewsCategoryName; when
                // Utils.isStringEmpty reports the string empty, the adapter stays null and no
                // filter list is attached.
                String stringNewsCategories = ConfigHelper.getNewsCategories();
                if (!Utils.isStringEmpty(stringNewsCategories)) {
                    //Parse news info and fill data
                    newsCategories = new Gson().fromJson(stringNewsCategories, new TypeToken<HashMap<String, NewsCategoryName>>() {}.getType());
                    newsCategoriesKeySet  = new ArrayList<String>(newsCategories.keySet());
                    adapter = new WebViewListAdapter(getActivity(), newsCategoriesKeySet, newsCategories);
                }
            break;
            case 2:
                mediaCategories = new ArrayList<String>();
                mediaCategories.add(getString(R.string.media_videos_title));
                mediaCategories.add(getString(R.string.media_photos_title));
                mediaCategories.add(getString(R.string.media_publications_title));
                adapter = new WebViewListAdapter(getActivity(), mediaCategories, null);
            break;
            case 3:
                //Get teams info and fill list
                Realm realm = Realm.getInstance(getActivity());
                teamsList = realm.where(BWBoatItem.class).findAll();
                adapter = new TeamsListAdapter(getActivity(), teamsList, null);
            break;
        }
        // Only a built adapter gets the click listener; for other pageIds the list stays empty and
        // onItemClick is never reached.
        if(adapter != null){
            filtersListView.setAdapter(adapter);
            filtersListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.teams_list_item_checkbox);
        // Runs before the switch so case 1 reads the checkbox state after this click.
        toggleCheckbox(parent, position, checkBox);
        String newUrl = "";
        //Load url of each kind of filter
        switch (pageId){
            case 1:
                if(checkBox.isChecked()){
                    // The chosen key is saved so the next callNewsWithProperUrl opens the same
                    // category; unchecking saves "" and returns to the unfiltered url.
                    ConfigHelper.saveSelectedNewsCategories(newsCategoriesKeySet.get(position));
                    newUrl = url + "/" + newsCategoriesKeySet.get(position);
                } else {
                    ConfigHelper.saveSelectedNewsCategories("");
                    newUrl = url;
                }
            break;
            case 2:
                // The row's text is compared with the string resources rather than its position;
                // if none matches, newUrl stays "" and loadWebView does nothing.
                if(mediaCategories.get(position).equals(getString(R.string.media_videos_title))){
                    newUrl = url + "/videos";
                } else if(mediaCategories.get(position).equals(getString(R.string.media_photos_title))){
                    newUrl = url + "/fotos";
                } else if(mediaCategories.get(position).equals(getString(R.string.media_publications_title))){
                    newUrl = url + "/publicaciones";
                }
            break;
            case 3:
                // The position indexes the same RealmResults the TeamsListAdapter was given, so
                // the clicked boat supplies its URL segment.
                String teamEndPoint = teamsList.get(position).getNameUrl();
                newUrl = url + "/" + teamEndPoint;
                break;
        }
        // Picking a filter closes the list and keeps isMenuVisible and the menu icon in step with it.
        filtersListContainer.setVisibility(View.GONE);
        isMenuVisible = false;
        getActivity().invalidateOptionsMenu();
        loadWebView(newUrl);
    }

    /**
     * Makes the filter list single-choice: clicking a row clears the others and flips the clicked
     * one, so clicking an already checked row clears it.
     */
    private void toggleCheckbox(AdapterView<?> parent, int position, CheckBox checkBox) {
        //Inactive all the rest (child index is relative to the first visible row)
        for(int i = 0; i < parent.getChildCount(); i++){
            View item = parent.getChildAt(i);
            // With first visible position 5, child 2 is position 7; only rows on screen are
            // cleared, since only they are children of the list.
            if(position != parent.getFirstVisiblePosition() + i){
                CheckBox checkBoxItem = (CheckBox)  item.findViewById(R.id.teams_list_item_checkbox);
                checkBoxItem.setChecked(false);
            }
        }
        //Active current checkbox
        checkBox.setChecked(!checkBox.isChecked() ? true : false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Pages with a filter list get the filter item; all others get the global menu.
        if(pageHasMenu()){
            //Inflate the menu with the filter option
            inflater.inflate(R.menu.webview_menu, menu);
        } else {
            inflater.inflate(R.menu.global, menu);
        }
    }

    private boolean pageHasMenu(){
        return (pageId == 2) || (pageId == 1) || (pageId == 3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each tap flips the list's visibility, the flag and the icon together; other items go
        // straight to the superclass.
        if (item.getItemId() == R.id.filter_webview) {
            if(isMenuVisible){
                filtersListContainer.setVisibility(View.GONE);
                isMenuVisible = false;
                item.setIcon(R.drawable.hashtag);
            } else {
                filtersListContainer.setVisibility(View.VISIBLE);
                isMenuVisible = true;
                item.setIcon(R.drawable.hashtag_selected);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
