/*
 * Gives the app's Robolectric tests a shared harness. It starts the StubServer before a subclass's
 * tests, resets the CurrentUser singleton before each test, and offers helpers that drive real
 * screens. settle is the core: it alternates between draining the main looper and checking the
 * AsyncTask pool, so work that hops from a pool thread back to the UI thread is finished before a
 * test looks. waitFor, login and startNext are all built on it. serverApi and serverRecords reach
 * into StubServer by reflection, so they depend on its field names "api" and "records".
 */
package com.lanvenix.lemang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import android.widget.EditText;

import com.lanvenix.lemang.activity.LoginActivity;
import com.lanvenix.lemang.model.CurrentUser;

import lemang.server.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: the server stand-in runs once per JVM; helpers drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        // Runs in a @BeforeClass, so it is called once for each test class before its tests;
        // requests from both the app and the tests need the server up.
        StubServer.start();
    }

    /** The app keeps its user in a process-wide singleton: each test starts logged out. */
    @Before
    public void logOut() {
        // Both fields are reset because the singleton outlives a single test within the process;
        // otherwise a login made by the previous test would carry into the next.
        CurrentUser.getInstance().get().mId = -1;
        CurrentUser.getInstance().get().mPwd = "";
    }

    /** Logs in through the app's login screen, as a user does. */
    public static void login(String loginName, String password) {
        // setup() drives the screen through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText(loginName);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // The click starts the login off the main thread; waitFor then settles until CurrentUser
        // reports a login or ten seconds pass.
        login.findViewById(R.id.btLogin).performClick();
        waitFor(() -> CurrentUser.getInstance().isLoggedIn());
        // waitFor returns quietly when it times out, so the state is checked again to fail with
        // the login name in the message.
        if (!CurrentUser.getInstance().isLoggedIn()) {
            throw new AssertionError("login failed for " + loginName);
        }
    }

    /** The server stand-in's data (for what no screen of the app shows: its records, its seed). */
    public static Object serverApi() {
        // Read from the static field "api" of StubServer by reflection; renaming that field breaks
        // this method and serverRecords.
        return ReflectionHelpers.getStaticField(StubServer.class, "api");
    }

    /** A copy of what the server stand-in recorded: device info, feedback, the texts it sent. */
    public static List<JSONObject> serverRecords() {
        Object api = serverApi();
        // The copy is made while holding the api object's monitor, so it is consistent with server
        // code that locks the same object; callers then iterate the snapshot without any lock.
        synchronized (api) {
            return new ArrayList<>(ReflectionHelpers.<List<JSONObject>>getField(api, "records"));
        }
    }

    /** Runs the main looper until the AsyncTasks are done and nothing is left to run. */
    public static void settle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A 15-second cap keeps a task that never ends from hanging the test; on timeout settle
        // simply returns.
        long end = System.currentTimeMillis() + 15000;
        // Counts consecutive passes in which every submitted AsyncTask had completed. Three in a
        // row are needed because a finished task may post or start more work that only shows up
        // after the next idle. For example, 5 of 5 done gives quiet 1, then a new task gives 5 of
        // 6 and quiet drops back to 0.
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (executor.getCompletedTaskCount() == executor.getTaskCount()) {
                quiet++;
            } else {
                quiet = 0;
            }
            // The 30 ms pause lets pool threads progress between checks; with three quiet passes a
            // settle takes at least about 90 ms.
            sleep(30);
        }
        // A final idle runs anything posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested before each settle; if it already holds, only the settle below
        // runs.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
        }
        // This extra settle runs after the condition holds, so work started by the same event also
        // finishes.
        settle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrows the interrupt unchecked so callers need not declare it.
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity that the given one asked for last, or null. */
    @SuppressWarnings("unchecked")
    public static Activity startNext(Activity from) {
        // Looks first at starts recorded on the activity itself, then at the application, for
        // screens started through the application context.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            // The class is loaded from the recorded intent's component name, and the same intent
            // is given to buildActivity so the new screen sees its extras.
            Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(clazz, next).setup().get();
            // Lets the new screen's loads finish before the caller inspects it.
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The shown texts under a view, depth first. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collectTexts(view, result);
        return result;
    }

    private static void collectTexts(View view, List<String> result) {
        // A view that is invisible or gone is skipped together with all its children, so the
        // result matches what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text views, such as a blank EditText, add nothing.
            if (text != null && text.length() > 0) {
                result.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), result);
            }
        }
    }

    public static String screenText(Activity activity) {
        // Texts are joined in depth-first order with " | "; tests match whole strings or
        // substrings of this result.
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }
}
