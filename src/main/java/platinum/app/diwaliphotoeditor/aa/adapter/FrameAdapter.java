/*
 * Shows one item_thumb view per ItemModel with that model's thumbnail. The entry at
 * selectedPosition is painted in the selecter_color resource and every other entry is transparent,
 * so exactly one entry is highlighted whenever the list is rebuilt.
 */
package platinum.app.diwaliphotoeditor.aa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.aa.model.ItemModel;

/** The frame thumbnails; the selected one sits on the highlight colour. */
public class FrameAdapter extends BaseAdapter {
    protected final Context context;
    private final ArrayList<ItemModel> items;
    /**
     * Starts at 0, so the first entry is highlighted until another position is set.
     */
    private int selectedPosition;

    public FrameAdapter(Context context, ArrayList<ItemModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the position. Views take the new highlight the next time getView runs, for
     * example when the list view refills after a data-set change.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which is what HorizontalListView passes to the item click
        // listener.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view keeps its last image and background, which is why both are set on every
        // call, including back to transparent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_thumb)).setImageResource(items.get(position).getThumbId());
        convertView.setBackgroundColor(position == selectedPosition
                ? context.getResources().getColor(R.color.selecter_color) : Color.TRANSPARENT);
        return convertView;
    }
}
