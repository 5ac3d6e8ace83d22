/*
 * Shows ImageEditingActivity.savedBitmap and, on share, sends the file at savedPath through a
 * chooser; both statics must hold the creation when this screen opens.
 */
package platinum.app.diwaliphotoeditor.SplashExit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.aa.Activities.ImageEditingActivity;

/** Shows the saved creation and shares its file; done returns RESULT_OK to the editor. */
public class ShareActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.iv_saved)).setImageBitmap(ImageEditingActivity.savedBitmap);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app, or getUriForFile throws; the file must also lie in a path that
            // provider exposes.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                    getPackageName() + ".provider", new File(ImageEditingActivity.savedPath)));
            // Lets the chosen app read the content URI without a storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share Image using"));
        } else {
            // Only the done button reaches here.
            setResult(RESULT_OK);
            finish();
        }
    }
}
