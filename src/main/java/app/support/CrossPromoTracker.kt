/*
 * Builds AppsFlyer cross-promotion parameters from an optional impression and a sub-id. AppsFlyer
 * then records the promotion and opens the store page for promoId.
 */
package app.support

import android.content.Context
import com.obnenor.gandalf.model.Impression
import com.appsflyer.share.CrossPromotionHelper
import java.util.LinkedHashMap

internal object CrossPromoTracker {
    fun trackPromotion(context: Context, token: String, promoId: String, subId: String, impression: Impression?) {
        // A null impression starts an empty map. af_sub1 is written afterwards, so it replaces any
        // impression field of the same name.
        val params = impression?.let { toMap(it) } ?: LinkedHashMap()
        params["af_sub1"] = subId
        openStore(context, token, promoId, params)
    }

    private fun openStore(context: Context, token: String, promoId: String, params: Map<String, String>) {
        CrossPromotionHelper.trackAndOpenStore(context, token, promoId, params)
    }
}
