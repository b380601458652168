/*
 * Reads, increments and zeroes CounterPrefs counters, passing each scope's key as the stored key's
 * suffix; clear zeroes that scope for every name.
 */
package app.counters

abstract class KeyedCounter<T : Keyed>(private val counters: CounterPrefs) {
    fun increment(scope: T, event: String) {
        val value = getCount(event, scope)
        counters.setCount(event, scope.key, value + 1)
    }

    fun getCount(event: String, scope: T): Int = counters.getCount(event, scope.key)

    fun clear(scope: T) {
        counters.resetMatching(scope.key)
    }
}
