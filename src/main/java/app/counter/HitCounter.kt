/*
 * Counts hits in memory, starting from a stored preference value; increments stay unsaved until
 * save writes the count back.
 */
package app.counter

import app.tools.ToolPrefs
import com.f2prateek.rx.preferences2.Preference

class HitCounter(prefs: ToolPrefs) {

    private val preference: Preference<Int> = prefs.hitCounter()

    var value: Int
        private set

    init {
        value = preference.get()
    }

    fun increment() {
        value++
    }

    fun save() {
        preference.set(value)
    }

}
