/* Stand-in for the AdMob SDK (an ad service, not rebuilt here): only the members that the app calls. It never fills. */
package com.google.android.gms.ads;

public class VideoController {
    /** Whether the ad has video content: never. */
    public boolean hasVideoContent() {
        return false;
    }

    /**
     * Ignores the callbacks, so none is ever called.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void d() {
        }
    }
}
