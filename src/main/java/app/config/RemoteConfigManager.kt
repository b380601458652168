/*
 * Wraps Firebase Remote Config. Construction applies a minimum fetch interval and per-key
 * defaults, then starts a fetch-and-activate. Each completed fetch logs all values in test mode
 * and emits true on updateSubject. Observers can then re-read the typed getters, which read the
 * activated values on every access. scheduleRefresh hands fetchRemoteConfig to onSessionActive,
 * and the skip flag set at the end of init turns the first of those calls into a no-op.
 */
package app.config

import android.annotation.SuppressLint
import app.billing.BillingKeys
import app.common.onSessionActive
import app.modules.common.foreground.ForegroundTracker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

/**
 * Loads and serves remote configuration values.
 */
class RemoteConfigManager(
    private val host: ForegroundTracker
) {

    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    private val updates = PublishSubject.create<Boolean>()
    /**
     * The first fetchRemoteConfig call after init clears this flag and returns without fetching,
     * so every later call fetches.
     */
    private var skipNextFetch = false

    init {
        // Test mode uses 1 second, so each fetch can reach the server; otherwise 12 * 60 * 60 =
        // 43200 seconds, and fetches within that window are served from cache.
        val cacheExpirationSeconds =
            if (BillingKeys.isTestMode()) 1L else 12 * 60 * 60L

        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(cacheExpirationSeconds)
            .build()

        remoteConfig.setConfigSettingsAsync(settings)
        // The defaults come from every RemoteConfigKey, so the getters return them until a fetch
        // activates server values.
        remoteConfig.setDefaultsAsync(buildDefaults())

        fetchRemoteConfig()
        // The fetch above already ran, so the first scheduled refresh is skipped
        skipNextFetch = true
    }

    private fun fetchRemoteConfig() {
        if (skipNextFetch) {
            skipNextFetch = false
            return
        }
        // The listener runs on failure as well as success, so updates emits true even when nothing
        // new was activated.
        remoteConfig.fetchAndActivate().addOnCompleteListener(object : OnCompleteListener<Boolean> {
            override fun onComplete(task: Task<Boolean>) {
                logAllValues()
                updates.onNext(true)
            }
        })
    }

    /**
     * A PublishSubject replays nothing, so a subscriber added after a completion misses that
     * emission.
     */
    val updateSubject: Observable<Boolean> get() = updates

    private fun buildDefaults(): Map<String, Any> {
        val defaults = HashMap<String, Any>()
        for (item in RemoteConfigKey.values()) {
            defaults[item.key()] = item.defaultValue()
        }
        return defaults
    }

    private fun logAllValues() {
        if (!BillingKeys.isTestMode()) {
            return
        }

        val remoteValues = remoteConfig.all
        for ((key, value) in remoteValues) {
            Timber.d("Remote config: $key = ${value.asString()}")
        }
    }

    /**
     * Taking toInt of the Long keeps only its low 32 bits, so out-of-range values wrap.
     */
    val hitsToUnlockJackhammer: Int get() {
        return remoteConfig.getLong(RemoteConfigKey.HitsToUnlockJackhammer.key()).toInt()
    }

    val hitsToUnlockHammer: Int get() {
        return remoteConfig.getLong(RemoteConfigKey.HitsToUnlockHammer.key()).toInt()
    }

    val jackhammerRadius: Int get() {
        // The value is doubled, then truncated toward zero, e.g. 1.5 gives 3 and 0.2 gives 0.4,
        // which truncates to 0 and is then raised to 1.
        val radius = (remoteConfig.getDouble(RemoteConfigKey.JackhammerRadius.key()) * 2).toInt()
        return if (radius != 0) radius else 1
    }

    val jackhammerDurability: Int get() {
        return remoteConfig.getLong(RemoteConfigKey.JackhammerDurability.key()).toInt()
    }

    val jackhammerRepairTime: Int get() {
        return remoteConfig.getLong(RemoteConfigKey.JackhammerRepairTime.key()).toInt()
    }

    val hammerRadius: Int get() {
        // Same doubling as jackhammerRadius; a zero result is raised to 1.
        val radius = (remoteConfig.getDouble(RemoteConfigKey.HammerRadius.key()) * 2).toInt()
        return if (radius != 0) radius else 1
    }

    val hammerDurability: Int get() {
        return remoteConfig.getLong(RemoteConfigKey.HammerDurability.key()).toInt()
    }

    val hammerRepairTime: Int get() {
        return remoteConfig.getLong(RemoteConfigKey.HammerRepairTime.key()).toInt()
    }

    val orderedExcavation: Boolean get() {
        return remoteConfig.getBoolean(RemoteConfigKey.OrderedExcavation.key())
    }

    @SuppressLint("CheckResult")
    fun scheduleRefresh() {
        // Each callback refetches; the first one only consumes the skip flag set in init.
        onSessionActive(host) {
            fetchRemoteConfig()
        }
    }
}
