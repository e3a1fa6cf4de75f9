/*
 * Robolectric base for end-to-end tests: phone() prepares each test (application, ApiStandIn,
 * billing, battery exemption, overlays) and settle() drains the main looper afterwards. Static
 * helpers drive screens as a user would: follow opens the activity a screen started, useKeypad,
 * four, tap and choose walk the keypad and pattern screens, and runDownload and failLogoDownload
 * run the photo download those screens start. waitFor polls the main looper while other threads
 * finish; api is static so the EventBus subscriber StopApiOnFinish can reach it.
 */
package com.bridator.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.grandcentrix.tray.TrayAppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.api.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone gives the app before its first start: the API stand-in on this machine, the
 * billing stand-in for the store's bind, the battery-optimisation exemption and overlays.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected TrayAppPreferences preferences;
    /**
     * Static because the nested StopApiOnFinish has no outer instance; it is replaced in every
     * phone() and again at the end of failLogoDownload.
     */
    protected static ApiStandIn api;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        // Started anew before each test; failLogoDownload stops it mid-test and starts another
        // with the same argument.
        api = ApiStandIn.start(18080);
        BillingRegistration.register(app);
        PowerManager powerManager = (PowerManager) app.getSystemService(Application.POWER_SERVICE);
        shadowOf(powerManager).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
        // Registers a settings activity answering the battery-optimisation request with a package
        // data scheme and the default category, so such an intent with a package: URI resolves;
        // StartTest removes this activity to make the request unanswerable.
        Intent battery = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.settings", "BatterySettings"));
        android.content.IntentFilter filter = new android.content.IntentFilter(battery.getAction());
        filter.addDataScheme("package");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.android.settings", "BatterySettings"), filter);
        preferences = new TrayAppPreferences(app);
        // Lets work posted during startup run before the test body begins.
        idle(100);
    }

    /** Lets posted work finish, ButterKnife's click debouncer among it, before the next test. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Uses the keypad at the given row of my keypads (preview, then "use"): its pattern screen. */
    protected static com.bridator.lockscreen.activities.SelectPattern useKeypad(
            com.bridator.lockscreen.activities.dashboard.MyThemes myThemes, int row) {
        android.support.v7.widget.RecyclerView list = myThemes.findViewById(R.id.listView);
        idle(100);
        ((ViewGroup) list.getChildAt(row).findViewById(R.id.cv)).getChildAt(0).performClick();
        android.app.AlertDialog preview = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.junit.Assert.assertTrue(preview.isShowing());
        preview.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        return follow(myThemes, com.bridator.lockscreen.activities.SelectPattern.class);
    }

    /** The source ids of the four pattern photos from the given grid position on. */
    protected static List<String> four(com.bridator.lockscreen.activities.SelectPattern screen, int from) {
        android.widget.GridView grid = screen.findViewById(R.id.gridView);
        List<String> ids = new ArrayList<>();
        // Reads adapter items directly, so no laid-out views are needed; positions from to from +
        // 3 must all lie within the adapter.
        for (int p = from; p < from + 4; p++) {
            ids.add(((com.bridator.lockscreen.models.Photo) grid.getAdapter().getItem(p)).getSourceId());
        }
        return ids;
    }

    /** Taps the photos with the given source ids, in order, on the pattern grid and presses next. */
    protected static void tap(com.bridator.lockscreen.activities.SelectPattern screen, List<String> sourceIds) {
        android.widget.GridView grid = screen.findViewById(R.id.gridView);
        for (String id : sourceIds) {
            // Every position is scanned for each id, so the taps follow the order of sourceIds
            // rather than grid order; an id not on the grid is skipped silently, and an id
            // appearing twice on the grid is clicked twice.
            for (int p = 0; p < grid.getCount(); p++) {
                if (((com.bridator.lockscreen.models.Photo) grid.getAdapter().getItem(p)).getSourceId().equals(id)) {
                    grid.performItemClick(grid.getChildAt(p), p, p);
                }
            }
        }
        screen.findViewById(R.id.nextButton).performClick();
        idle(100);
    }

    /** Chooses and confirms the four photos from the given grid position on; their source ids. */
    protected static List<String> choose(com.bridator.lockscreen.activities.SelectPattern screen, int from) {
        List<String> ids = four(screen, from);
        // Tapped twice because the pattern screen asks for the same four photos again to confirm;
        // SetupFlowTest shows a different second sequence being refused.
        tap(screen, ids);
        tap(screen, ids);
        return ids;
    }

    /** Runs the ImageDownloadService start a screen made, as the system would. */
    protected void runStartedPhotoDownload() {
        // A one-element array lets the lambda store the intent; the short-circuit stops calling
        // startedService once it is found, since each call drains the started-service queue and
        // would lose it.
        Intent[] start = {null};
        waitFor(() -> start[0] != null || (start[0] = startedService(com.bridator.lockscreen.services.ImageDownloadService.class)) != null);
        org.junit.Assert.assertNotNull("no photo download started", start[0]);
        // Builds the service with the captured intent, then runs onCreate and one onStartCommand
        // with flags 0 and start id 1.
        org.robolectric.Robolectric.buildService(com.bridator.lockscreen.services.ImageDownloadService.class, start[0])
                .create().startCommand(0, 1);
    }

    /** Runs the photo download a screen started until the screen finishes; the screen it opened. */
    protected <T extends Activity> T runDownload(Activity screen, Class<T> next) {
        runStartedPhotoDownload();
        // The download works on other threads, so completion is awaited by polling the screen's
        // isFinishing.
        waitFor(screen::isFinishing);
        // As the finished screen's onDestroy does: it takes no later test's download events.
        de.greenrobot.event.EventBus.getDefault().unregister(screen);
        return follow(screen, next);
    }

    /** Stops the API stand-in once the keypad photos are in: a subscriber above the screen's own priority. */
    public static class StopApiOnFinish {
        /**
         * Registered with priority 1 in failLogoDownload, so it receives each MessageEventDownload
         * before default-priority subscribers; stopping the API here makes the following logo
         * fetch fail.
         */
        public void onEvent(com.bridator.lockscreen.models.MessageEventDownload event) {
            if (event.isFinish()) {
                api.stop();
            }
        }
    }

    /** Runs the photo download a screen started, with the server gone before the logo is fetched; waits for the button to come back. */
    protected void failLogoDownload(View button) {
        StopApiOnFinish stopper = new StopApiOnFinish();
        de.greenrobot.event.EventBus.getDefault().register(stopper, 1);
        try {
            runStartedPhotoDownload();
            waitFor(button::isEnabled);
        } finally {
            // Runs even when the wait or an assertion throws, so later tests get a running API
            // again and no leftover subscriber.
            de.greenrobot.event.EventBus.getDefault().unregister(stopper);
            api = ApiStandIn.start(18080);
        }
    }

    /** The last start of the given service since the last call, or null. */
    protected Intent startedService(Class<?> service) {
        Intent found = null;
        // Drains the whole started-service queue, so each start is reported at most once; an
        // earlier start of the same service is overwritten by a later one, and other services'
        // starts are discarded.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Runs the main looper for the given time, as a phone would let it pass. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, up to thirty seconds (a cold run's first calls are slow), for work on other threads (network) to post back. */
    protected static void waitFor(java.util.function.BooleanSupplier done) {
        // Returns silently on timeout; callers check the outcome themselves, as
        // runStartedPhotoDownload does with assertNotNull.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs posted main-thread work, then sleeps 20 ms of real time so
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Class<?> nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : classOf(intent);
    }

    /** Opens the activity that {@code from} started last, as the system would, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        org.junit.Assert.assertEquals(expected, classOf(intent));
        T next = org.robolectric.Robolectric.buildActivity(expected, intent).setup().get();
        idle(100);
        return next;
    }

    /**
     * Loads the class named by an explicit intent; an unknown name fails the test as an
     * AssertionError instead of a checked exception.
     */
    protected static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Depth-first, children in index order; an invisible or gone view hides its whole subtree, and
     * TextView subclasses such as buttons and edit fields count as well.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
