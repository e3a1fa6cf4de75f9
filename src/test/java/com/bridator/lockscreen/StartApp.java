/*
 * Single test used as a runnable entry point: it builds the launcher activity, then builds each
 * activity the current screen starts, and finally dumps the last screen's visible texts and
 * renders it to a PNG. Granted permissions and running services come from AppTestBase.
 */
package com.bridator.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the app from its launcher as a phone would (exemption and
 * overlays granted, stand-ins running), follows the screens it opens, prints the texts of the
 * screen it reaches and writes a PNG of it (target/screen.png, or -Dscreen.png=PATH).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Five seconds of looper time let the launcher's delayed posts run before its starts are
        // read.
        idle(5000);
        // Only starts made by the current screen are read, so the chain stops at the first screen
        // that starts nothing or starts an activity of another package, such as system settings.
        for (Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity(); next != null
                && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName());
             next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()) {
            screen = Robolectric.buildActivity(classOf(next).asSubclass(Activity.class), next).setup().get();
            idle(1000);
        }
        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(decor)) {
            System.out.println("  " + text);
        }
        // A view not yet measured reports 0, so both sides are raised to at least 1 pixel, which
        // createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String path = System.getProperty("screen.png", "target/screen.png");
        // Quality 100 has no effect on lossless PNG; the folder of the path must already exist.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + path);
    }
}
