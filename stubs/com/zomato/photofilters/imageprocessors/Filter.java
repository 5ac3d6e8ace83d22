/* Stand-in for the photofilters library (no registry serves it): each filter is a colour matrix applied to every pixel in Java. */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public class Filter {
    /** 4x5 row-major colour matrix over r, g, b, a and 1; alpha is left as it is. */
    private final float[] matrix;

    public Filter(float[] matrix) {
        this.matrix = matrix;
    }

    /** Recolours the mutable bitmap in place and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            pixels[i] = (p & 0xff000000) | channel(0, r, g, b) << 16 | channel(5, r, g, b) << 8 | channel(10, r, g, b);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private int channel(int row, int r, int g, int b) {
        float v = matrix[row] * r + matrix[row + 1] * g + matrix[row + 2] * b + matrix[row + 4];
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
