package org.dratalix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.dratalix.activities.HomeActivity;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app on the stand-in services, opens the section named by
 * -Dsection (0 Home .. 5 Notifications), prints what the screen shows and writes its picture to
 * target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        HomeActivity home = startHome(null);
        int section = Integer.getInteger("section", 0);
        if (section != 0) {
            openSection(home, section);
        }
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
        View screen = home.getWindow().getDecorView();
        System.out.println("==== " + home.getTitle() + " ====\n" + screenText(screen) + "====");

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
