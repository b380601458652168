package app.config

/**
 * The remote config parameters with the defaults the app declares (RemoteConfigManager.buildDefaults).
 * Counts and seconds are Long, radii Double (the manager doubles them into a box diameter).
 */
enum class RemoteConfigKey(private val key: String, private val defaultValue: Any) {
    HitsToUnlockJackhammer("hits_to_unlock_jackhammer", 50L),
    HitsToUnlockHammer("hits_to_unlock_hammer", 150L),
    JackhammerRadius("jackhammer_radius", 1.5),
    JackhammerDurability("jackhammer_durability", 30L),
    JackhammerRepairTime("jackhammer_repair_time", 300L),
    HammerRadius("hammer_radius", 2.5),
    HammerDurability("hammer_durability", 10L),
    HammerRepairTime("hammer_repair_time", 600L),
    OrderedExcavation("ordered_excavation", true);

    fun key(): String = key

    fun defaultValue(): Any = defaultValue
}
