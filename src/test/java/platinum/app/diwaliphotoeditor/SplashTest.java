/*
 * Checks the launch screen, SplashActivity. The checks cover its fullscreen window and storage
 * permission request, and the loading of the promoted-app grid, exit apps, ads and token from the
 * promotion server or, when offline, from cached JSON in preferences. A CONNECTIVITY_ACTION
 * broadcast or a direct call starts the loading. The tests then wait on the static lists in
 * AppConfig and NativeAdLoader that the loaders fill. Ad slots stay empty, since every ad request
 * here fails with no fill.
 */
package platinum.app.diwaliphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platinum.app.diwaliphotoeditor.SplashExit.activities.SplashActivity;
import platinum.app.diwaliphotoeditor.SplashExit.activities.SplashActivity2;
import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;
import platinum.app.diwaliphotoeditor.SplashExit.e.LinkLoader;
import platinum.app.diwaliphotoeditor.SplashExit.f.NativeAdLoader;

public class SplashTest extends Harness {

    private SplashActivity launch() {
        // Permission requests are only recorded by Robolectric, and no dialog is shown.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private RecyclerView grid(SplashActivity splash) {
        return (RecyclerView) splash.findViewById(R.id.recycler_all_apps);
    }

    @Test
    public void launchAsksForStorageAndRefusalCloses() {
        SplashActivity splash = launch();
        // The fullscreen flag must already be on the window's attributes when setup returns.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")));
        // Two grants (0 is PERMISSION_GRANTED) keep the splash open; one denial (-1,
        // PERMISSION_DENIED) makes it show a toast and finish.
        splash.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        assertFalse(splash.isFinishing());
        splash.onRequestPermissionsResult(1, asked, new int[]{0, -1});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cannot run without Storage Permissions"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineLoadsAppsExitAppsAdsAndToken() throws Exception {
        startServer(context);
        final SplashActivity splash = launch();
        // Starts the loading through the connectivity receiver. One wait then covers all four
        // results, whichever arrives last.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 6 apps and 3 exit apps are what the server's splash file yields.
        waitFor(() -> grid(splash).getAdapter() != null && grid(splash).getAdapter().getItemCount() == 6
                && AppConfig.exitAppItems.size() == 3 && NativeAdLoader.adItems != null
                && AppConfig.hasKey(context, "token"));
        assertEquals(2, NativeAdLoader.adItems.size());
        assertTrue(AppConfig.getPreference(context, "splash_json").contains("Rangoli Designs"));
        // The ads answer is cached word for word, spacing included, hence the exact match.
        assertTrue(AppConfig.getPreference(context, "ads_json").contains("\"status\": true"));
        assertTrue(AppConfig.privacyLink.endsWith("/privacy.html"));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_response).getVisibility());
        // A non-null empty list hides the response layout; null shows it again.
        splash.onDataLoaded(new ArrayList<>(), false);
        assertEquals(View.GONE, splash.findViewById(R.id.ll_response).getVisibility());
        // null brings the response layout back, which is the reverse of the empty-list case.
        splash.onDataLoaded(null, false);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_response).getVisibility());
    }

    @Test
    public void failedRequestIsLoggedAndKeepsCacheAndLists() throws Exception {
        startServer(context);
        // An empty cached answer is seeded so the test can show that a failed request leaves it as
        // it was.
        AppConfig.setPreference(context, "splash_json", "{\"data\": []}");
        SplashActivity splash = launch();
        // The server does not serve this path, and the failure is logged under the tag AppConfig.
        new LinkLoader().loadLink(splash, "/app_link/missing/", false);
        waitFor(() -> !ShadowLog.getLogsForTag("AppConfig").isEmpty());
        // Lets anything the failure posted to the main looper run before the checks.
        idle(10);
        assertEquals("{\"data\": []}", AppConfig.getPreference(context, "splash_json"));
        assertTrue(AppConfig.appItems.isEmpty());
        assertEquals(null, grid(splash).getAdapter());
    }

    @Test
    public void offlineRebuildsGridFromCacheAndTapOpensStorePage() throws Exception {
        // The server's splash file is cached and the network is removed, with no server started,
        // so everything must come from the cache.
        AppConfig.setPreference(context, "splash_json", new String(Files.readAllBytes(
                Paths.get("stubs/promotion/app_link/platinum_app_planet_splash.json")), "UTF-8"));
        goOffline();
        SplashActivity splash = launch();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 100 ms of simulated time runs the broadcast and the parse of the cached JSON.
        idle(100);
        assertEquals(6, grid(splash).getAdapter().getItemCount());
        assertTrue(AppConfig.acLink.startsWith("market://"));
        assertTrue(AppConfig.privacyLink.endsWith("/privacy.html"));
        // Child 1 is the second app in the cached file, whose store page is the one checked below.
        grid(splash).getChildAt(1).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=platinum.app.rangoli", store.getDataString());
    }

    @Test
    public void startOpensHomeBackIsIgnoredAndResultCloses() {
        SplashActivity splash = launch();
        splash.findViewById(R.id.ll_start).performClick();
        ShadowActivity.IntentForResult home = shadowOf(splash).getNextStartedActivityForResult();
        // Home is opened for a result, so its answer can close the splash too.
        assertEquals(1010, home.requestCode);
        assertEquals(SplashActivity2.class.getName(), home.intent.getComponent().getClassName());
        // Back is swallowed while the splash shows.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        shadowOf(splash).receiveResult(home.intent, SplashActivity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adsNeverFillAndTheSplashWorksWithout() throws Exception {
        startServer(context);
        SplashActivity splash = launch();
        // Called directly rather than through the broadcast; a set adapter shows that the load is
        // done.
        splash.loadSplashContent();
        waitFor(() -> grid(splash).getAdapter() != null);
        // The interstitial's failure logs the no-fill code 3.
        assertEquals("onAdFailedToLoad: 3", ShadowLog.getLogsForTag("dsityadmobintr").get(0).msg);
        // The native ad container stays empty, since no ad ever loads.
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.native_ad_container)).getChildCount());
    }
}
