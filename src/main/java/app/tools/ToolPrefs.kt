/*
 * Stores per-tool flags and repair data in the "tools" preference file as reactive preferences,
 * with one key per tool type.
 */
package app.tools

import android.content.Context
import app.prefs.BasePrefs
import com.f2prateek.rx.preferences2.Preference

class ToolPrefs(context: Context): BasePrefs(context) {
    override val prefsName: String = "tools"

    fun dialogShown(type: ToolType) = when(type){
        ToolType.Pickaxe -> "PickaxeDialogShown"
        ToolType.Jackhammer -> "JackhammerDialogShown"
        ToolType.Hammer -> "HammerDialogShown"
    }.let { rxPrefs.getBoolean(it, false) }


    /**
     * Only Pickaxe defaults to unlocked, so the other tools start locked until their flag is set.
     */
    fun isToolUnlocked(type: ToolType): Preference<Boolean> = when(type){
        ToolType.Pickaxe -> "PickaxeUnlocked"
        ToolType.Jackhammer -> "JackhammerUnlocked"
        ToolType.Hammer -> "HammerUnlocked"
    }.let { rxPrefs.getBoolean(it, type == ToolType.Pickaxe) }

    fun hitCounter() = rxPrefs.getInteger("hitCounter", 0)
    /**
     * Stores ToolType.id, which String.fromName turns back into a type.
     */
    fun lastTool() = rxPrefs.getString("lasttool", ToolType.Pickaxe.id)

    /**
     * The default of 0 means no recorded time, which computeProgress treats as fully repaired.
     */
    fun progressUpdateTime(type: ToolType) = when(type){
        ToolType.Pickaxe -> "PickaxeUpdateTime"
        ToolType.Jackhammer -> "JackhammerUpdateTime"
        ToolType.Hammer -> "HammerUpdateTime"
    }.let { rxPrefs.getLong(it, 0L) }

    /**
     * The default of 1 means full condition.
     */
    fun repairProgress(type: ToolType) = when(type){
        ToolType.Pickaxe -> "PickaxeRepairProgress"
        ToolType.Jackhammer -> "JackhammerRepairProgress"
        ToolType.Hammer -> "HammerRepairProgress"
    }.let { rxPrefs.getFloat(it, 1f) }
}
