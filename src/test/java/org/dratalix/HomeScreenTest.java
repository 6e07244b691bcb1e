/*
 * Checks Home's map, ranking list and row taps against the race feed loaded through AppTestBase.
 * Each test starts HomeActivity with startHome. Tests that change data or break a pin then reopen
 * section 0 with openSection, so the Home fragment rebuilds from the new state before anything is
 * asserted. Map checks first wait for the markers' icons, because pins arrive after Home has
 * started. The two private helpers read a row's text views by id.
 */
package org.dratalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import org.dratalix.activities.HomeActivity;
import org.dratalix.data.BWBoatItem;
import org.dratalix.data.ConfigHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Home: the race map, the ranking list and the row taps, on the stand-in feed (its last report:
 * Neptune 1, Albatros 2 up, Orca 3 down with its arrival already past, Mistral retired, Triton
 * stopped, which keeps it off the map).
 */
public class HomeScreenTest extends AppTestBase {

    @Test
    public void mapDrawsATrackAndPinnedMarkerPerBoatNotStoppedAndFramesTheirLastPositions() {
        HomeActivity home = startHome(null);
        GoogleMap map = homeMap(home);
        // Waiting until every marker has an icon means every pin image has loaded. With a failed
        // pin this condition would never be met, which is why the broken-pin test counts icons
        // instead.
        waitFor(() -> map.getMarkers().stream().allMatch(Marker::hasIcon));

        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Markers come in ranking order, and there are four of them for the list's five ranked
        // boats.
        assertEquals(Arrays.asList("Neptune Racing", "Albatros", "Orca Team", "Mistral"), titles);
        assertEquals(4, map.getPolylines().size());
        // There is one track per marker, and the first track, Neptune's, holds 8 points.
        assertEquals(8, map.getPolylines().get(0).getPoints().size());
        // Rebuilding bounds from the marker positions and comparing both corners shows the camera
        // bounds equal the smallest box around the markers.
        LatLngBounds.Builder lastPositions = new LatLngBounds.Builder();
        for (Marker marker : map.getMarkers()) {
            lastPositions.include(marker.getPosition());
        }
        assertEquals(lastPositions.build().southwest, map.getCameraBounds().southwest);
        assertEquals(lastPositions.build().northeast, map.getCameraBounds().northeast);
    }

