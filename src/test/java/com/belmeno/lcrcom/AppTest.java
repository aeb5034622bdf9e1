package com.belmeno.lcrcom;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.belmeno.lcrcom.stub.StubBackend;
import com.belmeno.lcrcom.user.UserUtil;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stub backend. The test code plays the host's part:
 * it starts the activities the app asks for and waits for the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** A test may hold its lock to keep its answers back. */
    private static StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        // A spinner tells its listener of a new selection once, when it is laid out, as on a device
        // (Robolectric's default also calls the listener at once from setSelection, with no view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        if (backend == null) {
            backend = StubBackend.start(0);
            System.setProperty("lcrcom.backend", backend.getBaseUrl());
        } else {
            backend.reset();
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The screens share one request queue, so its dispatcher threads do not pile up from screen to screen. */
    @After
    public void oneRequestQueue() {
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        assertTrue(dispatchers + " network dispatcher threads", dispatchers <= 4);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences(UserUtil.SHARED_PREF, Context.MODE_PRIVATE);
    }

    /** Runs the steps while the backend holds its answers back, as a slow network would, then leaves a second for them. */
    protected static void slowNetwork(Runnable steps) {
        synchronized (backend) {
            steps.run();
        }
        long released = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - released > 1000);
    }

    /** Starts the activity the manifest names as the launcher, as the home screen would. */
    protected static Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity the app asked for last. */
    protected static <T extends Activity> T next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return start(intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the network answers. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Signs in, granting the storage permission the home screen asks for, and waits for its chosen line. */
    protected static <T extends Activity> T home(String user, String password) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        T home = signIn(user, password, false);
        waitFor(() -> prefs().getString(UserUtil.USER_PHONE_NUMBER, null) != null);
        return home;
    }

    /** Signs in through the sign-in screen and returns the home screen it opens. */
    protected static <T extends Activity> T signIn(String user, String password, boolean remember) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.input_email)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        if (remember) {
            click(login.findViewById(R.id.loginCheckBox));
        }
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        return next();
    }

    /** The drawer's entries as listed: groups, and the children of expanded groups. */
    protected static List<String> drawerItems(Activity home) {
        ExpandableListView drawer = home.findViewById(R.id.expandedListDrawer);
        List<String> items = new ArrayList<>();
        for (int flat = 0; flat < drawer.getCount(); flat++) {
            View item = drawer.getAdapter().getView(flat, null, drawer);
            TextView text = item instanceof TextView ? (TextView) item : item.findViewById(R.id.drawerTitle);
            items.add(text.getText().toString());
        }
        return items;
    }

    /** Taps the drawer entries with these texts in turn (a group, then one of its items), as a user would. */
    protected static void tapDrawer(Activity home, String... texts) {
        ExpandableListView drawer = home.findViewById(R.id.expandedListDrawer);
        for (String text : texts) {
            int flat = drawerItems(home).indexOf(text);
            assertNotEquals("no drawer entry " + text, -1, flat);
            drawer.performItemClick(drawer.getAdapter().getView(flat, null, drawer), flat, drawer.getItemIdAtPosition(flat));
            idle();
        }
    }
}
