/*
 * Runs in the background, asks the server's /token/ path for the given app name and returns the
 * token, or null when the request or the parsing fails.
 */
package platinum.app.diwaliphotoeditor.SplashExit.a;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;

/** Asks the server for a token for the app's name, passed to execute, and stores it under "token". */
public class TokenTask extends AsyncTask<String, Void, String> {
    private final Context context;

    public TokenTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... appName) {
        // execute must pass at least one string, and Uri.encode escapes the name so spaces or
        // ampersands can't break the query.
        String answer = AppConfig.fetchText(context, "/token/?app_name=" + Uri.encode(appName[0]));
        if (answer == null) {
            return null;
        }
        try {
            String token = new JSONObject(answer).getString("token");
            // An empty token is returned but not stored, so a token stored earlier stays.
            if (!TextUtils.isEmpty(token)) {
                AppConfig.setPreference(context, "token", token);
            }
            return token;
        } catch (JSONException e) {
            Log.e("TokenTask", "no token", e);
            return null;
        }
    }
}
