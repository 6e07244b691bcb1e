/*
 * Checks the screens fed by tweets: Home's ticker, the Buzz section (section 4) with its hashtag
 * filter, and the enlarged photo. Buzz shows a progress marker while a request runs, so tests wait
 * for the marker to hide before reading the list. The options menu item opens and closes the
 * filter panel, and closing it sends a request for the checked tags. Hashtag sets are changed
 * through ConfigHelper after Home starts and before Buzz opens, so Buzz reads them when it opens.
 */
package org.dratalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dratalix.activities.HomeActivity;
import org.dratalix.data.ConfigHelper;
import org.dratalix.fragments.BuzzFragment;
import org.dratalix.fragments.EnlargeImageFragment;
import org.junit.Test;

/**
 * Tweets from the stand-in Twitter API: the Home ticker, the Buzz list and its hashtag filter, an
 * enlarged photo. The race feed's hashtags are #DrataLixRace, #OceanSailing and #CapeHorn.
 */
public class TweetsTest extends AppTestBase {

    @Test
    public void tickerScrollsTheRaceAccountsThreeNewestTweets() {
        HomeActivity home = startHome(null);
        View container = home.findViewById(R.id.fragment_home_news_container);
        // The ticker's container stays hidden until the tweets arrive.
        waitFor(() -> container.getVisibility() == View.VISIBLE);

        String ticker = ((TextView) home.findViewById(R.id.fragment_home_ticker)).getText().toString();
        // The tweets are joined by runs of at least ten spaces, so trimming and splitting on such
        // runs gives them back one by one. Three are expected.
        assertEquals(Arrays.asList("Day 2 report: Orca Team climbs to second", "Triton stops in the Canaries for repairs #DrataLixRace",
                "Mistral retires with a broken rudder"), Arrays.asList(ticker.trim().split(" {10,}")));
    }

    @Test
    public void buzzListsTheHashtagsTweetsWithAuthorAndPhotoWhenThereIsOne() {
        HomeActivity home = openBuzz();
        ListView tweets = home.findViewById(R.id.fragment_buzz_list);

        // Only rows attached to the list are read. All six tweets fit, in the order the list shows
        // them.
        assertEquals(Arrays.asList("Triton stops in the Canaries for repairs #DrataLixRace", "Dreaming of #CapeHorn already",
                "Albatros sails fast tonight #OceanSailing", "Neptune Racing leads past Gibraltar #OceanSailing",
                "What a start! #DrataLixRace", "The fleet leaves Barcelona #DrataLixRace"), texts(tweets));
        // Row 2 carries a photo and its author's handle. Row 0 has no photo, so its image view is
        // gone, while its avatar still loads later.
        View withPhoto = tweets.getChildAt(2);
        assertEquals("@sailing_fan", ((TextView) withPhoto.findViewById(R.id.buzz_list_item_user_name)).getText().toString());
        assertEquals(View.VISIBLE, withPhoto.findViewById(R.id.buzz_list_item_image).getVisibility());
        assertEquals(View.GONE, tweets.getChildAt(0).findViewById(R.id.buzz_list_item_image).getVisibility());
        waitFor(() -> ((ImageView) tweets.getChildAt(0).findViewById(R.id.buzz_list_item_user_image)).getDrawable() != null);
    }

    @Test
    public void hashtagFilterAsksForTheCheckedTagsAndClosingWithNoneAsksForAll() {
        HomeActivity home = openBuzz();
        ListView tweets = home.findViewById(R.id.fragment_buzz_list);
        ListView hashtags = home.findViewById(R.id.fragment_buzz_hashtag_list);
        MenuItem filter = shadowOf(home).getOptionsMenu().findItem(R.id.filter_hashtags);

        // onMenuItemSelected is called directly with the filter item, and the first call opens the
        // hashtag panel.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_buzz_hashtag_layout).getVisibility());
        // Rows 1 and 2 are #OceanSailing and #CapeHorn. Closing the panel starts a request, shown
        // by the progress marker, and the list then holds only tweets with those tags.
        hashtags.performItemClick(hashtags.getChildAt(1), 1, 1);
        hashtags.performItemClick(hashtags.getChildAt(2), 2, 2);
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        assertEquals(View.VISIBLE, home.findViewById(R.id.marker_progress).getVisibility());
        waitFor(() -> home.findViewById(R.id.marker_progress).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Dreaming of #CapeHorn already", "Albatros sails fast tonight #OceanSailing",
                "Neptune Racing leads past Gibraltar #OceanSailing"), texts(tweets));

