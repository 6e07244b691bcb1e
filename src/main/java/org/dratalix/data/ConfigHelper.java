/*
 * Stores and reads a route string, hashtag and news category strings, and a race-started flag in
 * one private SharedPreferences file. Every method is static and opens that file through
 * DrataLixApp.getAppContext(), never through this Activity instance, so none needs an instance to
 * be called. Each save writes a single key with commit(), and each read returns a default when the
 * key is absent, so a read sees a value only after the matching save has run.
 */
package org.dratalix.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.dratalix.DrataLixApp;

/**
 * Configuration Helper.
 * The App saves in shared preferences the current orthodromic route,
 * the Buzz hashtags, the news categories and whether the race has started.
 */
public class ConfigHelper extends Activity {

    /**
     * All keys live in this one file; renaming the file or a key orphans values saved under the
     * old name.
     */
    private static final String CONFIG_FILENAME = "configFile";
    private static final String BUZZ_HASHTAGS = "BWR_BUZZ_HASHTAGS";
    private static final String NEWS_CATEGORIES = "BWR_NEWS_CATEGORIES";
    private static final String SELECTED_NEWS_CATEGORY = "BWR_SELECTED_NEWS_CATEGORY";
    private static final String ORTHODROMIC_ROUTE = "orthodromicRoute";
    private static final String IS_RACE_STARTED = "BWR_IS_RACE_STARTED";

    public static void saveOrthotromicRoute(String orthotromicRoute) {

        SharedPreferences sessionPref = DrataLixApp.getAppContext().getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sessionPref.edit();
        editor.putString(ORTHODROMIC_ROUTE, orthotromicRoute);
        // commit() writes on the calling thread before returning, so the value is already stored
        // when this method ends.
        editor.commit();
    }

    public static String getOrthotromicRoute() {
        // Returns an empty string when nothing was saved, which callers cannot tell apart from a
        // saved empty string.
        return DrataLixApp.getAppContext().getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE).getString(ORTHODROMIC_ROUTE, "");
    }

    public static void saveBuzzHashtags(String hashtags) {

        SharedPreferences sessionPref = DrataLixApp.getAppContext().getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sessionPref.edit();
        editor.putString(BUZZ_HASHTAGS, hashtags);
        editor.commit();
    }

    public static String getBuzzHashtags() {
        return DrataLixApp.getAppContext().getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE).getString(BUZZ_HASHTAGS, "");
    }

    public static void saveNewsCategories(String categories) {

        SharedPreferences sessionPref = DrataLixApp.getAppContext().getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sessionPref.edit();
        editor.putString(NEWS_CATEGORIES, categories);
        editor.commit();
    }

    public static String getNewsCategories() {
        return DrataLixApp.getAppContext().getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE).getString(NEWS_CATEGORIES, "");
    }

    public static void saveSelectedNewsCategories(String categories) {

        SharedPreferences sessionPref = DrataLixApp.getAppContext().getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sessionPref.edit();
        // Uses its own key, so the selected value and the full category list from
        // saveNewsCategories are kept independently.
        editor.putString(SELECTED_NEWS_CATEGORY, categories);
        editor.commit();
    }

    public static String getSelectedNewsCategories() {
        return DrataLixApp.getAppContext().getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE).getString(SELECTED_NEWS_CATEGORY, "");
    }

    public static void saveIsRaceStarted(boolean isRaceStarted) {

        SharedPreferences sessionPref = DrataLixApp.getAppContext().getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sessionPref.edit();
        editor.putBoolean(IS_RACE_STARTED, isRaceStarted);
        editor.commit();
    }

    public static boolean getIsRaceStarted() {
        // Defaults to false until saveIsRaceStarted has been called.
        return DrataLixApp.getAppContext().getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE).getBoolean(IS_RACE_STARTED, false);
    }

}
