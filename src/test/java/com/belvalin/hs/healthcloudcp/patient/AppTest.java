package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.User;

import de.greenrobot.event.EventBus;
import stub.server.StubServer;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/**
 * The one shared test helper: starts the backend stand-in on loopback, points the app's server setting at it,
 * and runs the main looper in step with real time while the app's requests are in flight.
 */
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("server.base.url", server.baseUrl());
        // The app's singletons outlive the application of one test: start each test logged out.
        UserManager.getInstance().updateUserSession(null);
    }

    /** Logs the mobile in with an SMS code through the app's UserManager (the stand-in makes the account on first use). */
    protected void login(String mobile) {
        UserManager.getInstance().sendSms(mobile, 2, new ToastCallback() {
        });
        assertTrue(waitFor(() -> server.lastSmsCode(mobile) != null));
        User user = new User();
        user.mobile = mobile;
        user.verify_code = server.lastSmsCode(mobile);
        UserManager.getInstance().fastLogin(user, new ToastCallback<User>() {
        });
        assertTrue(waitFor(() -> UserManager.getInstance().isLoggedIn()));
    }

    @After
    public void stopServer() {
        // The app's EventBus is static: the screens of this test must not receive the next test's events.
        for (Stage stage : Stage.values()) {
            if (stage != Stage.DESTROYED) {
                for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                    unregister(activity);
                    if (activity instanceof FragmentActivity) {
                        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                            unregister(fragment);
                        }
                    }
                }
            }
        }
        // Let this test's requests and image loads land now, not in the next test's set-up.
        settle(500);
        System.clearProperty("server.base.url");
        server.stop();
    }

    private static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
        if (subscriber instanceof Fragment && ((Fragment) subscriber).isAdded()) {
            for (Fragment child : ((Fragment) subscriber).getChildFragmentManager().getFragments()) {
                unregister(child);
            }
        }
    }

    /** Runs the main looper (and its clock) in step with real time until the condition holds, 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper in step with real time for a while, so that requests a screen made on opening land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Clicks the row or button that shows the text (the nearest clickable view holding it). */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static void click(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue("no clickable view shows " + text, v != null);
        v.performClick();
    }

    /** The visible view under the root that shows exactly the text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Builds the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a user sees on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    protected static BaseApp app() {
        return (BaseApp) RuntimeEnvironment.getApplication();
    }
}
