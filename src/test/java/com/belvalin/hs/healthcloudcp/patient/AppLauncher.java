/*
 * Runs the app from its launcher activity under Robolectric against the stub server from AppTest
 * and follows each screen it opens. It then prints the last screen's class and visible texts, and
 * renders that screen to a PNG where native graphics are available. launch waits for each started
 * activity and builds it with follow, for up to five hops. It then runs the looper for ten more
 * seconds so pending requests land before the screen is read.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: `mvn -B test -Dtest=AppLauncher`. Launches the app from its launcher activity against the
 * backend stand-in, follows the screens it opens, prints the screen it reaches and saves target/screen.png.
 * Its name matches none of surefire's test patterns, so a plain `mvn test` skips it.
 */
@RunWith(AppLauncher.Runner.class)
public class AppLauncher extends AppTest {
    /**
     * An arch name containing aarch64 turns the picture off; a missing property counts as empty,
     * so the picture stays on.
     */
    private static final boolean PICTURE = !System.getProperty("os.arch", "").contains("aarch64");

    /** Real (native) graphics for the picture where Robolectric ships them (not on Linux Arm). */
    public static class Runner extends RobolectricTestRunner {
        static {
            // The static block sets the graphics mode when the runner class loads, which happens
            // before Robolectric sets up this test class.
            if (PICTURE) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        System.out.println("backend stand-in at " + server.baseUrl());
        // Granted before launch, so the app starts with storage write permission already held.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        Activity current = Robolectric.buildActivity((Class<Activity>) cls, launch).setup().get();
        System.out.println("started " + current.getClass().getSimpleName());
        // At most five hops; each wait gives up after ten seconds, and a null from follow means
        // the screen started nothing, which ends the walk.
        for (int hop = 0; hop < 5; hop++) {
            final Activity from = current;
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            Activity next = follow(from);
            if (next == null) {
                break;
            }
            current = next;
            System.out.println("moved on to " + current.getClass().getSimpleName());
        }
        // The condition never holds, so this runs the looper for the full ten seconds, letting the
        // last screen's requests land.
        waitFor(() -> false);
        System.out.println("screen: " + current.getClass().getName());
        for (String text : visibleTexts(current)) {
            System.out.println("  " + text);
        }
        if (PICTURE) {
            View root = current.getWindow().getDecorView();
            // Measured and laid out at exactly the bitmap's 720 by 1280 px before drawing, so the
            // view fills the picture.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path, so the file lands in the target folder under the working directory
            // the build runs in.
            File out = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("picture: " + out.getAbsolutePath());
        } else {
            System.out.println("no picture: Robolectric has no native graphics on this machine");
        }
    }
}
