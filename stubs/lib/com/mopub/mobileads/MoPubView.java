// Stand-in for the MoPub Android SDK 5.13 (see com/mopub/common/MoPub.java): the banner view. A load with an ad
// unit id is filled at once by the local AdServer; no refresh timer runs.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    /**
     * This stub never calls onBannerExpanded or onBannerCollapsed, which the real SDK reports when
     * a rich media banner expands or collapses.
     */
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public enum MoPubAdSize {
        MATCH_VIEW(-1),
        HEIGHT_50(50),
        HEIGHT_90(90),
        HEIGHT_250(250),
        HEIGHT_280(280);

        private final int sizeInt;

        MoPubAdSize(int sizeInt) {
            this.sizeInt = sizeInt;
        }

        public int toInt() {
            return sizeInt;
        }
    }

    private String adUnitId;
    private BannerAdListener bannerAdListener;
    private MoPubAdSize adSize = MoPubAdSize.MATCH_VIEW;
    private boolean autorefreshEnabled = true;
    private boolean destroyed;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    /**
     * The size is only kept: no ad content is added to the view, so it sizes nothing here.
     */
    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    public MoPubAdSize getAdSize() {
        return adSize;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public boolean getAutorefreshEnabled() {
        return autorefreshEnabled;
    }

    public void loadAd(MoPubAdSize adSize) {
        this.adSize = adSize;
        loadAd();
    }

    public void loadAd() {
        if (destroyed) return;
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || bannerAdListener == null) return;
                if (AdServer.canFill(adUnitId)) {
                    bannerAdListener.onBannerLoaded(MoPubView.this);
                    AdServer.impression(adUnitId, "Banner");
                } else {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
            }
        });
    }

    /** A tap on the banner reports the click. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (bannerAdListener != null) bannerAdListener.onBannerClicked(this);
        return true;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
