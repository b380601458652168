package app.config

import android.annotation.SuppressLint
import app.billing.BillingKeys
import app.common.SessionStateUtils
import app.modules.common.foreground.ForegroundTracker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Loads and serves remote configuration values.
 */
class RemoteConfigManager(
    private val host: ForegroundTracker
) {

    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * A PublishSubject keeps no value, so subscribers that attach after the init fetch completes
     * miss that emission.
     */
    private val updateSubject = PublishSubject.create<Boolean>()
    private var skipNextFetch = false

    init {
        // 12 * 60 * 60L = 43200 seconds; test mode uses 1 second instead.
        val cacheExpirationSeconds =
            if (BillingKeys.isTestMode()) 1L else 12 * 60 * 60L

        val settings = FirebaseRemoteConfigSettings.Builder()
            .a(cacheExpirationSeconds)
            .build()

        // Settings and defaults are applied before the first fetch below.
        remoteConfig.a(settings)
        remoteConfig.a(buildDefaults())

        fetchRemoteConfig()
        // The fetch above already ran, so the first scheduled refresh is skipped
        skipNextFetch = true
    }

    private fun fetchRemoteConfig() {
        if (skipNextFetch) {
            skipNextFetch = false
            return
        }
        remoteConfig.c().addOnCompleteListener(object : OnCompleteListener<Boolean> {
            override fun onComplete(task: Task<Boolean>) {
                // onComplete runs on failure as well as success, so subscribers receive true even
                // when the task failed.
                logAllValues()
                updateSubject.onNext(true)
            }
        })
    }

    fun getUpdateSubject(): Observable<Boolean> = updateSubject

    private fun buildDefaults(): Map<String, Any> {
        val defaults = HashMap<String, Any>()
        // One entry per RemoteConfigKey; keys that share a key() string keep the later default.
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
            l.a.a.a("Remote config: $key = ${value.a()}")
        }
    }

    fun getHitsToUnlockJackhammer(): Int {
        return remoteConfig.getLong(RemoteConfigKey.HitsToUnlockJackhammer.key()).toInt()
    }

    fun getHitsToUnlockHammer(): Int {
        return remoteConfig.getLong(RemoteConfigKey.HitsToUnlockHammer.key()).toInt()
    }

    fun getJackhammerRadius(): Int {
        // The config value is doubled, then truncated: 1.5 gives 3, while 0.4 gives 0, which
        // becomes 1.
        val radius = (remoteConfig.getDouble(RemoteConfigKey.JackhammerRadius.key()) * 2).toInt()
        return if (radius != 0) radius else 1
    }

    fun getJackhammerDurability(): Int {
        return remoteConfig.getLong(RemoteConfigKey.JackhammerDurability.key()).toInt()
    }

    fun getJackhammerRepairTime(): Int {
        return remoteConfig.getLong(RemoteConfigKey.JackhammerRepairTime.key()).toInt()
    }

    fun getHammerRadius(): Int {
        // Same doubling as getJackhammerRadius; a zero result is raised to 1.
        val radius = (remoteConfig.getDouble(RemoteConfigKey.HammerRadius.key()) * 2).toInt()
        return if (radius != 0) radius else 1
    }

    fun getHammerDurability(): Int {
        return remoteConfig.getLong(RemoteConfigKey.HammerDurability.key()).toInt()
    }

    fun getHammerRepairTime(): Int {
        return remoteConfig.getLong(RemoteConfigKey.HammerRepairTime.key()).toInt()
    }

    fun isOrderedExcavation(): Boolean {
        return remoteConfig.getBoolean(RemoteConfigKey.OrderedExcavation.key())
    }

    @SuppressLint("CheckResult")
    fun scheduleRefresh() {
        SessionStateUtils.onSessionActive(host) {
            fetchRemoteConfig()
        }
    }
}
