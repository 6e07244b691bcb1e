package org.dratalix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;
import java.util.Locale;

import org.dratalix.DrataLixApp;

public class Utils {

    private static final long MINUTE_MS = 60 * 1000;
    private static final long HOUR_MS = 60 * MINUTE_MS;
    private static final long DAY_MS = 24 * HOUR_MS;

    public static float dpToPx(int dp) {
        return dp * DrataLixApp.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static boolean isStringEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Milliseconds from one date to the other: negative when "to" comes first.
     */
    public static long getDifferenceBetweenDates(Date from, Date to) {
        return to.getTime() - from.getTime();
    }

    /**
     * Days, hours and minutes of a duration, e.g. "2 days 5 hours 7 minutes" (long form) or
     * "2d 05h 07m". A negative duration keeps a leading minus.
     */
    public static String convertTimeToHumanReadable(long milliseconds, boolean longForm) {
        String sign = milliseconds < 0 ? "-" : "";
        long time = Math.abs(milliseconds);
        long days = time / DAY_MS;
        long hours = time % DAY_MS / HOUR_MS;
        long minutes = time % HOUR_MS / MINUTE_MS;
        if (longForm) {
            return String.format(Locale.US, "%s%d days %d hours %d minutes", sign, days, hours, minutes);
        }
        return String.format(Locale.US, "%s%dd %02dh %02dm", sign, days, hours, minutes);
    }

    /**
     * A Date is an instant, whatever the time zone, so the current UTC date is now.
     */
    public static Date GetCurrentUTCDatetimeAsDate() {
        return GetUTCDatetimeAsDate(new Date());
    }

    public static Date GetUTCDatetimeAsDate(Date date) {
        return new Date(date.getTime());
    }

    /**
     * Opens the app's store page, in the store app when there is one, else in the browser.
     */
    public static void openAppInGooglePlay(String packageId, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
        }
    }

    /**
     * The device's two-letter language, such as "es".
     */
    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
