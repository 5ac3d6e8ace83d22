/*
 * Shows each sticker drawable resource id as one item_thumb view. getItem returns the Integer id
 * itself, so a click handler can read back the drawable to apply. Ids are positions, and views are
 * reused through convertView.
 */
package platinum.app.diwaliphotoeditor.aa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import platinum.app.diwaliphotoeditor.R;

/** The sticker drawables, by resource id. */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> stickerIds;

    public StickerAdapter(Context context, ArrayList<Integer> stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
    }

    @Override
    public int getCount() {
        return stickerIds.size();
    }

    @Override
    public Object getItem(int position) {
        return stickerIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_thumb)).setImageResource(stickerIds.get(position));
        return convertView;
    }
}
