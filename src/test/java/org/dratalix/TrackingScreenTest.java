/*
 * Covers TrackingActivity's map, ranking panel, replay player and back navigation. openTracking
 * opens Home's section 6 and builds TrackingActivity from the intent Home started. It stores the
 * activity and its map in fields that every helper reads, so each test must call it first. Tests
 * then click buttons, tap markers or drive the slider with synthetic touches from drag. They read
 * the results back from the map's markers and polylines and from the ranking list's adapter.
 */
package org.dratalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dratalix.activities.HomeActivity;
import org.dratalix.activities.TrackingActivity;
import org.dratalix.data.BWBoatItem;
import org.dratalix.fragments.BuzzFragment;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Tracking, opened from Home's Tracking section, on the stand-in feed: eight report times, boats
 * ranked Neptune, Albatros, Orca, Mistral (retired), Triton (stopped, off the map) at the last.
 */
public class TrackingScreenTest extends AppTestBase {

    /**
     * Set by openTracking and null before it; each helper that reads it would throw if called
     * first.
     */
    private TrackingActivity tracking;
    private GoogleMap map;

    /**
     * Waits for four pinned markers, which is every boat on the map when no pin is broken.
     */
    private void openTracking(HomeActivity home) {
        openTracking(home, 4);
    }

    /** Opens Tracking and waits until that many markers show their pins. */
    private void openTracking(HomeActivity home, int pins) {
        openSection(home, 6);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Tracking is its own activity, so the captured intent is used to build it. Window focus
        // is delivered after setup, as on a real launch.
        tracking = Robolectric.buildActivity(TrackingActivity.class, intent).setup().windowFocusChanged(true).get();
        map = ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
        // Counting pinned markers instead of requiring all of them lets the broken-pin test wait
        // for 3 and the empty-fleet test for 0, which holds at once.
        waitFor(() -> map.getMarkers().stream().filter(Marker::hasIcon).count() == pins);
    }

    @Test
    public void newestReportShowsBoatsRankingAndTopBar() {
        openTracking(startHome(null));

        assertEquals(Arrays.asList("Neptune Racing", "Albatros", "Orca Team", "Mistral"), markerTitles());
        ExpandableListAdapter ranking = rankingList().getExpandableListAdapter();
        assertEquals(Arrays.asList("Neptune Racing", "Albatros", "Orca Team", "Mistral", "Triton"), groups(ranking));
        // The leader's children are ETF, DTF and speed with no DTL line. Orca, third, shows DTL,
        // DTF and speed with no ETF line.
        assertEquals(Arrays.asList("ETF: 16d 17h 00m", "DTF: 22580.00 nm", "Speed: 12.50 kn"), children(ranking, 0));
        assertEquals(Arrays.asList("DTL: 21.00 nm", "DTF: 22601.00 nm", "Speed: 11.88 kn"), children(ranking, 2));
        // Retired and stopped boats have a single child, their status.
        assertEquals(Arrays.asList("Retired"), children(ranking, 3));
        assertEquals(Arrays.asList("Stopped"), children(ranking, 4));
        // The clock shows the newest report's time. The total race time depends on the current
        // moment, so only its shape is checked.
        assertEquals("19:00", text(R.id.timeText));
        assertEquals("Next position: coming soon", text(R.id.nextPositionText));
        assertTrue(text(R.id.raceTotalTimeText).matches("\\d+ days \\d+ hours \\d+ minutes"));
    }

    @Test
    public void gridAndRouteButtonsShowAndHideTheirLines() {
        openTracking(startHome(null));
        // At start the grid lines and the route are all hidden, so the grid count is the hidden
        // count minus one for the route.
        int gridLines = hiddenLines().size() - 1;

        // After the grid button, the one line still hidden is the route. Its ends are checked by
        // the first point's latitude and the last point's longitude.
        tracking.findViewById(R.id.mapGridBtn).performClick();
        assertEquals(1, hiddenLines().size());
        Polyline route = hiddenLines().get(0);
        assertEquals(41.38, route.getPoints().get(0).latitude, 1e-9);
        assertEquals(18.47, route.getPoints().get(route.getPoints().size() - 1).longitude, 1e-9);

        // The route button shows the route. Pressing both buttons again hides everything, which
        // restores the starting hidden count.
        tracking.findViewById(R.id.mapOrthodromicLineBtn).performClick();
        assertTrue(route.isVisible());
        tracking.findViewById(R.id.mapGridBtn).performClick();
        tracking.findViewById(R.id.mapOrthodromicLineBtn).performClick();
        assertEquals(gridLines + 1, hiddenLines().size());
    }

