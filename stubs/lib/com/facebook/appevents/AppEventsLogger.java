// Stand-in for the Facebook Android SDK 5.x core (see com/facebook/FacebookSdk.java): app events are queued in
// memory and flush() moves them to received, where tests can see them. Nothing leaves the device.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Stand-in only: each event flushed, as "name" or "name {params}". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> queue = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        if (context == null) throw new IllegalArgumentException("context");
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder event = new StringBuilder(eventName);
        if (parameters != null) {
            event.append(" {");
            String separator = "";
            for (String key : parameters.keySet()) {
                event.append(separator).append(key).append('=').append(parameters.get(key));
                separator = ", ";
            }
            event.append('}');
        }
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d("AppEvents", "Created app event '" + event + "'");
        }
        synchronized (queue) {
            queue.add(event.toString());
        }
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        logPurchase(purchaseAmount, currency, null);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        if (purchaseAmount == null || currency == null) {
            Log.w("AppEventsLogger", "purchaseAmount and currency cannot be null");
            return;
        }
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString("fb_currency", currency.getCurrencyCode());
        params.putDouble("_valueToSum", purchaseAmount.doubleValue());
        logEvent("fb_mobile_purchase", params);
    }

    public void flush() {
        synchronized (queue) {
            received.addAll(queue);
            queue.clear();
        }
    }
}
