// Stand-in for the MoPub Android SDK 5.13 (see com/mopub/common/MoPub.java): hands each impression to the
// registered listeners.
package com.mopub.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImpressionsEmitter {
    private static final List<ImpressionListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(ImpressionListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(ImpressionListener listener) {
        listeners.remove(listener);
    }

    /** Called by the SDK when an ad is shown. */
    public static void send(String adUnitId, ImpressionData impressionData) {
        for (ImpressionListener listener : listeners) {
            listener.onImpression(adUnitId, impressionData);
        }
    }
}
