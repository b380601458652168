/*
 * Stores integer counters in a private shared-preferences file under keys made of a name, a dot
 * and a scope string.
 */
package app.counters

import android.content.Context
import android.content.SharedPreferences

class CounterPrefs(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("gandalf.counter.prefs", Context.MODE_PRIVATE)

    fun getCount(name: String, scope: String): Int {
        return prefs.getInt(buildKey(name, scope), 0)
    }

    fun setCount(name: String, scope: String, value: Int) {
        saveCount(buildKey(name, scope), value)
    }

    fun resetMatching(scope: String) {
        // Zeroes every stored key containing the scope text, whatever its name, instead of
        // removing it; for example, clearing session_events hits click.session_events.
        prefs.all.keys
                .filter { it.contains(scope) }
                .forEach { resetKey(it) }
    }

    private fun resetKey(key: String) {
        saveCount(key, 0)
    }

    private fun buildKey(name: String, scope: String) = "$name.$scope"

    private fun saveCount(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }
}
