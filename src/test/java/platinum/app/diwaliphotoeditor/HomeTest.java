/*
 * Drives the home screen, SplashActivity2, through its buttons and its ad slot, and checks the
 * intents it starts, the toasts it shows and the logs it writes. Each test builds a fresh
 * activity. Results of activities it starts are fed back with receiveResult, as the system would.
 * The ad test needs the promotion server and its ads JSON. It moves simulated time in 3000 ms
 * steps to reach each rotation and counts log entries to prove whether a load happened.
 */
package platinum.app.diwaliphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platinum.app.diwaliphotoeditor.SplashExit.activities.ExitActivity;
import platinum.app.diwaliphotoeditor.SplashExit.activities.MyCreationActivity;
import platinum.app.diwaliphotoeditor.SplashExit.activities.SplashActivity2;
import platinum.app.diwaliphotoeditor.SplashExit.activities.WebActivity;
import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;
import platinum.app.diwaliphotoeditor.SplashExit.d.AppItem;
import platinum.app.diwaliphotoeditor.SplashExit.e.SplashDataLoader;
import platinum.app.diwaliphotoeditor.SplashExit.f.NativeAdLoader;
import platinum.app.diwaliphotoeditor.aa.Activities.CropImageActivity;
import platinum.app.diwaliphotoeditor.aa.Utilities.AppState;

public class HomeTest extends Harness {

    private SplashActivity2 home() {
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views are laid out and clickable.
        return Robolectric.buildActivity(SplashActivity2.class).setup().get();
    }

    private static void writeImage(File file, Bitmap.CompressFormat format) throws Exception {
        // The folder may not exist yet in this test's fresh storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40x30 bitmap is enough to decode; the quality of 90 counts only for JPEG,
            // since PNG ignores it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
    }

    @Test
    public void houseAdShowsEveryThreeSecondsAndOpensItsLink() throws Exception {
        startServer(context);
        String ads = new String(Files.readAllBytes(Paths.get("stubs/promotion/app_link/platinum_app_planet_ads.json")), "UTF-8");
        // The ads are parsed from the server's own file into the static list before home starts,
        // so its first rotation has ads to show.
        NativeAdLoader.adItems = new SplashDataLoader().parseAdItems(new JSONObject(ads).getJSONArray("data"));
        ActivityController<SplashActivity2> controller = Robolectric.buildActivity(SplashActivity2.class).setup();
        SplashActivity2 home = controller.get();
        ViewGroup placeholder = (ViewGroup) home.findViewById(R.id.fl_adplaceholder);
        // Reaches the first rotation in simulated time; waitFor then spins until the ad view has
        // been added to the placeholder.
        idle(3000);
        waitFor(() -> placeholder.getChildCount() == 1);
        assertNotNull(((ImageView) placeholder.findViewById(R.id.contentad_image)).getDrawable());
        placeholder.findViewById(R.id.contentad_call_to_action).performClick();
        // The call to action opens a promoted app's store page as a market: link.
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("market://details?id=platinum.app."));

        // With an empty list the next rotation finds no ad. get(0) needs " no ads" to be the first
        // log of this test under that tag.
        NativeAdLoader.adItems = new ArrayList<>();
        idle(3000);
        assertEquals(" no ads", ShadowLog.getLogsForTag("adload error").get(0).msg);

        // Offline, the receiver reloads the ads from the cached answer.
        AppConfig.setPreference(context, "ads_json", ads);
        goOffline();
        // The broadcast is queued on the main looper, and idle(10) runs it.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        // 2 is the number of ads in the cached file, so the list was rebuilt from the cache.
        assertEquals(2, NativeAdLoader.adItems.size());

