/* Stand-in for the photofilters library (no registry serves it): each filter is a colour matrix applied to every pixel in Java. */
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

/** The sixteen looks, each a different colour matrix. */
public class FilterPack {
    /**
     * Every look here is a single linear colour matrix, where the library builds its filters from
     * sub-filters such as tone curves.
     */
    private static Filter matrix(float... m) {
        return new Filter(new float[]{m[0], m[1], m[2], 0, m[3], m[4], m[5], m[6], 0, m[7], m[8], m[9], m[10], 0, m[11], 0, 0, 0, 1, 0});
    }

    private static Filter scale(float r, float g, float b, float offset) {
        return matrix(r, 0, 0, offset, 0, g, 0, offset, 0, 0, b, offset);
    }

    /** Mixes each channel with the pixel's luminance: 0 is grey, 1 unchanged, above 1 more vivid. */
    private static Filter saturation(float s, float offset) {
        float lr = 0.213f * (1 - s), lg = 0.715f * (1 - s), lb = 0.072f * (1 - s);
        return matrix(lr + s, lg, lb, offset, lr, lg + s, lb, offset, lr, lg, lb + s, offset);
    }

    public static Filter a(Context context) {
        return matrix(0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0);
    }

    public static Filter b(Context context) {
        return saturation(0, 0);
    }

    public static Filter c(Context context) {
        return scale(-1, -1, -1, 255);
    }

    public static Filter d(Context context) {
        return scale(1.2f, 1.05f, 0.8f, 0);
    }

    public static Filter e(Context context) {
        return scale(0.8f, 1.0f, 1.25f, 0);
    }

    public static Filter f(Context context) {
        return scale(1, 1, 1, 45);
    }

    public static Filter g(Context context) {
        return scale(0.65f, 0.65f, 0.65f, 0);
    }

    public static Filter h(Context context) {
        return scale(1.5f, 1.5f, 1.5f, -64);
    }

    public static Filter i(Context context) {
        return scale(0.6f, 0.6f, 0.6f, 51);
    }

    public static Filter j(Context context) {
        return matrix(0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0);
    }

    public static Filter k(Context context) {
        return saturation(1.8f, 0);
    }

    public static Filter l(Context context) {
        return scale(0.85f, 1.2f, 0.85f, 0);
    }

    public static Filter m(Context context) {
        return scale(1.15f, 0.75f, 1.15f, 0);
    }

    public static Filter n(Context context) {
        return saturation(0.4f, 30);
    }

    public static Filter o(Context context) {
        return matrix(1, 0, 0, 0, 0.213f, 0.715f, 0.072f, 0, 0.213f, 0.715f, 0.072f, 0);
    }

    public static Filter p(Context context) {
        return matrix(1.1f, 0, 0, 10, 0, 1.05f, 0, 5, 0, 0, 0.85f, 25);
    }
}