    @Test
    public void beforeTheStartTheCameraZoomsInAndTheRaceColumnsStayHidden() {
        HomeActivity home = startHome(null);
        // The flag is saved after Home has started, so reopening section 0 is what makes the
        // fragment read it again. Without the reopen, the camera and headers would keep the
        // started-race layout.
        ConfigHelper.saveIsRaceStarted(false);
        openSection(home, 0);

        // A delta of 0 demands exactly the fragment's initial zoom constant.
        assertEquals(HomeFragmentZoom.INITIAL, homeMap(home).getCameraZoom(), 0);
        assertEquals(View.GONE, home.findViewById(R.id.fragment_home_dlt_header).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fragment_home_etf_header).getVisibility());
    }

    @Test
    public void rowsShowEachStatusWithItsFields() {
        HomeActivity home = startHome(null);
        ListView boats = home.findViewById(R.id.fragment_home_list);

        // With the race started, the DLT column header is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_home_dlt_header).getVisibility());
        // racingFields returns position, DLT and ETF text. The leader's DLT is empty, and Orca's
        // ETF in row 2 is empty.
        assertEquals(Arrays.asList("1", "", "16d 17h 00m"), racingFields(boats.getChildAt(0)));
        assertEquals(Arrays.asList("2", "12.60 nm", "16d 17h 00m"), racingFields(boats.getChildAt(1)));
        assertEquals(Arrays.asList("3", "21.00 nm", ""), racingFields(boats.getChildAt(2)));
        // Each ranking-change icon is identified by the drawable resource it was created from: up
        // for Albatros, down for Orca, and no drawable at all for the leader.
        assertEquals(R.drawable.position_up, shadowOf(((ImageView) boats.getChildAt(1).findViewById(R.id.home_list_ranking_change)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.position_down, shadowOf(((ImageView) boats.getChildAt(2).findViewById(R.id.home_list_ranking_change)).getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) boats.getChildAt(0).findViewById(R.id.home_list_ranking_change)).getDrawable());
        // Retired and stopped rows put their status in the ETF field and use a layout without a
        // position view, so racingFields cannot be used on them. The colour triangle is still set,
        // here Mistral's.
        assertEquals("Retired", text(boats.getChildAt(3), R.id.home_list_etf));
        assertEquals("Stopped", text(boats.getChildAt(4), R.id.home_list_etf));
        assertNull(boats.getChildAt(3).findViewById(R.id.home_list_position));
        assertEquals(R.drawable.triangle_mis, shadowOf(boats.getChildAt(3).findViewById(R.id.home_list_child_team_color).getBackground()).getCreatedFromResId());
    }

    @Test
    public void tappingARowCentresThatBoatAndShowsItsInfoWindow() {
        HomeActivity home = startHome(null);
        GoogleMap map = homeMap(home);
        waitFor(() -> map.getMarkers().stream().allMatch(Marker::hasIcon));
        ListView boats = home.findViewById(R.id.fragment_home_list);

        // Tapping row 1 (Albatros) should centre the map on its marker at zoom 5 and open its info
        // window, whose text puts the rank and the name on separate lines.
        boats.performItemClick(boats.getChildAt(1), 1, 1);

        Marker albatros = map.getMarkers().get(1);
        assertEquals(albatros.getPosition(), map.getCameraTarget());
        assertEquals(5, map.getCameraZoom(), 0);
        assertTrue(albatros.isInfoWindowShown());
        assertTrue(screenText(shownFragment(home).getView()).contains("2. \nAlbatros"));
    }

    @Test
    public void tappingARowWhosePinFailedToLoadStillCentresThatBoat() {
        HomeActivity home = startHome(null);
        // The pin is broken before section 0 is reopened, so the markers are rebuilt with
        // Albatros's pin failing. The wait then counts three pinned markers, because a wait for
        // all four would never be met.
        breakPin(home, "Albatros");
        openSection(home, 0);
        GoogleMap map = homeMap(home);
        waitFor(() -> map.getMarkers().stream().filter(Marker::hasIcon).count() == 3);
        ListView boats = home.findViewById(R.id.fragment_home_list);

        // Albatros's marker is still second even without an icon, and the tap still centres on it
        // and shows its info text.
        boats.performItemClick(boats.getChildAt(1), 1, 1);

        assertEquals(map.getMarkers().get(1).getPosition(), map.getCameraTarget());
        assertTrue(screenText(shownFragment(home).getView()).contains("2. \nAlbatros"));
    }

    @Test
    public void comingBackToHomeKeepsOneTrackAndMarkerPerBoat() {
        // A controller is used instead of startHome so the same activity can be taken through a
        // full stop and restart.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> shownFragment(home) != null);

        // If Home added its map items again on return without clearing the old ones, it would hold
        // 8 markers and 8 tracks. The asserts require both counts to stay at 4.
        controller.pause().stop().restart().start().resume();
        idle();

        assertEquals(4, homeMap(home).getMarkers().size());
        assertEquals(4, homeMap(home).getPolylines().size());
    }

    @Test
    public void aBoatWithNoFixesYetAndThenAnEmptyFleetStillOpenHome() {
        HomeActivity home = startHome(null);
        // Realm writes need a transaction. The new boat gets only a name and a short name.
        Realm realm = Realm.getInstance(home);
        realm.beginTransaction();
        BWBoatItem newcomer = realm.createObject(BWBoatItem.class);
        newcomer.setName("Zephyr");
        newcomer.setShortName("NEP");
        realm.commitTransaction();
        // After reopening Home, the new boat gets a list row but no marker, so the marker count
        // stays at 4.
        openSection(home, 0);
        idle();
        assertEquals(4, homeMap(home).getMarkers().size());
        assertTrue(screenText(home.findViewById(R.id.fragment_home_list)).contains("Zephyr"));

        realm.beginTransaction();
        // Clearing every boat must leave Home opening with no markers rather than failing on the
        // empty fleet.
        realm.clear(BWBoatItem.class);
        realm.commitTransaction();
        openSection(home, 0);
        idle();
        assertEquals(0, homeMap(home).getMarkers().size());
    }

    @Test
    public void withoutPlayServicesTheDialogOffersTheStorePage() {
        // Removing the Play Services package from the shadow package manager makes the
        // availability check fail when Home starts, so Home shows its dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
        HomeActivity home = startHome(null);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button starts an activity on the store's details URI for the Play Services
        // package. Home still fills its ranking list behind the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("market://details?id=com.google.android.gms", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(((ListView) home.findViewById(R.id.fragment_home_list)).getAdapter().isEmpty());
    }

    /**
     * Reads a racing row's position, DLT and ETF text, in that order. It throws on a row that
     * lacks one of these views, because text casts and reads a missing view.
     */
    private static List<String> racingFields(View row) {
        return Arrays.asList(text(row, R.id.home_list_position), text(row, R.id.home_list_dlt), text(row, R.id.home_list_etf));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives HomeFragment's initial zoom a short name for the zoom assertion.
     */
    private static class HomeFragmentZoom {
        static final float INITIAL = org.dratalix.fragments.HomeFragment.INITIAL_ZOOM;
    }
}
