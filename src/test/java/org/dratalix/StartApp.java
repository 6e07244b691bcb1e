/*
 * Boots HomeActivity and switches to the requested section; for Tracking, it also builds the
 * TrackingActivity from the intent Home fired. It then pumps the main looper for about a second so
 * asynchronous loads can land. After that it prints the window title and screen text and draws the
 * decor view into a bitmap. Native graphics mode is what makes that drawing produce real pixels.
 */
package org.dratalix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.dratalix.activities.HomeActivity;
import org.dratalix.activities.TrackingActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app on the stand-in services, opens the section named by
 * -Dsection (0 Home .. 6 Tracking), prints what the screen shows and writes its picture to
 * target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        HomeActivity home = startHome(null);
        // Integer.getInteger returns the default 0 when the property is absent or not a number.
        int section = Integer.getInteger("section", 0);
        if (section != 0) {
            openSection(home, section);
        }
        Activity shown = home;
        // Section 6 starts a separate activity instead of swapping a fragment, so that activity
        // has to be built before it can be shown.
        if (section == 6) {
            Intent tracking = Shadows.shadowOf(home).getNextStartedActivity();
            shown = Robolectric.buildActivity(TrackingActivity.class, tracking).setup().windowFocusChanged(true).get();
        }
        // 40 rounds of idling plus a 25 ms sleep give roughly one second of real time.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
        View screen = shown.getWindow().getDecorView();
        System.out.println("==== " + shown.getTitle() + " ====\n" + screenText(screen) + "====");

        // createBitmap throws if the decor view has not been laid out to a non-zero size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
