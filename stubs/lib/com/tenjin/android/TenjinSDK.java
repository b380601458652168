// Stand-in for the Tenjin Android SDK 1.x (not on Maven Central; the real one reports to Tenjin's servers):
// events and transactions are kept in memory (received), where tests can see them.
package com.tenjin.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TenjinSDK {
    /** Stand-in only: each call received, as "event name" or "transaction sku currency quantity price". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static TenjinSDK instance;

    private final String apiKey;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) instance = new TenjinSDK(apiKey);
        return instance;
    }

    public void connect() {
        received.add("connect");
    }

    public void eventWithName(String name) {
        received.add("event " + name);
    }

    public void transaction(String productName, String currencyCode, int quantity, double unitPrice) {
        received.add("transaction " + productName + " " + currencyCode + " " + quantity + " " + unitPrice);
    }
}
