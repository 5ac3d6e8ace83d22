/*
 * Pairs the thumbnail shown in a list with the drawable applied when it is chosen. The
 * one-argument constructor uses the same resource for both.
 */
package platinum.app.diwaliphotoeditor.aa.model;

/** A list entry: the thumbnail shown in the list and the drawable it applies. */
public class ItemModel {
    private final int thumbId;
    private final int drawableId;

    public ItemModel(int drawableId) {
        this(drawableId, drawableId);
    }

    public ItemModel(int thumbId, int drawableId) {
        this.thumbId = thumbId;
        this.drawableId = drawableId;
    }

    public int getThumbId() {
        return thumbId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
