// Stand-in for Google Play Billing Library 1.2.2: see BillingClient.java. Read from the store's JSON, as the real one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the JSON once and throws JSONException if it is malformed; each getter uses an opt
 * lookup, so a missing key gives an empty string or 0.
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        parsedJson = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    public String getPrice() {
        return parsedJson.optString("price");
    }

    public long getPriceAmountMicros() {
        return parsedJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return parsedJson.optString("price_currency_code");
    }

    public String getTitle() {
        return parsedJson.optString("title");
    }

    public String getDescription() {
        return parsedJson.optString("description");
    }

    public String getSubscriptionPeriod() {
        return parsedJson.optString("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return parsedJson.optString("freeTrialPeriod");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
