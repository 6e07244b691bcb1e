/*
 * Robolectric tests of the home activity's organiser pages. Each test starts the activity and
 * opens a section by index with openPage, then opens the filter list through the filter menu item
 * and clicks its rows. It checks the URL the WebView shadow last loaded, the saved news categories
 * and the filter layout's visibility. All helpers except the static ones read the home field,
 * which openPage sets, so openPage must run first in every test.
 */
package org.dratalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dratalix.activities.HomeActivity;
import org.dratalix.data.ConfigHelper;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The organiser's pages: News with its categories (from the race feed), Media, Teams.
 */
public class WebPagesTest extends AppTestBase {

    /**
     * The news page is loaded with a trailing slash when first opened, but without one once the
     * last picked category is dropped again.
     */
    private static final String NEWS = "http://www.regatta-news.example/news";

    /**
     * Set by openPage and replaced for each test.
     */
    private HomeActivity home;

    @Test
    public void newsCategoryIsPickedSavedAndDroppedByPickingItAgain() {
        openPage(1);
        assertEquals(NEWS + "/", loadedUrl());
        ListView categories = openFilters(R.id.filter_webview);
        // The index is looked up by name, so the test does not depend on where Teams sits in the
        // list.
        int teams = names(categories).indexOf("Teams");

        // Picking one category adds its path segment to the URL, saves it and closes the filter
        // layout.
        pick(categories, teams);
        assertEquals(NEWS + "/teams", loadedUrl());
        assertEquals("teams", ConfigHelper.getSelectedNewsCategories());
        assertEquals(View.GONE, home.findViewById(R.id.fragment_web_view_filter_layout).getVisibility());

        categories = openFilters(R.id.filter_webview);
        // The reopened list shows the saved choice: only the Teams row is checked.
        for (int i = 0; i < categories.getChildCount(); i++) {
            assertEquals(i == teams, checkBox(categories, i).isChecked());
        }
        // Picking a checked category again unchecks it, and with none left the URL and the saved
        // string go back to the bare page.
        pick(categories, teams);
        assertEquals(NEWS, loadedUrl());
        assertEquals("", ConfigHelper.getSelectedNewsCategories());
    }

    @Test
    @Config(qualifiers = "+fr")
    public void newsCategoriesAreNamedInTheDevicesLanguage() {
        openPage(1);
        List<String> names = names(openFilters(R.id.filter_webview));
        // Sorted so that only the translated names are compared, not their order.
        names.sort(null);
        assertEquals(Arrays.asList("Course", "Equipes", "Science"), names);
    }

    @Test
    public void mediaSectionsLoadTheirPages() {
        openPage(2);
        ListView sections = openFilters(R.id.filter_webview);
        assertEquals(Arrays.asList("Videos", "Photos", "Publications"), names(sections));

        List<String> loaded = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            pick(sections, i);
            loaded.add(loadedUrl());
        }
        // The loaded paths differ from the shown names, so each section carries its own path and
        // does not build it from its label.
        assertEquals(Arrays.asList("http://www.regatta-news.example/media/videos", "http://www.regatta-news.example/media/fotos",
                "http://www.regatta-news.example/media/publicaciones"), loaded);
    }

    @Test
    public void teamsListTheStoredBoatsAndLoadThePickedTeamsPage() {
        openPage(3);
        ListView teams = openFilters(R.id.filter_webview);
        assertEquals(Arrays.asList("Neptune Racing", "Albatros", "Orca Team", "Mistral", "Triton"), names(teams));

        // Row 2 is Orca Team, so its team page must be the one loaded.
        pick(teams, 2);
        assertEquals("http://www.regatta-news.example/teams/orca-team", loadedUrl());
    }

    @Test
    public void filterIconTellsOpenFromClosed() {
        openPage(3);
        MenuItem filter = shadowOf(home).getOptionsMenu().findItem(R.id.filter_webview);

        // The first selection opens the filter and swaps in the selected icon, and the second
        // closes it and restores the plain one.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        assertEquals(R.drawable.hashtag_selected, shadowOf(filter.getIcon()).getCreatedFromResId());
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        assertEquals(R.drawable.hashtag, shadowOf(filter.getIcon()).getCreatedFromResId());
        assertEquals(View.GONE, home.findViewById(R.id.fragment_web_view_filter_layout).getVisibility());
    }

    private void openPage(int section) {
        home = startHome(null);
        openSection(home, section);
        idle();
    }

    private ListView openFilters(int menuItemId) {
        // FEATURE_OPTIONS_PANEL makes the call look like a tap in the options menu, and idle lets
        // posted work finish before the list is read.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(home).getOptionsMenu().findItem(menuItemId));
        idle();
        assertTrue(home.findViewById(R.id.fragment_web_view_filter_layout).isShown());
        return home.findViewById(R.id.fragment_web_view_filter_list);
    }

    private static void pick(ListView list, int position) {
        // The position is passed as the row id as well.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static CheckBox checkBox(ListView list, int position) {
        // Rows in every filter list use the same checkbox and text ids.
        return list.getChildAt(position).findViewById(R.id.teams_list_item_checkbox);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Only the rows the list has laid out as children are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.teams_list_item_text)).getText().toString());
        }
        return names;
    }

    private String loadedUrl() {
        // The shadow keeps the argument of the latest load call, so this shows what the last click
        // loaded.
        return shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
