// Stand-in for the ad service's native ad view (not rebuilt): it shows a plain placeholder and
// reports every request as loaded. It has no video.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressAdView extends TextView {

    private final VideoController videoController = new VideoController();
    private AdListener adListener;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setVideoOptions(VideoOptions videoOptions) {
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Shows fixed text and reports the load at once. The library's view fetches the ad
     * asynchronously and may report a failure instead.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(255, 224, 178));
        setTextColor(Color.BLACK);
        setText("광고");
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
