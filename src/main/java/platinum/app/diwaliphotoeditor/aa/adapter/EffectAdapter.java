/*
 * Builds on the frame list's thumbnail and highlight, then writes a label into the tv_thumb text
 * of each item. Position 0 reads "None" and every other position shows its own index; position 3,
 * for example, reads "3".
 */
package platinum.app.diwaliphotoeditor.aa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.aa.model.ItemModel;

/** The effects share one thumbnail, so each is labelled: "None", then its number. */
public class EffectAdapter extends FrameAdapter {

    public EffectAdapter(Context context, ArrayList<ItemModel> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the view and sets its image and background. This call
        // only adds the label, and the label is set on every call so a reused view never keeps an
        // old number.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.tv_thumb)).setText(position == 0 ? "None" : String.valueOf(position));
        return view;
    }
}
