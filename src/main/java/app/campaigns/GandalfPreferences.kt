/*
 * Exposes reactive preference handles over one private shared-preferences file, so callers can
 * read, write or observe each stored value through them.
 */
package app.campaigns

import android.content.Context
import com.obnenor.gandalf.model.config.SubscriptionState
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences

class GandalfPreferences(private val context: Context, private val version: String) {
    private val preferences by lazy { RxSharedPreferences.create(context.getSharedPreferences("gandalf.general.prefs", Context.MODE_PRIVATE)) }

    fun getFirstVersion(): Preference<String> = preferences.getString("first_version", "")
    fun getFirstLaunch(): Preference<Long> = preferences.getLong("first_launch")

    /**
     * The key embeds the version given at construction, so each app version keeps a separate
     * session count.
     */
    fun getSessionCounter(): Preference<Int> = preferences.getInteger("session_counter_$version")

    /**
     * Defaults to the inactive subscription state's string value until something is stored.
     */
    fun getSubscriptionState(): Preference<String> = preferences.getString("subscription_state", SubscriptionState.INACTIVE.stringValue)

    fun getSupportAbTesting(): Preference<Boolean> = preferences.getBoolean("suppport_ab_testing", true)

    fun getAuthToken(): Preference<String> = preferences.getString("auth_token")
}
