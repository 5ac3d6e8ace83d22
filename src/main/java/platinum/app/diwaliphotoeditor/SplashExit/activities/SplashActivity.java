/*
 * Shows the full-screen start screen of the app. On creation it asks for storage permissions,
 * preloads an interstitial ad and prepares a three-column grid. loadSplashContent fills that grid
 * with an app list from the network when online, or from the cached "splash_json" preference when
 * offline. The loader callbacks onDataLoaded and onAdListLoaded store their lists in static fields
 * of AppConfig and NativeAdLoader so other screens can read them. Tapping start opens
 * SplashActivity2 with request code 1010, and a RESULT_OK from it closes this screen. A
 * connectivity receiver is registered in onResume and unregistered in onPause.
 */
package platinum.app.diwaliphotoeditor.SplashExit.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.SplashExit.Receiver.NetworkChangeReceiver;
import platinum.app.diwaliphotoeditor.SplashExit.a.TokenTask;
import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;
import platinum.app.diwaliphotoeditor.SplashExit.c.AppAdapter;
import platinum.app.diwaliphotoeditor.SplashExit.d.AppItem;
import platinum.app.diwaliphotoeditor.SplashExit.e.LinkLoader;
import platinum.app.diwaliphotoeditor.SplashExit.e.SplashDataLoader;
import platinum.app.diwaliphotoeditor.SplashExit.f.AdItem;
import platinum.app.diwaliphotoeditor.SplashExit.f.NativeAdLoader;

