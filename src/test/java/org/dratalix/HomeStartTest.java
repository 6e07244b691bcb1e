/*
 * Starts the app through startHome, then checks that the Home fragment is shown and that its list
 * rows name all five boats in ranking order, the retired and the stopped one included.
 */
package org.dratalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dratalix.activities.HomeActivity;
import org.dratalix.fragments.HomeFragment;
import org.junit.Test;

public class HomeStartTest extends AppTestBase {

    @Test
    public void startShowsHomeWithTheFeedsBoatsInRankingOrder() {
        HomeActivity home = startHome(null);

        assertTrue(shownFragment(home) instanceof HomeFragment);
        ListView boats = home.findViewById(R.id.fragment_home_list);
        List<String> names = new ArrayList<String>();
        // Only attached row views are read, so this relies on all five rows fitting on screen.
        for (int i = 0; i < boats.getChildCount(); i++) {
            names.add(((TextView) boats.getChildAt(i).findViewById(R.id.home_list_team_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Neptune Racing", "Albatros", "Orca Team", "Mistral", "Triton"), names);
    }
}
