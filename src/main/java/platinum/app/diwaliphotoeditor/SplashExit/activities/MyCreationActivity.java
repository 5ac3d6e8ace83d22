/*
 * Lists the app-named folder on external storage, sorts the names in descending order and adds one
 * ImageView per .jpg to a vertical layout, decoding each image at half size.
 */
package platinum.app.diwaliphotoeditor.SplashExit.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import platinum.app.diwaliphotoeditor.R;

/** Shows the JPEGs that the editor saved in <external storage>/<app_name>/, newest first. */
public class MyCreationActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_creation);
        LinearLayout creations = (LinearLayout) findViewById(R.id.ll_creations);
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        // list() returns null when the folder doesn't exist or can't be read, so both null and
        // empty leave the no-creations message showing.
        String[] names = folder.list();
        if (names == null || names.length == 0) {
            return;
        }
        // The message is hidden once any name is listed, even if no name ends in .jpg.
        findViewById(R.id.tv_no_creations).setVisibility(View.GONE);
        // The names are yyyyMMdd_HHmmss.jpg, so reverse order is newest first.
        Arrays.sort(names, Collections.<String>reverseOrder());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves each side, so a 2000x1500 photo decodes as 1000x750, a quarter
        // of the memory.
        options.inSampleSize = 2;
        for (String name : names) {
            if (name.endsWith(".jpg")) {
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setPadding(0, 0, 0, 8);
                imageView.setImageBitmap(BitmapFactory.decodeFile(new File(folder, name).getPath(), options));
                creations.addView(imageView);
            }
        }
    }
}