/**
 * Implements the listener interfaces of both loaders, so LinkLoader and SplashDataLoader report
 * their results back to this activity.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener,
        LinkLoader.AdListListener,
        SplashDataLoader.SplashDataListener {
    /**
     * A new receiver is created in each onResume and unregistered in onPause. Keeping the two
     * calls paired matters, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private NetworkChangeReceiver networkReceiver;
    private RecyclerView allAppsRecycler;
    private LinkLoader linkLoader;
    private SplashDataLoader dataLoader;
    private AppAdapter appAdapter;
    /**
     * Built in onCreate but attached to the RecyclerView only when showAppList first creates the
     * adapter.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayout startLayout, responseLayout;
    private LinearLayout nativeAdContainer;
    private InterstitialAd interstitialAd;
    private NestedScrollView adScrollView;

    /**
     * Creates the interstitial with the unit id from resources. The listener logs load failures
     * with their error code and starts a new load after each close, so a later showInterstitialAd
     * can find a loaded ad.
     */
    private void setupInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void b() {
                super.b();
            }

            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            // Requests the next interstitial each time one is closed.
            public void onAdClosed() {
                super.onAdClosed();
                SplashActivity.this.requestInterstitialAd();
            }

            public void a() {
                super.a();
            }

            public void d() {
                super.d();
            }
        });
    }

    /**
     * Loads one native ad for the given container. On success it inflates the ad layout, fills it
     * through populateNativeAdView and swaps it into the container. A failed load is ignored, so
     * the container keeps whatever it already showed.
     */
    private void loadNativeAd(final LinearLayout linearLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) SplashActivity.this.getLayoutInflater().inflate(R.layout.ad_unit_admob_med, null);
                SplashActivity.this.populateNativeAdView(nativeAd, unifiedNativeAdView);
                // Clears the container first, so only the newest ad is shown even if this method
                // runs more than once.
                linearLayout.removeAllViews();
                linearLayout.addView(unifiedNativeAdView);
            }
        });
        // Default video options, passed to the native ad options so video ads can be loaded.
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        builder.withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdFailedToLoad(int i) {
            }

            public void a() {
                super.a();
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view from the inflated layout with the ad view, then fills it from the
     * ad. The casts on the getters assume the layout uses TextView, Button, ImageView and
     * RatingBar for those ids.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        com.google.android.gms.ads.VideoController videoController = nativeAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
            @Override
            public void d() {
                super.d();
            }
        });
        MediaView mediaView = (MediaView) unifiedNativeAdView.findViewById(R.id.ad_media);
        ImageView imageView = (ImageView) unifiedNativeAdView.findViewById(R.id.ad_image);
        // Uses either the media view or the image view, never both; the unused one is hidden. The
        // image branch takes the first image, so the ad needs at least one.
        if (videoController.hasVideoContent()) {
            unifiedNativeAdView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            unifiedNativeAdView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            imageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }
        // The views must be registered before the getters below are used, because each getter
        // returns the view set here.
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
        ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // A missing icon collapses its view. Missing price, store, rating or advertiser below are
        // only made invisible, so they keep their space and the layout does not shift.
        if (nativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Binds the ad to the view only after every asset view has been registered and filled.
        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    /**
     * The flag picks the exit or the splash path on the remote service and is also forwarded
     * unchanged to loadLink.
     */
    private void fetchAppLink(boolean isExitApps) {
        if (isExitApps) {
            linkLoader.loadLink(this, "/app_link/platinum_app_planet_exit/",
                    isExitApps);
        } else {
            linkLoader.loadLink(this, "/app_link/platinum_app_planet_splash/",
                    isExitApps);
        }
    }

    /**
     * Adds permission to list only on API 23+ when it is not granted. Returns false only when it
     * is missing and no rationale should be shown; otherwise true.
     */
    private boolean checkPermission(List<String> list, String permission) {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            list.add(permission);
            // A missing permission is added to the list whether or not a rationale is due, so it
            // is still requested. Example: READ missing with no rationale due → added, returns
            // false.
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always makes the grid visible, even for an empty list. The first call creates the adapter
     * and attaches the layout manager. Later calls only pass the new list to the existing adapter.
     */
    private void showAppList(ArrayList<AppItem> arrayList) {
        allAppsRecycler.setVisibility(View.VISIBLE);
        if (appAdapter == null) {
            appAdapter = new AppAdapter(this, arrayList);
            allAppsRecycler.setLayoutManager(gridLayoutManager);
            allAppsRecycler.setAdapter(appAdapter);
        } else {
            appAdapter.updateItems(arrayList);
        }
    }

    /**
     * Collects READ and WRITE external storage when they are not granted and requests them
     * together with code 1, which onRequestPermissionsResult handles. If both are already granted
     * the list stays empty and nothing is requested.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionNames = new ArrayList<>();
            List<String> permissionsToRequest = new ArrayList<>();
            if (!checkPermission(permissionsToRequest, "android.permission.READ_EXTERNAL_STORAGE")) {
                permissionNames.add("Read Storage");
            }
            if (!checkPermission(permissionsToRequest, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                permissionNames.add("Write Storage");
            }
            if (permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1);
            }
        }
    }

    private void bindViews() {
        allAppsRecycler = (RecyclerView) findViewById(R.id.recycler_all_apps);
        allAppsRecycler.setFocusable(false);
        startLayout = (LinearLayout) findViewById(R.id.ll_start);
        // Taps on the start layout go to onClick.
        startLayout.setOnClickListener(this);
        responseLayout = (LinearLayout) findViewById(R.id.ll_response);
    }

    private void fetchSplashData() {
        dataLoader.loadData(this, AppConfig.splashDataUrl);
    }

    /**
     * Starts a TokenTask with the app name only when AppConfig has no "token" key.
     */
    private void requestTokenIfMissing() {
        if (!AppConfig.hasKey(this, "token")) {
            new TokenTask(this).execute(getResources().getString(R.string.app_name));
        }
    }

    /**
     * Offline path for the app list. It reads the cached JSON, copies ac_link and privacy_link
     * only when they are non-empty, and shows the "data" array as the grid. Nothing happens when
     * the preference is empty.
     */
    private void parseSplashJson() {
        JSONObject jsonObject;
        JSONArray jsonArray;
        String preference = AppConfig.getPreference(this, "splash_json");
        if (!TextUtils.isEmpty(preference)) {
            try {
                jsonObject = new JSONObject(preference);
                if (!(jsonObject.optString("ac_link") == null || TextUtils.isEmpty(jsonObject.optString("ac_link")))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }
                if (!(jsonObject.optString("privacy_link") == null || TextUtils.isEmpty(jsonObject.optString("privacy_link")))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }
                // A missing "data" key throws JSONException, which is caught below. Links already
                // copied stay set, but the grid is not updated.
                jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    AppConfig.appItems = linkLoader.parseAppItems(jsonArray);
                    showAppList(AppConfig.appItems);
                } else {
                    // An empty array still replaces the stored list and is shown, so earlier items
                    // are cleared.
                    AppConfig.appItems = new ArrayList();
                    showAppList(AppConfig.appItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until setupInterstitialAd has created the ad object.
     */
    private void requestInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Does nothing when there is no ad object or no ad is loaded.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Turns a null or empty result into a new empty list, so this callback never leaves
     * NativeAdLoader.adItems null.
     */
    public void onAdListLoaded(ArrayList<AdItem> arrayList) {
        if (arrayList == null || arrayList.size() <= 0) {
            NativeAdLoader.adItems = new ArrayList();
        } else {
            NativeAdLoader.adItems = arrayList;
        }
    }

    /**
     * A null splash list becomes an empty list before it is shown. responseLayout is hidden only
     * for an empty non-null list. Example: 0 items → GONE, 5 items → VISIBLE.
     */
    public void onDataLoaded(ArrayList<AppItem> arrayList, boolean isExitApps) {
        // An exit list is only stored.
        if (isExitApps) {
            if (arrayList == null) {
                AppConfig.exitAppItems = new ArrayList();
            } else {
                AppConfig.exitAppItems = arrayList;
            }
            return;
        } else if (arrayList != null) {
            AppConfig.appItems = arrayList;
        } else {
            AppConfig.appItems = new ArrayList();
        }
        showAppList(AppConfig.appItems);
        if (arrayList == null || arrayList.size() != 0) {
            responseLayout.setVisibility(View.VISIBLE);
        } else {
            responseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Online, it requests a token if needed, the splash link, a native ad and the splash data. It
     * shows cached items at once if there are any, and requests the exit list when none is stored.
     * Offline, it falls back to the cached JSON. AppConfig.appItems and exitAppItems must be
     * non-null here, because their size is read.
     */
    public void loadSplashContent() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        if (AppConfig.isOnline(this)) {
            requestTokenIfMissing();
            fetchAppLink(false);
            loadNativeAd(nativeAdContainer);
            fetchSplashData();
            // Cached items are shown right away while the new data is still loading.
            if (AppConfig.appItems.size() > 0) {
                showAppList(AppConfig.appItems);
            } else {
                fetchAppLink(false);
            }
            if (AppConfig.exitAppItems.size() <= 0) {
                fetchAppLink(true);
            }
            return;
        }
        parseSplashJson();
    }

    /**
     * 1010 is the code used to start SplashActivity2. RESULT_OK closes this screen, and an
     * "isExit" extra also passes RESULT_OK up to this activity's caller.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 1010) {
            if (intent != null && intent.getBooleanExtra("isExit", false)) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Back is ignored. This screen closes only through finish, either in onActivityResult or after
     * a permission denial.
     */
    public void onBackPressed() {
    }

    /**
     * Only ll_start is handled. The interstitial is shown only if one has finished loading.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.ll_start) {
            startActivityForResult(new Intent(this, SplashActivity2.class), 1010);
            showInterstitialAd();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window feature must be requested before setContentView. The interstitial is
        // requested at once so it has time to load before the start tap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        setupInterstitialAd(this);
        requestInterstitialAd();
        linkLoader = new LinkLoader();
        dataLoader = new SplashDataLoader();
        bindViews();
        adScrollView = (NestedScrollView) findViewById(R.id.scroll_app_ad);
        // Three columns, vertical, not reversed.
        gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        if (Build.VERSION.SDK_INT >= 23) {
            requestStoragePermissions();
        }
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    /**
     * Handles only request code 1. Both permissions default to granted, so one that was not part
     * of this request counts as granted. If either is denied, a toast is shown and the activity
     * finishes.
     */
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            Map<String, Integer> hashMap = new HashMap<>();
            hashMap.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
            hashMap.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
            // Actual results overwrite the granted defaults for each permission in the request.
            // Example: only WRITE was requested and it is denied → READ stays granted, WRITE is
            // denied → toast and finish.
            for (int index = 0; index < permissions.length; index++) {
                hashMap.put(permissions[index], grantResults[index]);
            }
            if ((hashMap.get("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || hashMap.get("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                    && Build.VERSION.SDK_INT >= 23) {
                Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_SHORT).show();
                finish();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onResume() {
        super.onResume();
        // The receiver is given this activity and registered for connectivity change broadcasts.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
