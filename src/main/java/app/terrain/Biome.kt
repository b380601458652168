/*
 * Maps each terrain biome to its background texture and its materials: a health 3 base, two softer
 * materials with health 1 and 2, and an extra material only for Water.
 */
package app.terrain

enum class Biome {
    Ground,
    Water,
    Ice,
    ;

    val texturePath: String
        get() = when (this) {
            Ground -> "gdx_textures/main_bg.png"
            Water -> "gdx_textures/main_bg_water.png"
            Ice -> "gdx_textures/main_bg_ice.png"
        }

    val baseMaterial: Material2 get() = when(this) {
        Ground -> Material2.Ground3
        Water -> Material2.Water3
        Ice -> Material2.Ice3
    }

    val materials: List<Material2> get() =
        when (this) {
            Ground -> listOf(Material2.Ground1, Material2.Ground2)
            Water -> listOf(Material2.Water1, Material2.Water2)
            Ice -> listOf(Material2.Ice1, Material2.Ice2)
        }

    /**
     * Null means the biome has no bonus material.
     */
    val bonusMaterial: Material2? get() = when (this) {
        Ground -> null
        Water -> Material2.WaterWeed
        Ice -> null
    }
}
