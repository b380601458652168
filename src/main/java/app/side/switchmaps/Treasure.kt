/*
 * Holds one treasure's stored record and derives the asset path, text keys, stone name and ground
 * material from it.
 */
package app.side.switchmaps

import app.gallery.scene.TreasureData
import app.terrain.Biome

data class Treasure(
    val id: String,
    val groupId: String,
    val groupSize: Int,
    val galleryPosition: Int,
    val stone: Int,
    val lockStatus: LockStatus,
    val modifiedAt: Long,
    val isCleared: Boolean
) {
    /**
     * Built once per instance from id, so id "a1" gives "treasures/a1.json".
     */
    val asset by lazy { "treasures/$id.json" }
    /**
     * Story and title keys depend only on groupId, so treasures of one group share them.
     */
    val storyKey get() = "treasure.story.$groupId"
    val titleKey get() = "treasure.title.$groupId"
    /**
     * Read on every access; fails if stone is outside TreasureData.names' indices.
     */
    val stoneId: String get() = TreasureData.names[stone]
    /**
     * Computed once; an unknown stoneId falls back to Biome.Ground.
     */
    val stoneMaterial by lazy { TreasureData.groundTypes[stoneId] ?: Biome.Ground }

    /**
     * Zero or any negative modifiedAt counts as unmodified.
     */
    val isModified get() = modifiedAt > 0L

    /**
     * Prints the stored fields only, not the derived properties.
     */
    override fun toString(): String {
        return "Treasure(" +
                "id=$id, " +
                "groupId=$groupId, " +
                "groupSize=$groupSize, " +
                "galleryPosition=$galleryPosition, " +
                "stone=$stone, " +
                "lockStatus=$lockStatus, " +
                "modifiedAt=$modifiedAt, " +
                "isCleared=$isCleared" +
                ")"
    }
}
