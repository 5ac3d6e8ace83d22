/*
 * Calls back into the activity that built it whenever the registered broadcast arrives: a
 * SplashActivity reloads its splash content, a SplashActivity2 refreshes its ads, and any other
 * context is ignored.
 */
package platinum.app.diwaliphotoeditor.SplashExit.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import platinum.app.diwaliphotoeditor.SplashExit.activities.SplashActivity;
import platinum.app.diwaliphotoeditor.SplashExit.activities.SplashActivity2;

/** On each connectivity change, reloads what the screen that registered it shows. */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final Context activity;

    public NetworkChangeReceiver(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dispatch goes by the stored context, not the one the broadcast passes in.
        if (activity instanceof SplashActivity) {
            ((SplashActivity) activity).loadSplashContent();
        } else if (activity instanceof SplashActivity2) {
            ((SplashActivity2) activity).refreshAds();
        }
    }
}
