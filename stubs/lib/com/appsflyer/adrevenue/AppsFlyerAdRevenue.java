// Stand-in for the AppsFlyer ad-revenue connector of the MoPub era (AppsFlyer's servers can't be had here):
// the MoPub wrapper listens to MoPub's impressions and keeps each one in memory (AppsFlyerLib.received).
package com.appsflyer.adrevenue;

import android.app.Application;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdRevenueWrapperType;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class AppsFlyerAdRevenue {
    private static AppsFlyerAdRevenue instance;

    private final Set<AppsFlyerAdRevenueWrapperType> networks;

    private AppsFlyerAdRevenue(Set<AppsFlyerAdRevenueWrapperType> networks) {
        this.networks = networks;
    }

    public static synchronized void initialize(AppsFlyerAdRevenue revenue) {
        if (instance == null) instance = revenue;
    }

    public static MoPubWrapper moPubWrapper() {
        return new MoPubWrapper();
    }

    public static class Builder {
        private final Application application;
        private final Set<AppsFlyerAdRevenueWrapperType> networks = EnumSet.noneOf(AppsFlyerAdRevenueWrapperType.class);

        public Builder(Application application) {
            this.application = application;
        }

        public Builder addNetworks(AppsFlyerAdRevenueWrapperType... types) {
            networks.addAll(Arrays.asList(types));
            return this;
        }

        /** Leaves these networks' revenue out. */
        public Builder skip(AppsFlyerAdRevenueWrapperType... types) {
            networks.removeAll(Arrays.asList(types));
            return this;
        }

        public AppsFlyerAdRevenue build() {
            if (application == null) throw new IllegalArgumentException("application");
            return new AppsFlyerAdRevenue(networks);
        }
    }

    public static class MoPubWrapper {
        private static final ImpressionListener listener = new ImpressionListener() {
            @Override
            public void onImpression(String adUnitId, ImpressionData impressionData) {
                if (impressionData != null) {
                    AppsFlyerLib.received.add("adRevenue mopub " + impressionData.getJsonRepresentation());
                }
            }
        };

        public void recordImpressionData() {
            ImpressionsEmitter.addListener(listener);
        }
    }
}
