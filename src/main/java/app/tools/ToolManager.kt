/*
 * Turns remote settings, paid status and the super hammer flag into a config for each tool type.
 * It then merges those configs with stored repair states and unlock preferences into one snapshot
 * per type. toolConfigs rebuilds the whole map whenever any of its sources emits. toolStates
 * combines that stream with ToolStateStore's state stream, the two unlock preferences and an
 * optional tick. Because it uses combineLatest, a fresh snapshot map appears whenever any input
 * changes.
 */
package app.tools

import app.common.observeOnIo
import app.config.RemoteConfigManager
import app.debug.premium.PremiumSource
import com.obnenor.archeology.ads.SubscriptionManager
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import java.util.EnumMap

class ToolManager(private val settings: RemoteConfigManager,
                  private val adsManager: SubscriptionManager,
                  private val timeSource:  PremiumSource,
                  private val toolPrefs: ToolPrefs,
                  private val stateStore: ToolStateStore) {

    fun toolConfigs(): Observable<EnumMap<ToolType, ToolConfig>> {
        // startWith(true) gives combineLatest a first config value at once, so configs are built
        // before any remote update arrives.
        val configObs = settings.updateSubject.startWith(true)

        return Observables.combineLatest(
            configObs,
            adsManager.observePaidStatus(),
            timeSource.observeSuperHammer()
        ).observeOnIo().map { (_, isPremium, isSuperHammer) ->
            EnumMap<ToolType, ToolConfig>(ToolType::class.java).apply {
                // Every type gets an entry, which the configs[type]!! lookup in toolStates relies
                // on. Paid users get no wear: isWearable is forced false, so hasHitsLeft returns
                // true for any unlocked tool and updateProgress leaves progress alone.
                ToolType.values().forEach { type ->
                    put(
                        type,
                        ToolConfig(
                            type,
                            durability(type),
                            diameter(type, isSuperHammer),
                            repairTime(type),
                            hitsToUnlock(type),
                            type.damage,
                            isWearable(type) && !isPremium
                        )
                    )
                }
            }
        }

    }

    /**
     * The optional observable works as a tick, and each emission re-runs the combiner against the
     * current clock. When it is null, a single just(true) is used so combineLatest still gets a
     * value from every source.
     */
    fun toolStates(observable: Observable<Boolean>?): Observable<EnumMap<ToolType, ToolSnapshot>> {
        val jackhammerUnlocked = toolPrefs.isToolUnlocked(ToolType.Jackhammer).asObservable()
        val hammerUnlocked = toolPrefs.isToolUnlocked(ToolType.Hammer).asObservable()

        return Observable.combineLatest(
            toolConfigs(),
            stateStore.stateStream(),
            jackhammerUnlocked,
            hammerUnlocked,
            observable ?: Observable.just(true)) { configs, states, isJackhammerUnlocked, isHammerUnlocked, tick: Boolean ->

            val currentTime = System.currentTimeMillis()

            EnumMap<ToolType, ToolSnapshot>(ToolType::class.java).apply {
                ToolType.values().forEach { type ->
                    val unlocked = when(type){
                        ToolType.Pickaxe -> true
                        ToolType.Jackhammer -> isJackhammerUnlocked
                        ToolType.Hammer -> isHammerUnlocked
                    }

                    // Both !! lookups assume every type is present: toolConfigs fills all types,
                    // and ToolStateStore's init loads all of them.
                    val snapshot = ToolSnapshot(
                            type,
                            configs[type]!!,
                            states[type]!!,
                            unlocked)

                    // Progress is moved to the combine time so that repair gained since the last
                    // hit shows up. Tools that are full or not wearable keep their stored value.
                    snapshot.updateProgress(currentTime)

                    put(type, snapshot)
                }
            }
        }
    }

    private fun durability(type: ToolType): Int {
        return when(type){
            // Pickaxe has durability -1, but hasHitsLeft and updateProgress return before reading
            // it because Pickaxe is never wearable.
            ToolType.Pickaxe -> -1
            ToolType.Jackhammer -> settings.jackhammerDurability
            ToolType.Hammer -> settings.hammerDurability
        }
    }

    private fun diameter(type: ToolType, superHammer: Boolean): Int {
        return when(type){
            ToolType.Pickaxe -> 1
            ToolType.Jackhammer -> settings.jackhammerRadius
            // With the super hammer flag on, the hammer's diameter becomes 100 instead of the
            // remote value.
            ToolType.Hammer -> if(superHammer) 100 else settings.hammerRadius
        }
    }

    private fun repairTime(type: ToolType): Int {
        return when(type) {
            ToolType.Pickaxe -> -1
            ToolType.Jackhammer -> settings.jackhammerRepairTime
            ToolType.Hammer -> settings.hammerRepairTime
        }
    }

    private fun isWearable(type: ToolType): Boolean = type != ToolType.Pickaxe
    private fun hitsToUnlock(type: ToolType) = when(type){
        ToolType.Pickaxe -> 1
        ToolType.Jackhammer -> settings.hitsToUnlockJackhammer
        ToolType.Hammer -> settings.hitsToUnlockHammer
    }

}
