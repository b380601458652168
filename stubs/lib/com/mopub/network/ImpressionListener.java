// Stand-in for the MoPub Android SDK 5.13: see com/mopub/common/MoPub.java.
package com.mopub.network;

public interface ImpressionListener {
    void onImpression(String adUnitId, ImpressionData impressionData);
}
