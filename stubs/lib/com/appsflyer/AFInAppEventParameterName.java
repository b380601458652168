// Stand-in for the AppsFlyer Android SDK 4.x: see AppsFlyerLib.java. The parameter names the code uses.
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REVENUE = "af_revenue";
    String PRICE = "af_price";
    String CURRENCY = "af_currency";
    String CONTENT_ID = "af_content_id";
    String CONTENT_TYPE = "af_content_type";
    String QUANTITY = "af_quantity";
}
