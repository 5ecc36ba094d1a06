/*
 * Wraps a NativeExpressAdView. create sets the view to start video muted and to log when video
 * ends and whether a loaded ad carries video; loadAd then requests an ad. The constructor is
 * private, so every instance goes through configure before loadAd can be called.
 */
package com.quavovik.momtoday.core;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

public class NativeAdController {
    /** The NativeExpressAdView that this controller loads ads into. */
    private NativeExpressAdView adView;

    private NativeAdController(NativeExpressAdView adView) {
        this.adView = adView;
    }

    public static NativeAdController create(NativeExpressAdView adView) {
        return new NativeAdController(adView).configure();
    }

    private NativeAdController configure() {
        // Set the ad options that the ad will use.
        adView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true)
                .build());

        // The AdListener below captures the same VideoController, so onAdLoaded can call
        // hasVideoContent for the ad just loaded.
        final VideoController videoController = adView.getVideoController();
        // Log when video playback ends.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                Log.d("m2app", "Video playback is finished.");
                super.onVideoEnd();
            }
        });

        // Set an AdListener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (videoController.hasVideoContent()) {
                    Log.d("m2app", "Received an ad that contains a video asset.");
                } else {
                    Log.d("m2app", "Received an ad that does not contain a video asset.");
                }
            }
        });

        // Returns this so that create can build and configure in one expression.
        return this;
    }

    public void loadAd() {
        // Each call builds a new request targeting female users and listing two test devices, then
        // gives it to the view.
        AdRequest request = new AdRequest.Builder()
                .setGender(AdRequest.GENDER_FEMALE)
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("CFACFDD4C7AAF7CF71B40C8B63CC7137")
                .build();
        adView.loadAd(request);
    }

}
