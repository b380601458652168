// Stand-in for the MoPub Android SDK 5.13 (see com/mopub/common/MoPub.java): rewarded videos. A load with an ad
// unit id is filled by the local AdServer; a show reports started, then completed with its reward (unless the
// viewer closes it early: AdServer.watchRewardedToEnd), then closed.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());
    private static volatile MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener l = listener;
                if (AdServer.canFill(adUnitId)) {
                    loaded.add(adUnitId);
                    if (l != null) l.onRewardedVideoLoadSuccess(adUnitId);
                } else if (l != null) {
                    l.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean available = loaded.remove(adUnitId);
        final boolean toEnd = AdServer.watchRewardedToEnd;
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener l = listener;
                if (l == null) return;
                if (!available) {
                    l.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    return;
                }
                l.onRewardedVideoStarted(adUnitId);
                AdServer.impression(adUnitId, "Rewarded Video");
                if (toEnd) {
                    // The reward here is always a success with an empty label and amount 0, while
                    // the real SDK passes the currency and amount set for the ad unit;
                    // onRewardedVideoClicked is never called.
                    l.onRewardedVideoCompleted(Collections.singleton(adUnitId),
                            MoPubReward.success(MoPubReward.NO_REWARD_LABEL, MoPubReward.DEFAULT_REWARD_AMOUNT));
                }
                l.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
