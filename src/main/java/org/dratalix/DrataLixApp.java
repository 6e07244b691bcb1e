package org.dratalix;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.parse.Parse;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: keeps the app context, the team triangles of the loaded race and the news push
 * flag, and connects Parse to the server named in the settings.
 */
public class DrataLixApp extends Application {

    /**
     * Debug switch: moves every drawn boat position by a random offset.
     */
    public static final boolean RANDOMIZE_BOAT_POSITIONS = false;

    /**
     * Team short name to the drawable id of that team's colour triangle, filled by the race data
     * load.
     */
    public static Map<String, Integer> boatsTriangles = new HashMap<String, Integer>();

    /**
     * Set when the user opens a news push, so the News page loads the pushed article once.
     */
    public static boolean isNewsNotification = false;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Typeface getTypeface() {
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }
}
