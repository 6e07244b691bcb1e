package org.dratalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.parse.ParseReset;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.dratalix.activities.HomeActivity;
import org.dratalix.data.BWBoatItem;
import org.dratalix.network.RequestQueueSingleton;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Runs the app as a user meets it: the stand-in services up, Play services on the device,
 * HomeActivity started and its first section shown once the race feed has loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
public abstract class AppTestBase {

    @Before
    public void startServices() throws Exception {
        StubServer.start();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    @After
    public void forgetParse() {
        ParseReset.reset();
    }

    /**
     * The app's Volley queue lives in a static, but Robolectric drops the answers a finished test
     * never took, and a request for the same image would then wait on them: each test gets its own.
     */
    @After
    public void forgetVolleyQueue() throws Exception {
        Field field = RequestQueueSingleton.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(null);
        if (queue != null) {
            queue.stop();
            field.set(null, null);
        }
    }

    protected static HomeActivity startHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> shownFragment(home) != null);
        return home;
    }

    protected static Fragment shownFragment(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.activity_home_content);
    }

    /** The map of the Home screen. */
    protected static GoogleMap homeMap(HomeActivity home) {
        return ((MapFragment) shownFragment(home).getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
    }

    /** Points a stored boat's map pin at an image the stand-in server lacks, so it never loads. */
    protected static void breakPin(Activity activity, String boatName) {
        Realm realm = Realm.getInstance(activity);
        realm.beginTransaction();
        for (BWBoatItem boat : realm.where(BWBoatItem.class).findAll()) {
            if (boat.getName().equals(boatName)) {
                boat.setMapPinImgUrlString("http://127.0.0.1:" + StubServer.PORT + "/images/missing.png");
            }
        }
        realm.commitTransaction();
    }

    /** Taps a section in the section list and waits until its screen shows. */
    protected static void openSection(HomeActivity home, int index) {
        ListView menu = home.findViewById(R.id.activity_home_menu_list);
        Fragment before = shownFragment(home);
        menu.performItemClick(menu.getChildAt(index), index, index);
        if (index != 6) {
            waitFor(() -> shownFragment(home) != before);
        }
    }

    /** Runs the main looper, where answers arrive, until the condition holds (15 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The texts the screen shows, one a line, in layout order. */
    protected static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
