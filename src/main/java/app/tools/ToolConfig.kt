/*
 * Holds one tool's combined settings, which ToolManager.toolConfigs builds for each type.
 */
package app.tools

data class ToolConfig(val type: ToolType, val durability: Int, val diameter: Int, val repairTimeSec: Int, val hitsToUnlock: Int, val damage: Int, val isWearable: Boolean)
