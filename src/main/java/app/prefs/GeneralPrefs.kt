/*
 * Holds the app's general settings in the "general" file, and each property returns a fresh
 * Preference for its key on every read. When the stored user id is empty, the init block writes a
 * random UUID into it, so later reads see that same value.
 */
package app.prefs

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import java.util.UUID

class GeneralPrefs(context: Context): BasePrefs(context) {
    override val prefsName: String get() = "general"

    val userId: Preference<String> get() = rxPrefs.getString("useid", "")

    val premiumScreenShown: Preference<Boolean> get() = rxPrefs.getBoolean("premscrshown")

    fun getProductPref(productId: String) = rxPrefs.getString("pr${productId}")

    val rateClicked: Preference<Boolean> get() = rxPrefs.getBoolean("rateclicked")

    val soundEnabled: Preference<Boolean> get() = rxPrefs.getBoolean("isSoundEnabled", true)

    val stoneClicked: Preference<Boolean> get() = rxPrefs.getBoolean("isStoneClicked", false)

    init {
        val userIdPref = userId
        if (userIdPref.get().isEmpty()) {
            userIdPref.set(UUID.randomUUID().toString())
        }
    }
}
