/*
 * Robolectric tests that start SplashActivity from the package's launch intent and check where it
 * navigates next, using the "key_version_code" and "key_app_config" preferences that carry over
 * between launches in one test. A version code equal to the installed one skips the guide; a
 * missing one (-1) sends the splash to TutorialActivity before MainActivity. app(), waitFor and
 * visibleTexts come from AppTest.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.launch.SplashActivity;
import com.belvalin.hs.healthcloudcp.patient.module.launch.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash (config, ad countdown, no network) and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * Runs before each test and grants storage permission on the shadowed application, so every
     * launch in these tests starts with it already held.
     */
    @Before
    public void grantStorage() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Each call builds a new SplashActivity from the launcher intent and runs setup() on it.
     * Calling it twice in one test acts like a second app start that sees the preferences the
     * first one wrote.
     */
    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup().get();
    }

    @Test
    public void splashLoadsConfigThenShowsAdCountdownAndMovesOn() {
        // Storing the installed version code marks the guide as seen, so the first started
        // activity should be MainActivity, not TutorialActivity.
        DataUtils.putInt(app(), "key_version_code", DeviceUtils2.getVersionCode(app()));

        SplashActivity first = launch();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still reads the same one.
        assertTrue(waitFor(() -> shadowOf(first).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertNotNull("the config came from the stand-in", DataUtils.getString(app(), "key_app_config"));

        // Config cached and its ad image downloaded: the next start shows the ad with its countdown.
        SplashActivity second = launch();
        TextView count = second.findViewById(R.id.tv_count);
        assertTrue(waitFor(() -> second.findViewById(R.id.ll_skip).getVisibility() == View.VISIBLE));
        // The countdown label ends in "s", as in a number of seconds followed by "s".
        assertTrue(count.getText().toString().endsWith("s"));
        assertTrue(waitFor(() -> second.findViewById(R.id.adView).getVisibility() == View.VISIBLE));
        assertTrue(waitFor(() -> shadowOf(second).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheSplashOffersSettingsOrExit() {
        DataUtils.putInt(app(), "key_version_code", DeviceUtils2.getVersionCode(app()));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("网络连接异常，请检查网络配置"));
        // Moving the main looper five seconds forward lets any delayed navigation fire. The null
        // check then shows the splash stays on the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void guideShowsOnFirstLaunchOfAVersionOnly() {
        // Checks that the test starts with no stored version code: the value is -1.
        assertEquals(-1, DataUtils.getInt(app(), "key_version_code"));
        SplashActivity first = launch();
        // Both intents are already queued after setup, in order: the guide first, then main. So no
        // waitFor is needed here.
        Intent guide = shadowOf(first).getNextStartedActivity();
        Intent main = shadowOf(first).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, guide).setup().get();
        tutorial.findViewById(R.id.btn_go).performClick();
        assertTrue(tutorial.isFinishing());
        // Called directly, after the click, so that the stored code matches
        // DeviceUtils2.getVersionCode. The next launch must then skip the guide.
        TutorialActivity.recordVersionCode(tutorial);
        assertEquals(DeviceUtils2.getVersionCode(app()), DataUtils.getInt(app(), "key_version_code"));

        SplashActivity second = launch();
        assertTrue(waitFor(() -> shadowOf(second).peekNextStartedActivity() != null));
        assertFalse(TutorialActivity.class.getName().equals(
                shadowOf(second).getNextStartedActivity().getComponent().getClassName()));
    }
}
