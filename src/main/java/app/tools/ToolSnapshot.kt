/*
 * Combines one tool's config, stored state and unlock flag, and caches repair progress at a given
 * time to decide whether the tool can still hit.
 */
package app.tools

class ToolSnapshot(
    val type: ToolType,
    val config: ToolConfig,
    val state: ToolState,
    val unlocked: Boolean
){
    var progress: Float = state.repairProgress
        private set


    fun hasHitsLeft(recalculate: Boolean = true): Boolean{
        if(!unlocked) return false
        if(!config.isWearable) return true

        // Example: durability 10 and progress 0.15 give 1.5, truncated to 1, so a hit is left;
        // progress 0.05 gives 0, so none is left.
        val progress = if(recalculate) state.progressAt(config.repairTimeSec) else progress
        return (progress * config.durability).toInt() > 0
    }

    fun updateProgress(timeMillis: Long){
        if(progress >= 1f) return
        if(!config.isWearable) return
        progress = state.progressAt(config.repairTimeSec, timeMillis)
    }
}
