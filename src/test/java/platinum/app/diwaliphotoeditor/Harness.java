/*
 * Gives every Robolectric test a clean start. Before each test it empties FileProvider's static
 * root cache and resets the app's static lists, links, ads and current sticker, because these
 * outlive a test in the same JVM and would otherwise leak into the next one. Subclasses then bring
 * up the promotion server once per run and advance the main looper in one of two ways: until a
 * condition holds, in real time, or by a fixed span of simulated time. Touches are built as raw
 * MotionEvents and dispatched straight to a view.
 */
package platinum.app.diwaliphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;
import platinum.app.diwaliphotoeditor.SplashExit.f.NativeAdLoader;
import platinum.app.diwaliphotoeditor.aa.Activities.ImageEditingActivity;
import promotion.PromotionServer;

/** What the tests share: the promotion-server stand-in, fresh static state, waiting and touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    /**
     * Set again in every resetState, since Robolectric gives each test a new application.
     */
    protected Context context;

    @Before
    public void resetState() throws Exception {
        // FileProvider keeps the roots it found first, and each test has new storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is opened by reflection and read with a null target.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        context = RuntimeEnvironment.getApplication();
        // adItems is reset to null rather than to an empty list, and SplashTest's wait reads null
        // as not loaded yet.
        AppConfig.appItems = new ArrayList<>();
        AppConfig.exitAppItems = new ArrayList<>();
        AppConfig.acLink = null;
        AppConfig.privacyLink = null;
        NativeAdLoader.adItems = null;
        ImageEditingActivity.currentSticker = null;
    }

    protected void goOffline() {
        // A null active network makes the app see no connection at all.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the stand-in on the port that the app's server_url setting names, once a run. */
    protected static void startServer(Context context) throws IOException {
        // The port comes from the app's own resource, so the app and the server always agree on
        // it.
        int port = Uri.parse(context.getString(R.string.server_url)).getPort();
        try {
            new PromotionServer(new File("stubs/promotion"), port).start();
        } catch (BindException alreadyRunning) {
            // started by an earlier test of this run
        }
    }

    /** Runs the main looper until condition holds, while background tasks finish; 10 s at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round drains the main looper before checking, so results that background threads
        // posted run first. idle() only runs tasks due now and never moves the clock. 500 rounds
        // of 20 ms make the 10 s bound.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // This is a real sleep that gives background threads time; simulated time stays put.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected static void idle(long millis) {
        // Moves the simulated clock forward and runs every task that falls due, such as a 3000 ms
        // ad rotation; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends one touch event to view; xy holds x and y for each pointer. */
    protected static boolean touch(View view, int action, float... xy) {
        // An odd trailing value is dropped: five floats give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The action goes in unchanged, so for a second
        // pointer the caller must encode the pointer index into it.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    protected static boolean drag(View view, float fromX, float fromY, float toX, float toY) {
        // Only the down's result is returned; the move jumps to the end point in a single event.
        boolean handled = touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        return handled;
    }
}
