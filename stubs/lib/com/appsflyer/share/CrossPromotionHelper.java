// Stand-in for the AppsFlyer Android SDK 4.x (see com/appsflyer/AppsFlyerLib.java): a cross-promotion click is
// kept in memory (AppsFlyerLib.received) instead of going to AppsFlyer's click server, and the promoted app's
// store page is opened, as the real helper does after the click is recorded.
package com.appsflyer.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.appsflyer.AppsFlyerLib;
import java.util.HashMap;
import java.util.Map;

public class CrossPromotionHelper {

    public static void trackAndOpenStore(Context context, String promotedAppId, String campaign,
                                         Map<String, String> parameters) {
        Map<String, String> values = parameters == null ? new HashMap<String, String>() : new HashMap<>(parameters);
        AppsFlyerLib.received.add("crossPromotion " + promotedAppId + " " + campaign + " " + values);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + promotedAppId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
