/*
 * Drives the Notifications section, opened as section 5. Each change is checked by reading this
 * device's installation back from the Parse server over REST, not from app state. Channel saves
 * finish asynchronously, so every step waits until the server's channel count reaches the expected
 * value before the next click. The last test sends the Parse open-push broadcast and follows the
 * HomeActivity intent it starts, to see which page the web view loads.
 */
package org.dratalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.parse.ParseInstallation;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.dratalix.activities.HomeActivity;
import org.dratalix.data.BWBoatItem;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Push channels kept on the stand-in Parse server, and the opening of a news push.
 */
public class PushTest extends AppTestBase {

    @Test
    public void rowsSubscribeAndUnsubscribeTheirChannelsAndShowThemOnReturn() throws IOException {
        HomeActivity home = startHome(null);
        // The section lists one row per boat in ranking order, five in all.
        openSection(home, 5);
        ListView teams = home.findViewById(R.id.fragment_notifications_list);
        assertEquals("Neptune Racing", ((TextView) teams.getChildAt(0).findViewById(R.id.teams_list_item_text)).getText().toString());
        assertEquals(5, teams.getChildCount());

        // The news box adds one channel, and each team row adds or removes that boat's channel.
        home.findViewById(R.id.fragment_notifications_all_news).performClick();
        waitFor(() -> serverChannels().size() == 1);
        clickRow(teams, 1);
        waitFor(() -> serverChannels().size() == 2);
        clickRow(teams, 2);
        waitFor(() -> serverChannels().size() == 3);
        // Clicking row 2 a second time unsubscribes it, leaving the news channel and Albatros's
        // channel, in that order.
        clickRow(teams, 2);
        waitFor(() -> serverChannels().size() == 2);
        assertEquals(List.of("newsChannel", "ALB"), serverChannels());

        // Going to Home and back rebuilds the section. The boxes must then come back from the
        // stored subscriptions, with only row 1 and the news box checked.
        openSection(home, 0);
        openSection(home, 5);
        ListView reopened = home.findViewById(R.id.fragment_notifications_list);
        assertTrue(((CheckBox) home.findViewById(R.id.news_notifications_news_checkbox)).isChecked());
        List<Boolean> checked = new ArrayList<Boolean>();
        for (int i = 0; i < reopened.getChildCount(); i++) {
            checked.add(checkBox(reopened, i).isChecked());
        }
        assertEquals(List.of(false, true, false, false, false), checked);
    }

    @Test
    public void aRefusedChannelPutsTheBoxBack() {
        HomeActivity home = startHome(null);
        Realm realm = Realm.getInstance(home);
        realm.beginTransaction();
        // The fifth stored boat gets a short name that starts with a digit. Parse refuses such a
        // channel name, because channel names must start with a letter.
        realm.where(BWBoatItem.class).findAll().get(4).setShortName("5-Triton");
        realm.commitTransaction();
        openSection(home, 5);
        ListView teams = home.findViewById(R.id.fragment_notifications_list);

        // The box turns on at once, before the save. When the server refuses the channel, the row
        // unchecks itself.
        clickRow(teams, 4);
        assertTrue(checkBox(teams, 4).isChecked());
        waitFor(() -> !checkBox(teams, 4).isChecked());
    }

    @Test
    public void openingANewsPushShowsThatPageOnceThenTheCategoryPage() {
        // The action and the data extra match what Parse's push receiver handles when a push is
        // opened. The url field is relative and ends up appended to the news site's base address.
        Intent open = new Intent("com.parse.push.intent.OPEN").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"Neptune wins the leg\",\"url\":\"news/neptune-wins-the-leg\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(open);
        idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // The receiver flags the app as opened from news and starts HomeActivity. Starting Home
        // with that intent loads the article page and clears the flag.
        assertTrue(DrataLixApp.isNewsNotification);
        HomeActivity home = startHome(started);
        WebView page = home.findViewById(R.id.webview);
        assertEquals("http://www.regatta-news.example/news/neptune-wins-the-leg", shadowOf(page).getLastLoadedUrl());
        assertFalse(DrataLixApp.isNewsNotification);

        // With the flag cleared, opening section 1 loads the category page, so the article is
        // shown only once.
        openSection(home, 1);
        assertEquals("http://www.regatta-news.example/news/", shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Passes the position as both the position and the row id.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static CheckBox checkBox(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.teams_list_item_checkbox);
    }

    /** The channels the server holds for this device's installation. */
    private static List<String> serverChannels() {
        // Before the installation has been saved it has no object id, so there is nothing on the
        // server and an empty list is returned. A wait on the list's size then just keeps polling.
        String id = ParseInstallation.getCurrentInstallation().getObjectId();
        List<String> channels = new ArrayList<String>();
        if (id == null) {
            return channels;
        }
        // Fetches the installation object as JSON and copies its channels array in server order.
        // An IOException is rethrown as AssertionError, so callers, the waitFor lambdas included,
        // never handle a checked exception.
        try (InputStream in = new URL("http://127.0.0.1:8765/parse/classes/_Installation/" + id).openStream()) {
            JsonArray held = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("channels");
            held.forEach(channel -> channels.add(channel.getAsString()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return channels;
    }
}
