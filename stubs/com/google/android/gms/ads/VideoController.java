// Stand-in for the ad service's video controller (not rebuilt): the stand-in ads have no video.
package com.google.android.gms.ads;

public class VideoController {

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /**
     * Always false here, while the library reports whether the loaded ad has video.
     */
    public boolean hasVideoContent() {
        return false;
    }
}
