// Part of the MoPub SDK stand-in (see com/mopub/common/MoPub.java), not of MoPub's API: what stands in for the
// ad server and the person watching. Every request with an ad unit id is filled with a local ad; a shown ad
// counts as an impression. Callbacks come on the main looper, as the real SDK's do.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

public final class AdServer {
    /** Test hook: whether the viewer watches a rewarded video to its end (else closes it early). */
    public static volatile boolean watchRewardedToEnd = true;

    private static final Handler main = new Handler(Looper.getMainLooper());

    private AdServer() {
    }

    static void post(Runnable runnable) {
        main.post(runnable);
    }

    static boolean canFill(String adUnitId) {
        return adUnitId != null && !adUnitId.isEmpty();
    }

    static void impression(String adUnitId, String format) {
        ImpressionsEmitter.send(adUnitId, new ImpressionData(adUnitId, format));
    }
}
