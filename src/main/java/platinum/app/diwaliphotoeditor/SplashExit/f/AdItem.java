/*
 * Immutable value for one house ad, built by SplashDataLoader.parseAdItems and shown by
 * NativeAdLoader.
 */
package platinum.app.diwaliphotoeditor.SplashExit.f;

/** One house ad: its image's link and the link its call to action opens. */
public class AdItem {
    private final String imageUrl;
    /**
     * Parsed as a URI and opened with ACTION_VIEW on tap.
     */
    private final String link;

    public AdItem(String imageUrl, String link) {
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
