/*
 * Fetches a path in the background, parses its "data" array into AppItem objects and calls the
 * context's onDataLoaded on the main thread. For the splash list (isExit false) it also caches the
 * raw answer and updates AppConfig's ac and privacy links. The context must implement
 * SplashDataLoader.SplashDataListener; the AdListListener declared here is the one
 * SplashDataLoader calls back.
 */
package platinum.app.diwaliphotoeditor.SplashExit.e;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;
import platinum.app.diwaliphotoeditor.SplashExit.d.AppItem;
import platinum.app.diwaliphotoeditor.SplashExit.f.AdItem;

/**
 * Loads a promoted-app list from the server and hands it, with the isExit flag, to the context's
 * SplashDataListener on the main thread. The splash answer is cached under "splash_json".
 */
public class LinkLoader {

    public interface AdListListener {
        void onAdListLoaded(ArrayList<AdItem> arrayList);
    }

    public void loadLink(final Context context, final String path, final boolean isExit) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return AppConfig.fetchText(context, path);
            }

            @Override
            protected void onPostExecute(String answer) {
                // A failed request returns silently, with no callback and no cache write, so the
                // caller must not wait for one.
                if (answer == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(answer);
                    // Parsing comes first, so a malformed answer is neither cached nor reported.
                    ArrayList<AppItem> items = parseAppItems(jsonObject.getJSONArray("data"));
                    if (!isExit) {
                        AppConfig.setPreference(context, "splash_json", answer);
                        // An empty or missing link keeps the previous value.
                        if (!TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                            AppConfig.acLink = jsonObject.optString("ac_link");
                        }
                        if (!TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                            AppConfig.privacyLink = jsonObject.optString("privacy_link");
                        }
                    }
                    ((SplashDataLoader.SplashDataListener) context).onDataLoaded(items, isExit);
                } catch (JSONException e) {
                    Log.e("LinkLoader", "bad answer for " + path, e);
                }
            }
        }.execute();
    }

    public ArrayList<AppItem> parseAppItems(JSONArray jsonArray) throws JSONException {
        ArrayList<AppItem> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject app = jsonArray.getJSONObject(i);
            // getString throws on a missing key, so one incomplete entry discards the whole list.
            items.add(new AppItem(app.getString("app_name"), app.getString("package_name"), app.getString("app_icon")));
        }
        return items;
    }
}
