package org.dratalix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import io.realm.BWBoatItemLocationRealmProxy;
import io.realm.BWBoatItemRealmProxy;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The data layer the screens rest on: the generated proxies over the Realm stand-in, the link
 * query the replay uses, and the two orderings.
 */
public class RealmDataTest {

    @Test
    public void proxyMakesItsTablesAndRefusesAColumnOfTheWrongType() {
        // A fresh transaction, apart from the shared store, so these schema checks leave the store
        // the other tests use untouched.
        ImplicitTransaction made = new ImplicitTransaction();
        BWBoatItemRealmProxy.initTable(made);
        BWBoatItemRealmProxy.validateTable(made);
        BWBoatItemLocationRealmProxy.validateTable(made);
        // The boat table has 11 columns, and its locations are the link list at column 9.
        assertEquals(11, made.getTable("class_BWBoatItem").getColumnCount());
        assertEquals(ColumnType.LINK_LIST, made.getTable("class_BWBoatItem").getColumnType(9));

        ImplicitTransaction wrong = new ImplicitTransaction();
        Table table = wrong.getTable("class_BWBoatItemLocation");
        for (String field : BWBoatItemLocationRealmProxy.getFieldNames()) {
            // rankingPosition is given a STRING column, so validation must reject it.
            table.addColumn(field.equals("rankingPosition") ? ColumnType.STRING : field.equals("dataDate") || field.equals("estimatedTimeOfArrival") ? ColumnType.DATE
                    : field.equals("objectIdentifier") || field.equals("raceStatus") ? ColumnType.STRING
                    : field.equals("rankingChange") ? ColumnType.INTEGER : ColumnType.DOUBLE, field);
        }
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> BWBoatItemLocationRealmProxy.validateTable(wrong));
        // The message names the type the proxy expects, not the type the column has.
        assertEquals("Invalid type 'int' for column 'rankingPosition'", refused.getMessage());
    }

    @Test
    public void linkQueryFindsTheBoatsWithAReportAtThatDate() {
        // Dates per boat: boat0 has 1 and 2, boat1 has 1, and boat2 has 3.
        Realm realm = store(new int[][]{{1, 2}, {1}, {3}});

        List<String> found = new ArrayList<String>();
        for (BWBoatItem boat : realm.where(BWBoatItem.class).equalTo("boatItemLocations.dataDate", new Date(1)).findAll()) {
            found.add(boat.getBoatId());
        }
        // Date 1 occurs in boat0 and boat1 only, and they come back in stored order; no boat has
        // date 9.
        assertEquals(Arrays.asList("boat0", "boat1"), found);
        assertEquals(0, realm.where(BWBoatItem.class).equalTo("boatItemLocations.dataDate", new Date(9)).findAll().size());
    }

    @Test
    public void settingABoatsLocationsReplacesTheStoredOnes() {
        Realm realm = store(new int[][]{{1, 2}, {3}});
        RealmResults<BWBoatItem> boats = realm.where(BWBoatItem.class).findAll();

        boats.get(0).setBoatItemLocations(boats.get(1).getBoatItemLocations());

        // boat0 had two locations and now has only boat1's single one, dated 3, so the setter
        // replaces the list and does not append to it.
        assertEquals(1, boats.get(0).getBoatItemLocations().size());
        assertEquals(new Date(3), boats.get(0).getBoatItemLocations().get(0).getDataDate());
    }

    @Test
    public void rankingOrderingReadsTheLastStoredLocation() {
        // Each boat's reports carry positions; the last one decides.
        Realm realm = store(new int[][]{{1, 3}, {2, 1}, {3, 2}});
        // Copied into an ArrayList because sorting needs a list that can be reordered.
        List<BWBoatItem> boats = new ArrayList<BWBoatItem>(realm.where(BWBoatItem.class).findAll());

        Collections.sort(boats, BWBoatItem.RANKING_ORDERING);

        // The last positions are 3 for boat0, 1 for boat1 and 2 for boat2, so ascending order
        // gives boat1, boat2, boat0.
        assertEquals(Arrays.asList("boat1", "boat2", "boat0"), Arrays.asList(boats.get(0).getBoatId(), boats.get(1).getBoatId(), boats.get(2).getBoatId()));
    }

    @Test
    public void dateOrderingPutsTheNewestLocationLast() {
        // Stored out of order as 3, 1, 2, so the sort must actually move them.
        Realm realm = store(new int[][]{{3, 1, 2}});
        RealmResults<BWBoatItem> boats = realm.where(BWBoatItem.class).findAll();
        List<BWBoatItemLocation> locations = new ArrayList<BWBoatItemLocation>(boats.get(0).getBoatItemLocations());

        Collections.sort(locations, BWBoatItemLocation.DATE_ORDERING);

        assertEquals(Arrays.asList(new Date(1), new Date(2), new Date(3)),
                Arrays.asList(locations.get(0).getDataDate(), locations.get(1).getDataDate(), locations.get(2).getDataDate()));
    }

    /** One boat a row of values; each value is a location whose date and ranking position it gives. */
    private static Realm store(int[][] boats) {
        Realm realm = Realm.getInstance(null);
        realm.beginTransaction();
        // The store is shared by all Realms, so both tables are emptied to drop rows left by
        // earlier tests.
        realm.clear(BWBoatItem.class);
        realm.clear(BWBoatItemLocation.class);
        for (int b = 0; b < boats.length; b++) {
            BWBoatItem boat = realm.createObject(BWBoatItem.class);
            boat.setBoatId("boat" + b);
            for (int value : boats[b]) {
                BWBoatItemLocation location = realm.createObject(BWBoatItemLocation.class);
                location.setDataDate(new Date(value));
                // Each value serves as both the date in milliseconds and the ranking position,
                // which lets one number drive both orderings.
                location.setRankingPosition(value);
                boat.getBoatItemLocations().add(location);
            }
        }
        // createObject only works between begin and commit, so every write happens before this
        // line.
        realm.commitTransaction();
        return realm;
    }
}
