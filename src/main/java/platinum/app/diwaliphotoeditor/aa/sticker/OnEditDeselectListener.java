/*
 * A single-method callback; the implementer decides what deselecting involves.
 */
package platinum.app.diwaliphotoeditor.aa.sticker;

/** Ends the editing of the current sticker. */
public interface OnEditDeselectListener {
    void deselect();
}
