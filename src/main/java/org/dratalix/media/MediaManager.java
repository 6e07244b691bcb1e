/*
 * Makes three Twitter calls on the shared Volley queue: a client-credentials token request, a user
 * timeline and a hashtag search. The token is kept in a static and read into each later request's
 * Authorization header when Volley builds that header, so the loads depend on authentication
 * having succeeded first. Each answer arrives on the main thread and goes to a fragment looked up
 * by tag at that moment. That fragment must implement the matching interface and still be added,
 * or the answer is dropped. Failures are only logged.
 */
package org.dratalix.media;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.dratalix.R;
import org.dratalix.models.GetTweetsResponse;
import org.dratalix.network.RequestQueueSingleton;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads tweets through the Twitter API with app-only authentication. Answers go to the fragment
 * that asked, found by its tag.
 */
public class MediaManager {

    private static final String TAG = "BWR_LOG";
    /**
     * Must equal the tag HomeActivity gives its Home fragment.
     */
    private static final String HOME_FRAGMENT_NAME = "HOME_FRAGMENT_NAME";

    public interface OnTwitterAuthenticateSuccess {
        void twitterAuthenticationSuccess();
    }

    public interface OnTweetsFromUserRetieved {
        void tweetsFromUserRetieved(JSONArray tweetsArrayJSON);
    }

    public interface OnTweetsFromHashtagRetieved {
        void tweetsFromHashtagRetieved(GetTweetsResponse tweetsResponse);
    }

    /**
     * Gets a bearer token for the consumer key and secret, keeps it in TwitterValues and tells the
     * fragment with that tag.
     */
    public static void authenticateWithTwitter(final Activity activity, final String fragmentTag) {
        // Key and secret are each URL-encoded before being joined with a colon; getHeaders then
        // Base64-encodes the joined string.
        final String credentials = encode(activity.getString(R.string.twitter_consumer_key)) + ":" + encode(activity.getString(R.string.twitter_consumer_secret));
        StringRequest request = new StringRequest(StringRequest.Method.POST, activity.getString(R.string.twitter_api_url) + "/oauth2/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The token is stored before any fragment is told, so a fragment
                            // reacting to the success can start loads straight away.
                            TwitterValues.ACCESS_TOKEN = new JSONObject(response).getString("access_token");
                        } catch (JSONException e) {
                            Log.e(TAG, "Twitter token answer unreadable", e);
                            // An unreadable answer keeps the old token and notifies no fragment.
                            return;
                        }
                        Fragment fragment = activity.getFragmentManager().findFragmentByTag(fragmentTag);
                        // instanceof is false for null, so a missing fragment is skipped; isAdded
                        // drops the answer for a fragment that is no longer attached.
                        if (fragment instanceof OnTwitterAuthenticateSuccess && fragment.isAdded()) {
                            ((OnTwitterAuthenticateSuccess) fragment).twitterAuthenticationSuccess();
                        }
                    }
                }, errorListener("authentication")) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // NO_WRAP keeps the Base64 text on one line, since a line break would end the
                // header value.
                headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded;charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // Volley sends this body on the POST with the content type given above.
                return "grant_type=client_credentials".getBytes();
            }
        };
        RequestQueueSingleton.newRequestQueue(activity).add(request);
    }

    /**
     * The race account's timeline, newest first, to the Home fragment.
     */
    public static void loadTweetsFromUser(final Activity activity) {
        // appendQueryParameter percent-encodes the screen name.
        String url = Uri.parse(activity.getString(R.string.twitter_api_url) + "/1.1/statuses/user_timeline.json").buildUpon()
                .appendQueryParameter("screen_name", activity.getString(R.string.twitter_screen_name)).build().toString();
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(HOME_FRAGMENT_NAME);
                if (fragment instanceof OnTweetsFromUserRetieved && fragment.isAdded()) {
                    ((OnTweetsFromUserRetieved) fragment).tweetsFromUserRetieved(response);
                }
            }
        }, errorListener("user timeline")) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley builds the headers when it sends the request, so this uses the token
                // stored at that moment.
                return bearerHeaders();
            }
        };
        RequestQueueSingleton.newRequestQueue(activity).add(request);
    }

    /**
     * The tweets that match the query (terms joined by OR), to the fragment with that tag.
     */
    public static void loadTweetsFromHashtag(final Activity activity, final String fragmentTag, String query) {
        // appendQueryParameter percent-encodes the query; for example, #a OR #b is sent as
        // %23a%20OR%20%23b.
        String url = Uri.parse(activity.getString(R.string.twitter_api_url) + "/1.1/search/tweets.json").buildUpon()
                .appendQueryParameter("q", query).build().toString();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(fragmentTag);
                // Gson maps the JSON onto GetTweetsResponse by field name and ignores keys that
                // have no field.
                if (fragment instanceof OnTweetsFromHashtagRetieved && fragment.isAdded()) {
                    ((OnTweetsFromHashtagRetieved) fragment).tweetsFromHashtagRetieved(new Gson().fromJson(response, GetTweetsResponse.class));
                }
            }
        }, errorListener("search")) {
            @Override
            public Map<String, String> getHeaders() {
                return bearerHeaders();
            }
        };
        RequestQueueSingleton.newRequestQueue(activity).add(request);
    }

    private static Map<String, String> bearerHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + TwitterValues.ACCESS_TOKEN);
        return headers;
    }

    private static Response.ErrorListener errorListener(final String what) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged: the waiting fragment gets no callback.
                Log.e(TAG, "Twitter " + what + " failed", error);
            }
        };
    }

    private static String encode(String value) {
        try {
            // Every Java platform supports UTF-8, so this catch only turns the checked exception
            // into an unchecked one.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
