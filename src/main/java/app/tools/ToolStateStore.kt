/*
 * Keeps each tool's live repair state in memory, loaded once from ToolPrefs. After every change it
 * pushes a copy to a BehaviorSubject, so late subscribers still get the current map. Hits change
 * memory only: saveStates writes to preferences, and repairTool calls it itself.
 */
package app.tools

import app.analytics.AnalyticsTracker
import app.common.MathUtils
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.EnumMap

class ToolStateStore(private val toolPrefs: ToolPrefs, private val eventSink: AnalyticsTracker) {
    private val states = newStatesMap()
    private val stateSubject = BehaviorSubject.create<EnumMap<ToolType, ToolState>>()

    init {
        ToolType.values().forEach {
            val progress = toolPrefs.repairProgress(it).get()
            val updateTime = toolPrefs.progressUpdateTime(it).get()
            states[it] = ToolState(progress, updateTime)
        }
        publish()

    }

    fun stateStream(): Observable<EnumMap<ToolType, ToolState>> = stateSubject

    fun saveStates(){
        states.forEach {
            toolPrefs.repairProgress(it.key).set(it.value.repairProgress)
            toolPrefs.progressUpdateTime(it.key).set(it.value.updateTime)
        }
    }

    /**
     * Repair gained up to now is added first, then one hit's share of 1/durability is removed. The
     * result is stamped with the current time so repair restarts from this hit; for example,
     * durability 5 at full progress gives 0.8.
     */
    fun applyHit(type: ToolType,config: ToolConfig){
        val old = states[type]!!
        val time = System.currentTimeMillis()

        val newProgress = ToolState.computeProgress(old, config.repairTimeSec, time)
            .minus(1f/config.durability)
            .let { MathUtils.clampUnitFloat(it) }
        states[type] = ToolState(newProgress, time)
        publish()

        val durabilityLeft = config.durability * newProgress
        // The tool counts as broken once less than one hit is left, e.g. durability 5 and progress
        // 0.1 give 0.5.
        if(durabilityLeft < 1){
            eventSink.trackToolBroken(type)
        }
    }

    fun repairTool(type: ToolType){
        states[type] = ToolState(1f, System.currentTimeMillis())
        publish()
        saveStates() //Save changes into prefs
    }

    private fun publish(){
        // A copy is sent so that later edits to states do not change maps that subscribers already
        // hold.
        stateSubject.onNext(states.clone() as EnumMap<ToolType, ToolState>)
    }


}
