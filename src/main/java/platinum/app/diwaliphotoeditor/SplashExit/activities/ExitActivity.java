/*
 * Exit screen with a three-column grid of AppConfig.exitAppItems above yes and no buttons; the
 * caller reads the result to decide whether to close.
 */
package platinum.app.diwaliphotoeditor.SplashExit.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;
import platinum.app.diwaliphotoeditor.SplashExit.c.AppAdapter;

/** Shows the exit apps and asks whether to leave: yes returns RESULT_OK, no just closes. */
public class ExitActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exit);
        RecyclerView exitApps = (RecyclerView) findViewById(R.id.recycler_exit_apps);
        exitApps.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter shows the shared static list as it is now; an empty list just shows no apps.
        exitApps.setAdapter(new AppAdapter(this, AppConfig.exitAppItems));
        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other click, the no button, finishes without setResult, so the caller gets
        // RESULT_CANCELED.
        if (view.getId() == R.id.btn_yes) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
