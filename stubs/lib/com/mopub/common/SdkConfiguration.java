// Stand-in for the MoPub Android SDK 5.13: see MoPub.java.
package com.mopub.common;

import java.util.HashMap;
import java.util.Map;

public class SdkConfiguration {
    private final String adUnitId;
    private final Map<String, Map<String, String>> mediatedNetworkConfigurations;

    private SdkConfiguration(String adUnitId, Map<String, Map<String, String>> configurations) {
        this.adUnitId = adUnitId;
        this.mediatedNetworkConfigurations = configurations;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Map<String, Map<String, String>> getMediatedNetworkConfigurations() {
        return mediatedNetworkConfigurations;
    }

    public static class Builder {
        private final String adUnitId;
        private final Map<String, Map<String, String>> configurations = new HashMap<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClassName,
                                                        Map<String, String> mediatedConfiguration) {
            configurations.put(adapterConfigurationClassName, mediatedConfiguration);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId, configurations);
        }
    }
}