    @Test
    public void zoomButtonsExcludeEachOtherAndFrameAllOrTheFirstThree() {
        openTracking(startHome(null));
        View zoomAll = tracking.findViewById(R.id.mapZoomBtn);
        View zoomThree = tracking.findViewById(R.id.mapZoomTo3Btn);

        // Zoom-all fits the camera exactly to every marker.
        zoomAll.performClick();
        assertEquals(bounds(map.getMarkers()).northeast, map.getCameraBounds().northeast);
        assertEquals(bounds(map.getMarkers()).southwest, map.getCameraBounds().southwest);

        // Zoom-three deselects zoom-all and fits the first three markers, the top three boats in
        // ranking order.
        zoomThree.performClick();
        assertFalse(zoomAll.isSelected());
        LatLngBounds firstThree = bounds(map.getMarkers().subList(0, 3));
        assertEquals(firstThree.southwest, map.getCameraBounds().southwest);

        // Opening the ranking panel reframes the three boats: the north edge stays the same, while
        // the east edge reaches past them.
        tracking.findViewById(R.id.rankingBtn).performClick();
        assertEquals(firstThree.northeast.latitude, map.getCameraBounds().northeast.latitude, 1e-9);
        assertTrue(map.getCameraBounds().northeast.longitude > firstThree.northeast.longitude);
    }

    @Test
    public void withAnEmptyFleetTheZoomButtonsHaveNothingToFrame() {
        HomeActivity home = startHome(null);
        Realm realm = Realm.getInstance(home);
        realm.beginTransaction();
        realm.clear(BWBoatItem.class);
        realm.commitTransaction();
        openTracking(home, 0);

        // With no markers, neither zoom button stays selected after its click.
        tracking.findViewById(R.id.mapZoomBtn).performClick();
        tracking.findViewById(R.id.mapZoomTo3Btn).performClick();

        assertFalse(tracking.findViewById(R.id.mapZoomBtn).isSelected());
        assertFalse(tracking.findViewById(R.id.mapZoomTo3Btn).isSelected());
    }

