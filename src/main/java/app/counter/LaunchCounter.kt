package app.counter

import app.tools.ToolPrefs
import e.e.a.a.g_2

class LaunchCounter(prefs: ToolPrefs) {

    private val preference: g_2<Int> = prefs.hitCounter()

    var value: Int
        private set

    init {
        value = preference.get()
    }

    /**
     * Counts in memory only; nothing persists until save() writes the value back.
     */
    fun increment() {
        value++
    }

    fun save() {
        preference.set(value)
    }

}
