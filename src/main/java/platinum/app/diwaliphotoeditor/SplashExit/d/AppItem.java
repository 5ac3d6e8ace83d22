/*
 * Immutable value for one promoted app, built by LinkLoader.parseAppItems and read by AppAdapter
 * for the name, the icon link and the store package.
 */
package platinum.app.diwaliphotoeditor.SplashExit.d;

/** One promoted app: its name, its package on the store, and its icon's link. */
public class AppItem {
    private final String appName;
    /**
     * Becomes the id of the store page.
     */
    private final String packageName;
    private final String iconUrl;

    public AppItem(String appName, String packageName, String iconUrl) {
        this.appName = appName;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
