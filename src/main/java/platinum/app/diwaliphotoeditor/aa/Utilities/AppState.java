/*
 * Static fields carry bitmaps and settings from one screen to the next. Nothing here gives them
 * values, so each reader depends on an earlier screen having set them.
 */
package platinum.app.diwaliphotoeditor.aa.Utilities;

import android.graphics.Bitmap;

/** What the screens hand on to each other: the picked, cropped and text bitmaps. */
public class AppState {
    /** The photo picked from the gallery, before cropping. */
    public static Bitmap selectedBitmap;
    /** The cropped photo that the editor works on. */
    public static Bitmap baseBitmap;
    /** The text that AddTextActivity drew. */
    public static Bitmap editBitmap;
    public static int selectedFrame;
    /** The text's opacity, 0 to 255, in the low byte. */
    public static int fillColor;
}
