/*
 * Runs the app from its launcher entry. The launcher activity is looked up through the package
 * manager rather than named, so it follows the manifest. Once the grid shows its icons, the decor
 * view is drawn into a bitmap and saved as a PNG, and a line with the activity name and app count
 * is printed.
 */
package platinum.app.diwaliphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, `mvn -q test -Dtest=Start`, doing the host's part: it starts the promotion-server
 * stand-in, launches the manifest's launcher activity as Android would, sends the broadcast of a
 * network coming up, and writes what the screen shows to target/start.png.
 */
public class Start extends Harness {

    @Test
    public void start() throws Exception {
        startServer(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecyclerView apps = (RecyclerView) screen.findViewById(R.id.recycler_all_apps);
        // Only laid-out children count, and the last one's icon holding a drawable is taken as the
        // images being in.
        waitFor(() -> apps.getChildCount() > 0
                && ((ImageView) apps.getChildAt(apps.getChildCount() - 1).findViewById(R.id.iv_app_icon)).getDrawable() != null);
        View root = screen.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height after setup.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target folder is relative to the working directory and must already exist, or
        // FileNotFoundException is thrown.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + " shows " + apps.getAdapter().getItemCount()
                + " promoted apps; screen written to target/start.png");
    }
}
