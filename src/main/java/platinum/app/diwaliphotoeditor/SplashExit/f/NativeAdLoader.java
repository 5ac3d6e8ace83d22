/*
 * Rotates through the static adItems list. load picks the next ad and downloads its image in the
 * background, and then the listener hears onAdLoaded or onAdFailed. After onAdLoaded, setImageView
 * and setCallToActionView fill the ad's views. adItems must be set from outside before load.
 */
package platinum.app.diwaliphotoeditor.SplashExit.f;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;

/**
 * The house ad: each load takes the next ad from adItems and fetches its image off the main
 * thread, then reports to the listener on the main thread.
 */
public class NativeAdLoader {
    public static ArrayList<AdItem> adItems;
    /**
     * Static, so the rotation carries on across instances: with three ads, successive loads
     * anywhere show ads 0, 1, 2 and then 0 again.
     */
    private static int nextAd;
    private final Context context;
    /**
     * Starts as the no-op base class, so a load before setListener reports to nobody.
     */
    private AdLoadListener listener = new AdLoadListener();
    private AdItem adItem;
    private Bitmap image;

    public NativeAdLoader(Context context) {
        this.context = context;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (adItems == null || adItems.isEmpty()) {
            listener.onAdFailed("no ads");
            return;
        }
        // adItem is replaced before the image arrives, and the click handler reads it at click
        // time.
        adItem = adItems.get(nextAd++ % adItems.size());
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return AppConfig.fetchBitmap(context, adItem.getImageUrl());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    listener.onAdFailed("no image at " + adItem.getImageUrl());
                } else {
                    image = bitmap;
                    listener.onAdLoaded();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setImageView(ImageView imageView) {
        // Before any successful load the image is null, which leaves the view empty.
        imageView.setImageBitmap(image);
    }

    public void setCallToActionView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.getLink())));
                } catch (ActivityNotFoundException e) {
                    // A link that nothing can open is reported through onAdFailed too.
                    listener.onAdFailed("nothing opens " + adItem.getLink());
                }
            }
        });
    }

    public static class AdLoadListener {
        public void onAdFailed(String reason) {
        }

        public void onAdLoaded() {
        }
    }
}