        // Hidden, home loads no ads; back in view, it loads them again.
        int loads = ShadowLog.getLogsForTag("adload 3").size();
        // The count is taken before pausing. 6000 ms spans two rotations, and neither may log a
        // load while home is stopped.
        controller.pause().stop();
        idle(6000);
        assertEquals(loads, ShadowLog.getLogsForTag("adload 3").size());
        controller.restart().resume();
        idle(3000);
        // Restart and resume bring the schedule back, and within one 3000 ms period exactly one
        // more load is logged.
        assertEquals(loads + 1, ShadowLog.getLogsForTag("adload 3").size());
    }

    @Test
    public void shareSendsTheBannerThroughTheFileProvider() {
        SplashActivity2 home = home();
        home.findViewById(R.id.iv_share).performClick();
        // The started intent is a chooser, and the ACTION_SEND sits in its EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=platinum.app.diwaliphotoeditor"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority must match the provider that the manifest declares; Harness clears
        // FileProvider's cached roots so each test's folders resolve.
        assertEquals("platinum.app.diwaliphotoeditor.provider", stream.getAuthority());
        // The banner is written to the external cache as image.png before it is shared.
        assertTrue(new File(home.getExternalCacheDir(), "image.png").length() > 0);
    }

    @Test
    public void rateOpensTheStoreOrSaysThereIsNone() {
        SplashActivity2 home = home();
        home.findViewById(R.id.iv_rate).performClick();
        assertEquals("market://details?id=platinum.app.diwaliphotoeditor", shadowOf(home).getNextStartedActivity().getDataString());
        // From now on, startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, so the second tap takes the no-store path.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.iv_rate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyNeedsALinkThenShowsIt() {
        SplashActivity2 home = home();
        // resetState left privacyLink null, so this tap only shows a toast.
        home.findViewById(R.id.iv_privacy).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        // Robolectric's WebView only records the URL and never fetches it, so no server is needed.
        AppConfig.privacyLink = "http://localhost:8765/privacy.html";
        home.findViewById(R.id.iv_privacy).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // WebActivity's first content child is taken to be the WebView.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppConfig.privacyLink, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void createPicksAPhotoAndOpensCrop() throws Exception {
        SplashActivity2 home = home();
        home.findViewById(R.id.iv_create).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(110, pick.requestCode);
        // The picker goes out wrapped in a chooser, and its EXTRA_INTENT holds the GET_CONTENT
        // request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File photo = new File(home.getCacheDir(), "photo.png");
        writeImage(photo, Bitmap.CompressFormat.PNG);
        // Hands back the written file as the result's data Uri, as a picker would.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The result handler decodes the file into AppState's static bitmap before it starts crop.
        assertNotNull(AppState.selectedBitmap);
        assertEquals(CropImageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creationsShowsTheSavedImages() throws Exception {
        SplashActivity2 home = home();
        home.findViewById(R.id.iv_more).performClick();
        Intent creations = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), creations.getComponent().getClassName());
        // Saved images are read from a folder named after the app under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        writeImage(new File(folder, "20261215_101010.jpg"), Bitmap.CompressFormat.JPEG);
        // The file is written before the screen is built, because the screen fills its list during
        // setup.
        MyCreationActivity screen = Robolectric.buildActivity(MyCreationActivity.class, creations).setup().get();
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.ll_creations)).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_creations).getVisibility());
    }

    @Test
    public void backAsksToExitAndYesClosesHome() {
        // One exit app goes into the static list before home starts, and ExitActivity's list must
        // show exactly that one.
        AppConfig.exitAppItems.add(new AppItem("Rangoli Designs", "platinum.app.rangoli", "/images/app2.png"));
        SplashActivity2 home = home();
        home.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1010, exit.requestCode);
        // ExitActivity is built twice from the same intent, once to tap No and once to tap Yes.
        ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        assertEquals(1, ((RecyclerView) no.findViewById(R.id.recycler_exit_apps)).getAdapter().getItemCount());
        no.findViewById(R.id.btn_no).performClick();
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        yes.findViewById(R.id.btn_yes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
        // Only an OK answer under the exit request makes home finish.
        shadowOf(home).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }
}
