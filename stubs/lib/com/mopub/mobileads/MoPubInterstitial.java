// Stand-in for the MoPub Android SDK 5.13 (see com/mopub/common/MoPub.java): the interstitial. A load with an
// ad unit id is filled by the local AdServer; show() reports shown and then dismissed (the viewer closes it).
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    /**
     * This stub never calls onInterstitialClicked, while a real interstitial reports it when the
     * viewer taps the ad.
     */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return listener;
    }

    public void load() {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                ready = AdServer.canFill(adUnitId);
                if (listener == null) return;
                if (ready) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready || destroyed) return false;
        ready = false;
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                listener.onInterstitialShown(MoPubInterstitial.this);
                AdServer.impression(adUnitId, "Fullscreen");
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
