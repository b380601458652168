/*
 * Raises a name's impression count by one in every impression scope.
 */
package app.counters

class ImpressionCounters(counters: CounterPrefs): KeyedCounter<ImpressionScope>(counters) {
    fun incrementAll(key: String) {
        ImpressionScope.values().forEach {
            increment(it, key)
        }
    }
}