    @Test
    public void rankingPanelSlidesAndAMarkerTapOpensItsBoatsGroupAlone() {
        openTracking(startHome(null));
        View panel = tracking.findViewById(R.id.rankingLayout);

        // The panel appears at once when opened but hides only after a delay, so the hide is
        // awaited.
        tracking.findViewById(R.id.rankingBtn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        tracking.findViewById(R.id.rankingBtn).performClick();
        waitFor(() -> panel.getVisibility() == View.GONE);

        // A marker tap opens the panel and expands that boat's group. Tapping another marker
        // collapses the first group, so only one is open at a time.
        map.tapMarker(map.getMarkers().get(1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(rankingList().isGroupExpanded(1));
        map.tapMarker(map.getMarkers().get(0));
        assertTrue(rankingList().isGroupExpanded(0));
        assertFalse(rankingList().isGroupExpanded(1));
    }

    @Test
    public void tappingABoatWhosePinFailedToLoadOpensItsInfoAndGroup() {
        HomeActivity home = startHome(null);
        // Albatros's pin fails, so openTracking waits for 3 pinned markers. The unpinned marker
        // must still answer a tap.
        breakPin(home, "Albatros");
        openTracking(home, 3);

        map.tapMarker(map.getMarkers().get(1));

        // The info window text is found among the map fragment's views, with the rank first and
        // the name on the next line.
        assertTrue(screenText(tracking.findViewById(R.id.mapFragment)).contains("2. \nAlbatros"));
        assertTrue(rankingList().isGroupExpanded(1));
    }

    @Test
    public void playRunsEveryReportGrowingTracksThenReturnsToPlay() {
        openTracking(startHome(null));
        View play = tracking.findViewById(R.id.playPauseBtn);
        // Recorded before playing, so the end check can show that the replay left the grid and
        // route hidden.
        int hiddenGridAndRoute = hiddenLines().size();

        // Play stays selected while the replay runs. At 14:00, Neptune's track has 3 points.
        play.performClick();
        assertTrue(play.isSelected());
        waitFor(() -> "14:00".equals(text(R.id.timeText)));
        assertEquals(3, neptuneTrack().getPoints().size());

        // The replay stops by itself at the newest report and deselects the button, with the full
        // 8-point track and all four markers back.
        waitFor(() -> !play.isSelected());
        assertEquals("19:00", text(R.id.timeText));
        assertEquals(8, neptuneTrack().getPoints().size());
        assertEquals(Arrays.asList("Neptune Racing", "Albatros", "Orca Team", "Mistral"), markerTitles());
        assertEquals(hiddenGridAndRoute, hiddenLines().size());
    }

    @Test
    public void pauseStopsTheReplay() throws InterruptedException {
        openTracking(startHome(null));
        View play = tracking.findViewById(R.id.playPauseBtn);

        play.performClick();
        // At 9:00 the track has 2 points. After the pause, more than two seconds of real time and
        // a drained looper must leave the time and the track where they stopped.
        waitFor(() -> "9:00".equals(text(R.id.timeText)));
        play.performClick();
        assertFalse(play.isSelected());
        Thread.sleep(2200);
        idle();

        assertEquals("9:00", text(R.id.timeText));
        assertEquals(2, neptuneTrack().getPoints().size());
    }

    @Test
    public void draggingTheSliderJumpsToTheNearestReportForwardAndBack() {
        openTracking(startHome(null));

        // drag(2) lands on 14:00 with all four markers. Only one line carries Neptune's colour, so
        // moving the slider replaces tracks instead of stacking them.
        drag(2);
        assertEquals("14:00", text(R.id.timeText));
        assertEquals(Arrays.asList("Neptune Racing", "Albatros", "Orca Team", "Mistral"), markerTitles());
        assertEquals(1, map.getPolylines().stream().filter(line -> line.getColor() == neptuneTrack().getColor()).count());
        List<LatLng> firstPoint = neptuneTrack().getPoints();
        // Going forward to reports 3 and 4 and back to 2 must rebuild the same point list.
        drag(3);
        drag(4);
        drag(2);
        assertEquals(firstPoint, neptuneTrack().getPoints());
        // Report 5 shows 9:00 and report 4 shows 5:00, and stepping back one report removes
        // exactly one point from Neptune's track.
        drag(5);
        assertEquals("9:00", text(R.id.timeText));
        int points = neptuneTrack().getPoints().size();
        drag(4);
        assertEquals("5:00", text(R.id.timeText));
        assertEquals(points - 1, neptuneTrack().getPoints().size());
    }

    @Test
    public void backReturnsHomeOnTheSectionThatOpenedTracking() {
        HomeActivity home = startHome(null);
        // Section 4 is open when Tracking starts, and back must return Home to that section.
        openSection(home, 4);
        openTracking(home);

        // The back key goes through onKeyDown, which starts HomeActivity and finishes Tracking.
        // Starting Home with that intent shows BuzzFragment again.
        tracking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Intent back = shadowOf(tracking).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(tracking.isFinishing());
        assertTrue(shownFragment(startHome(back)) instanceof BuzzFragment);
    }

    /** Drags the slider from where it is to report time number {@code report}. */
    private void drag(int report) {
        View slider = tracking.findViewById(R.id.playerSliderLayout);
        View line = tracking.findViewById(R.id.playerLineLayout);
        View timeline = tracking.findViewById(R.id.playerTimelineLayout);
        // sliderInit is the slider's x when it is centred on the start of the line, and each
        // report lies one eighth of the line's width further on. Example: a line at x 40 and 800
        // wide with a slider 20 wide gives sliderInit 30. With the timeline at x 0, report 2
        // targets 30 + 200 = 230.
        float sliderInit = line.getX() - slider.getWidth() / 2f;
        float target = timeline.getX() + sliderInit + report * line.getWidth() / 8f;
        long down = SystemClock.uptimeMillis();
        // Adding the timeline's x puts both points in the timeline's parent coordinates. The
        // gesture is a down at the slider's current place, a move to the target and an up there,
        // all sharing one down time.
        float from = timeline.getX() + slider.getX();
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, target, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, target, 10, 0));
        // Idling lets the slider's handlers run before callers read the clock and tracks.
        idle();
    }

    /** Neptune's replay track: the newest line in its colour. */
    private Polyline neptuneTrack() {
        // Later matches overwrite track, so the last line in the map's order with that colour
        // wins. It returns null when no line has the colour.
        Polyline track = null;
        for (Polyline line : map.getPolylines()) {
            if (line.getColor() == Color.parseColor("#C8DC1E1E")) {
                track = line;
            }
        }
        return track;
    }

    private ExpandableListView rankingList() {
        return tracking.findViewById(R.id.rankingListView);
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * In these tests the invisible lines are the grid and route lines, while the boat tracks stay
     * visible.
     */
    private List<Polyline> hiddenLines() {
        List<Polyline> hidden = new ArrayList<Polyline>();
        for (Polyline line : map.getPolylines()) {
            if (!line.isVisible()) {
                hidden.add(line);
            }
        }
        return hidden;
    }

    /**
     * LatLngBounds.Builder.build throws when nothing was included, so this helper is only called
     * with markers present.
     */
    private static LatLngBounds bounds(List<Marker> markers) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        return builder.build();
    }

    /**
     * Group objects are cast to String, because the ranking adapter holds plain text lines.
     */
    private static List<String> groups(ExpandableListAdapter adapter) {
        List<String> groups = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groups.add((String) adapter.getGroup(i));
        }
        return groups;
    }

    /**
     * Returns one group's child lines in adapter order; the retired and stopped groups have a
     * single line.
     */
    private static List<String> children(ExpandableListAdapter adapter, int group) {
        List<String> children = new ArrayList<String>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            children.add((String) adapter.getChild(group, i));
        }
        return children;
    }

    private String text(int id) {
        return ((TextView) tracking.findViewById(id)).getText().toString();
    }
}
