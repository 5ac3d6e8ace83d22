/*
 * RecyclerView adapter over a list of AppItem. Each bind sets the name at once, starts an icon
 * download in parallel and makes a tap open the store page. The icon's link is kept as the
 * ImageView's tag, so a late download lands only on a row that still shows that app.
 */
package platinum.app.diwaliphotoeditor.SplashExit.c;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.SplashExit.b.AppConfig;
import platinum.app.diwaliphotoeditor.SplashExit.d.AppItem;

/** The promoted apps, each with its icon and name; a tap opens the app's store page. */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.Holder> {
    private final Context context;
    private ArrayList<AppItem> items;

    public AppAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    public void updateItems(ArrayList<AppItem> items) {
        // Swaps in the new list reference and redraws every row, with no diffing.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final AppItem item = items.get(position);
        holder.name.setText(item.getAppName());
        // Clearing first keeps a recycled row from showing the previous app's icon while the new
        // one loads.
        holder.icon.setImageDrawable(null);
        holder.icon.setTag(item.getIconUrl());
        // Every bind downloads again, because there is no icon cache, so scrolling back fetches
        // the icon once more.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return AppConfig.fetchBitmap(context, item.getIconUrl());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The holder may show another app by now.
                if (item.getIconUrl().equals(holder.icon.getTag())) {
                    // bitmap is null after a failed download, which leaves the icon empty; two
                    // apps sharing one icon link both pass the check, but the image is the same.
                    holder.icon.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + item.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // Thrown when nothing on the device handles the market: scheme.
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            name = (TextView) itemView.findViewById(R.id.tv_app_name);
        }
    }
}