        // Reopening the panel and clicking the same rows unchecks them. Closing with nothing
        // checked asks for every tag, and all six tweets come back.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        idle();
        hashtags.performItemClick(hashtags.getChildAt(1), 1, 1);
        hashtags.performItemClick(hashtags.getChildAt(2), 2, 2);
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        waitFor(() -> home.findViewById(R.id.marker_progress).getVisibility() == View.GONE);
        assertEquals(6, texts(tweets).size());
    }

    @Test
    public void hashtagsBelowTheFoldAreFilteredByTheirOwnChecks() {
        // Thirty tags: #DrataLixRace first, #Quiet1 to #Quiet28, then #CapeHorn at position 29,
        // which is reached by scrolling.
        List<String> tags = new ArrayList<String>(Arrays.asList("#DrataLixRace"));
        for (int i = 1; i < 29; i++) {
            tags.add("#Quiet" + i);
        }
        tags.add("#CapeHorn");
        HomeActivity home = startHome(null);
        // Saved after Home starts and before Buzz opens, so Buzz reads this list instead of the
        // feed's.
        ConfigHelper.saveBuzzHashtags(new Gson().toJson(tags));
        openSection(home, 4);
        ListView hashtags = home.findViewById(R.id.fragment_buzz_hashtag_list);
        MenuItem filter = shadowOf(home).getOptionsMenu().findItem(R.id.filter_hashtags);

        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        idle();
        // Row 0 is checked while it is on screen. After the scroll, the ListView's children are
        // only the visible rows, so position 29 is turned into a child index by subtracting the
        // first visible position.
        hashtags.performItemClick(hashtags.getChildAt(0), 0, 0);
        hashtags.setSelection(29);
        idle();
        hashtags.performItemClick(hashtags.getChildAt(29 - hashtags.getFirstVisiblePosition()), 29, 29);
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        waitFor(() -> home.findViewById(R.id.marker_progress).getVisibility() == View.GONE);

        // Only #DrataLixRace and #CapeHorn tweets come back, which shows each check stayed with
        // its own tag through the scroll.
        assertEquals(Arrays.asList("Triton stops in the Canaries for repairs #DrataLixRace", "Dreaming of #CapeHorn already",
                "What a start! #DrataLixRace", "The fleet leaves Barcelona #DrataLixRace"), texts(home.findViewById(R.id.fragment_buzz_list)));
    }

    @Test
    public void withNoHashtagsBuzzAsksForNothingAndTheFilterStillOpensAndCloses() {
        HomeActivity home = startHome(null);
        // An empty hashtag string leaves Buzz with no tags. The progress marker then ends hidden
        // and the list stays empty, even after the filter is opened and closed.
        ConfigHelper.saveBuzzHashtags("");
        openSection(home, 4);
        waitFor(() -> home.findViewById(R.id.marker_progress).getVisibility() == View.GONE);
        MenuItem filter = shadowOf(home).getOptionsMenu().findItem(R.id.filter_hashtags);

        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        idle();

        assertEquals(View.GONE, home.findViewById(R.id.marker_progress).getVisibility());
        assertEquals(0, ((ListView) home.findViewById(R.id.fragment_buzz_list)).getChildCount());
    }

    @Test
    public void tappingAPhotoShowsItEnlargedAndBackReturnsToBuzz() {
        HomeActivity home = openBuzz();
        ImageView photo = ((ListView) home.findViewById(R.id.fragment_buzz_list)).getChildAt(2).findViewById(R.id.buzz_list_item_image);
        waitFor(() -> photo.getDrawable() != null);
        // The row's bitmap is kept so it can be compared by identity with the enlarged one.
        Bitmap tapped = ((BitmapDrawable) photo.getDrawable()).getBitmap();

        photo.performClick();
        waitFor(() -> shownFragment(home) instanceof EnlargeImageFragment);
        ImageView enlarged = home.findViewById(R.id.fragment_enlarged_image);
        assertNotNull(enlarged.getDrawable());
        // assertSame requires the very same Bitmap object, not a fresh load of the photo.
        assertSame(tapped, ((BitmapDrawable) enlarged.getDrawable()).getBitmap());

        // What the framework's back does first; Robolectric's shadow of onBackPressed only finishes.
        assertTrue(home.getFragmentManager().popBackStackImmediate());
        // popBackStackImmediate returned true, so the enlarged view was on the back stack. Buzz
        // then shows again and is visible.
        waitFor(() -> shownFragment(home) instanceof BuzzFragment);
        assertTrue(shownFragment(home).isVisible());
    }

    /**
     * Starts Home, opens Buzz and waits for its first load to end.
     */
    private static HomeActivity openBuzz() {
        HomeActivity home = startHome(null);
        openSection(home, 4);
        waitFor(() -> home.findViewById(R.id.marker_progress).getVisibility() == View.GONE);
        return home;
    }

    /**
     * Reads tweet text from the attached rows only, in list order.
     */
    private static List<String> texts(ListView tweets) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < tweets.getChildCount(); i++) {
            texts.add(((TextView) tweets.getChildAt(i).findViewById(R.id.buzz_list_item_text)).getText().toString());
        }
        return texts;
    }
}
