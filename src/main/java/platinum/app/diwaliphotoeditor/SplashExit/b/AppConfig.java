/*
 * Static settings and network helpers shared by the promotion screens. The loaders fill acLink,
 * privacyLink and the app lists, and the "app_config" preferences keep the cached answers and the
 * token. fetch does the blocking HTTP GET that fetchText and fetchBitmap wrap; both turn a failure
 * into a logged null. Everything is static, so the state lasts as long as the process.
 */
package platinum.app.diwaliphotoeditor.SplashExit.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.SplashExit.d.AppItem;

/**
 * Settings shared by the splash, home and exit screens: links and app lists from the promotion
 * server, and the cached answers in the "app_config" preferences.
 */
public class AppConfig {
    public static String acLink;
    public static String privacyLink;
    /** The ad list, relative to the server_url resource like every path the loaders ask for. */
    public static String splashDataUrl = "/app_link/platinum_app_planet_ads/";
    /**
     * The promoted apps for the home screen and for the exit screen; both start empty and are
     * shared by every screen that reads them.
     */
    public static ArrayList<AppItem> appItems = new ArrayList<>();
    public static ArrayList<AppItem> exitAppItems = new ArrayList<>();
    private static AppConfig instance;

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Every helper reads and writes this same private "app_config" file.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static boolean hasKey(Context context, String key) {
        return preferences(context).contains(key);
    }

    /** The stored value, or "" when there is none. */
    public static String getPreference(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value in memory.
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no network, which counts as offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads link, absolute or relative to the server_url resource. Blocks: call it off the main
     * thread. Any answer but 200 is an IOException.
     */
    public static byte[] fetch(Context context, String link) throws IOException {
        // A link starting with "/" replaces the whole path of server_url and keeps its scheme and
        // host; a full link ignores server_url.
        URL url = new URL(new URL(context.getString(R.string.server_url)), link);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Ten seconds each for connecting and for every read, so a stalled server ends in an
        // IOException instead of holding the background task.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // getResponseCode sends the request and waits for the status line.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection.disconnect();
        }
    }

    /** fetch's answer decoded as an image, or null, logged, when the request fails. */
    public static Bitmap fetchBitmap(Context context, String link) {
        try {
            byte[] image = fetch(context, link);
            // decodeByteArray returns null for bytes that aren't an image, so null can also mean
            // an undecodable answer, and that case is not logged.
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (IOException e) {
            Log.e("AppConfig", "loading " + link + " failed", e);
            return null;
        }
    }

    /** fetch's answer as text, or null, logged, when the request fails. */
    public static String fetchText(Context context, String link) {
        try {
            return new String(fetch(context, link), "UTF-8");
        } catch (IOException e) {
            Log.e("AppConfig", "loading " + link + " failed", e);
            return null;
        }
    }
}
