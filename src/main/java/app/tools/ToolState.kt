/*
 * Stores a tool's repair progress and the time it was set, and derives the progress at a later
 * time by linear repair.
 */
package app.tools

import app.common.MathUtils

data class ToolState(val repairProgress: Float, val updateTime: Long){
    fun progressAt(repairTimeSec: Int, time: Long = 0): Float{
        return computeProgress(this, repairTimeSec, time)
    }

    companion object {
        fun computeProgress(state: ToolState, repairTimeSec: Int, currentTimeMillis: Long): Float{
            if(state.repairProgress >= 1f) return 1f

            // A time of zero or less means the current time.
            val time = currentTimeMillis.takeIf { it > 0 }
                ?: System.currentTimeMillis()

            // An update time of zero or below, or a current time earlier than it, counts as fully
            // repaired.
            if(state.updateTime <= 0 || time < state.updateTime) return 1f

            // Example: progress 0.5 with a 60 s repair time, 30,000 ms later, gives 0.5 +
            // 30000/60000 = 1.0.
            return MathUtils.clampFloat(
                state.repairProgress + (time - state.updateTime) / (1000f * repairTimeSec),
                0f, 1f
            )
        }
    }
}
