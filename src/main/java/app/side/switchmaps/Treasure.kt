package app.side.switchmaps

import app.gallery.scene.groundTypes
import app.gallery.scene.stonesIds
import app.terrain.StoneMaterial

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
     * e.g. id "a1" gives "treasures/a1.json".
     */
    val asset by lazy { "treasures/$id.json" }
    val storyKey get() = "treasure.story.$groupId"
    val titleKey get() = "treasure.title.$groupId"
    /**
     * Read on every access; fails if stone is outside stonesIds' indices.
     */
    val stoneId: String get() = stonesIds[stone]
    /**
     * Computed once; an unknown stoneId falls back to StoneMaterial.Ground.
     */
    val stoneMaterial by lazy { groundTypes[stoneId] ?: StoneMaterial.Ground }

    /**
     * Zero or negative modifiedAt counts as unmodified.
     */
    val isModified get() = modifiedAt > 0L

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
