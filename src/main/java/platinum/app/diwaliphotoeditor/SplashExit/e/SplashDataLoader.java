/*
 * Loads the house ads the same way LinkLoader loads apps: the fetch runs in the background, and
 * the parse runs on the main thread. It then caches the raw answer and calls onAdListLoaded on the
 * context, which must implement LinkLoader.AdListListener.
 */
package platinum.app.diwaliphotoeditor.SplashExit.e;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;
import platinum.app.diwaliphotoeditor.SplashExit.d.AppItem;
import platinum.app.diwaliphotoeditor.SplashExit.f.AdItem;

/**
 * Loads the house-ad list from the server, caches the answer under "ads_json" and hands the ads
 * to the context's AdListListener on the main thread.
 */
public class SplashDataLoader {

    public interface SplashDataListener {
        void onDataLoaded(ArrayList<AppItem> arrayList, boolean isExitApps);
    }

    public void loadData(final Context context, final String url) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return AppConfig.fetchText(context, url);
            }

            @Override
            protected void onPostExecute(String answer) {
                if (answer == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(answer);
                    // A false status still counts as an answer: the listener gets an empty list
                    // and the answer is cached. A missing status key throws, and then nothing is
                    // cached.
                    ArrayList<AdItem> items = jsonObject.getBoolean("status")
                            ? parseAdItems(jsonObject.getJSONArray("data")) : new ArrayList<AdItem>();
                    // Written only after parsing succeeds, so only answers that parsed reach the
                    // cache.
                    AppConfig.setPreference(context, "ads_json", answer);
                    ((LinkLoader.AdListListener) context).onAdListLoaded(items);
                } catch (JSONException e) {
                    Log.e("SplashDataLoader", "bad answer for " + url, e);
                }
            }
        }.execute();
    }

    public ArrayList<AdItem> parseAdItems(JSONArray jsonArray) throws JSONException {
        ArrayList<AdItem> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject ad = jsonArray.getJSONObject(i);
            // Each ad needs both keys; one missing key discards the whole list.
            items.add(new AdItem(ad.getString("ad_image"), ad.getString("ad_link")));
        }
        return items;
    }
}
