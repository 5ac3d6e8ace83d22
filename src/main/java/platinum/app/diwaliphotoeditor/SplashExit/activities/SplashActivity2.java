/*
 * Shows the main menu reached from SplashActivity. From here the user can open the privacy page,
 * share a banner image with a store link, rate the app, pick an image to crop, or open saved
 * creations. A handler runnable reloads a native ad into fl_adplaceholder every 3 seconds, drawing
 * on NativeAdLoader.adItems, which loadAdsJson can refill from the cached "ads_json" preference.
 * An interstitial is preloaded and shown after the creations button. Back opens ExitActivity with
 * code 1010, and a RESULT_OK coming back from it is passed up, so SplashActivity closes too.
 */
package platinum.app.diwaliphotoeditor.SplashExit.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.SplashExit.Receiver.NetworkChangeReceiver;
import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;
import platinum.app.diwaliphotoeditor.SplashExit.e.SplashDataLoader;
import platinum.app.diwaliphotoeditor.SplashExit.f.AdItem;
import platinum.app.diwaliphotoeditor.SplashExit.f.NativeAdLoader;
import platinum.app.diwaliphotoeditor.aa.Activities.CropImageActivity;
import platinum.app.diwaliphotoeditor.aa.Utilities.AppState;

public class SplashActivity2 extends Activity implements View.OnClickListener {
    /**
     * Created in each onResume and unregistered in onPause; the two calls must stay paired.
     */
    private NetworkChangeReceiver networkReceiver;
    /**
     * Created with the activity on the main thread, so the refresh runnable runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Reposts itself after each run, so a new native ad load starts every 3000 ms. The first run
     * is posted in onCreate; onStop removes it and onRestart posts it again.
     */
    Runnable adRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("adload 3", " ");
            showNativeAd();
            handler.postDelayed(this, 3000);
        }
    };
    /**
     * Holds the Uri of the last shared image file and is set in shareImage.
     */
    Uri shareUri;
    private AppConfig appConfig;
    private SplashDataLoader dataLoader;
    private InterstitialAd interstitialAd;
    private ImageView adImageView, moreImageView;

    /**
     * Same setup as on the start screen: the ad unit comes from resources, failures are ignored,
     * and each close starts a new load.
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
            }

            public void onAdClosed() {
                super.onAdClosed();
                SplashActivity2.this.requestInterstitialAd();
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
     * Replaces NativeAdLoader.adItems only when the cached JSON has "status" true and a non-empty
     * "data" array. A null parse result becomes an empty list. A missing key throws JSONException,
     * which is caught, leaving the current list unchanged.
     */
    private void loadAdsJson() {
        JSONObject jsonObject;
        JSONArray jsonArray;
        String preference = AppConfig.getPreference(this, "ads_json");
        if (!TextUtils.isEmpty(preference)) {
            try {
                jsonObject = new JSONObject(preference);
                if (jsonObject.getBoolean("status")) {
                    jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() != 0) {
                        ArrayList<AdItem> adItems = dataLoader.parseAdItems(jsonArray);
                        if (adItems == null) {
                            adItems = new ArrayList<>();
                        }
                        NativeAdLoader.adItems = adItems;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses a new loader for each call. On success it inflates the ad layout, hands its image and
     * call-to-action views to the loader, and replaces the placeholder contents. On failure it
     * only logs, so the previous ad stays visible.
     */
    private void showNativeAd() {
        final NativeAdLoader nativeAdLoader = new NativeAdLoader(this);
        nativeAdLoader.setListener(new NativeAdLoader.AdLoadListener() {
            public void onAdFailed(String str) {
                super.onAdFailed(str);
                Log.e("adload error", " " + str);
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("adload finish", " ");
                FrameLayout frameLayout = (FrameLayout) SplashActivity2.this.findViewById(R.id.fl_adplaceholder);
                PercentRelativeLayout percentRelativeLayout = (PercentRelativeLayout) SplashActivity2.this.getLayoutInflater().inflate(R.layout.ad_publisher_native, null);
                nativeAdLoader.setImageView((ImageView) percentRelativeLayout.findViewById(R.id.contentad_image));
                nativeAdLoader.setCallToActionView(percentRelativeLayout.findViewById(R.id.contentad_call_to_action));
                frameLayout.removeAllViews();
                frameLayout.addView(percentRelativeLayout);
            }
        });
        nativeAdLoader.load();
    }

    /**
     * Writes the banner as a PNG to image.png in the external cache, overwriting any earlier copy.
     * It then opens a share chooser with that image and the Play Store link for this package. A
     * failure while writing is rethrown as a RuntimeException.
     */
    private void shareImage() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.banner);
        File f = new File(getExternalCacheDir() + "/" + "image" + ".png");
        try {
            FileOutputStream outStream = new FileOutputStream(f);
            icon.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id="
                        + getPackageName());

        // From API 23 the file is shared through FileProvider with the authority packageName +
        // ".provider". Older versions use a plain file Uri.
        if (Build.VERSION.SDK_INT >= 23) {

            shareUri = FileProvider.getUriForFile(SplashActivity2.this, getPackageName() + ".provider", f);
        } else {

            shareUri = Uri.fromFile(f);
        }

        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * Request code 110 is handled in onActivityResult.
     */
    private void pickImage() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"),
                110);
    }

    private void requestInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Always attempts one load. When offline, it reloads the ad list from the cache and attempts
     * again.
     */
    public void refreshAds() {
        showNativeAd();
        if (!AppConfig.isOnline(this)) {
            loadAdsJson();
            showNativeAd();
        }
    }

    /**
     * Opens the market scheme for this package. If no app handles it, a toast is shown instead.
     */
    public void rateApp() {
        Uri parse = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Acts only on RESULT_OK. 3 closes this screen. 1010, from ExitActivity, passes RESULT_OK
     * back so SplashActivity finishes too. 110 is the gallery pick.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                finish();
            } else if (requestCode == 1010) {
                setResult(RESULT_OK);
                finish();
            }

            // Loads the full picked image into AppState.selectedBitmap, then opens
            // CropImageActivity. An IOException is only printed, and no crop screen opens.
            if (requestCode == 110) {

                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getData() != null) {

                        Uri tempUri = intent.getData();
                        try {
                            AppState.selectedBitmap = MediaStore.Images.Media.getBitmap(
                                    getContentResolver(), tempUri);
                            startActivity(new Intent(SplashActivity2.this,
                                    CropImageActivity.class));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }


            }
        }

    }

    /**
     * Does not call super. Back opens ExitActivity, and its RESULT_OK under 1010 finishes this
     * screen in onActivityResult.
     */
    public void onBackPressed() {
        startActivityForResult(new Intent(this, ExitActivity.class), 1010);
    }

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_privacy:
                // Needs both a connection and a non-null privacyLink; otherwise a short toast.
                if (!AppConfig.isOnline(this) || AppConfig.privacyLink == null) {
                    Toast.makeText(this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, WebActivity.class));
                }
                break;

            case R.id.iv_share:
                shareImage();
                break;
            case R.id.iv_rate:
                rateApp();
                break;
            case R.id.iv_create:
                pickImage();
                break;
            case R.id.iv_more:
                // Opens the creations screen, then shows the interstitial if one has loaded.
                startActivity(new Intent(this, MyCreationActivity.class));
                showInterstitialAd();
                break;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash2);
        setupInterstitialAd(this);
        requestInterstitialAd();
        appConfig = AppConfig.getInstance(this);
        dataLoader = new SplashDataLoader();
        // The first native ad load runs 3000 ms after creation.
        handler.postDelayed(adRefreshRunnable, 3000);
        adImageView = (ImageView) findViewById(R.id.iv_ad);
        adImageView.setVisibility(View.GONE);
        moreImageView = (ImageView) findViewById(R.id.iv_more);

        // The background of iv_ad must be an AnimationDrawable, or this cast fails. The animation
        // starts even though the view is hidden.
        final AnimationDrawable frameAnimation = (AnimationDrawable) adImageView.getBackground();
        frameAnimation.start();
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    protected void onStop() {
        super.onStop();
        // Stops the periodic ad loads while the screen is not visible. onRestart posts the
        // runnable again.
        handler.removeCallbacks(adRefreshRunnable);
    }

    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(adRefreshRunnable, 3000);
    }

    protected void onResume() {
        super.onResume();
        // The receiver is given this activity and registered for connectivity change broadcasts.
        networkReceiver = new NetworkChangeReceiver(SplashActivity2.this);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
