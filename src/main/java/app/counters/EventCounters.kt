/*
 * Raises an event's count by one in each of the three event scopes.
 */
package app.counters

class EventCounters(counters: CounterPrefs): KeyedCounter<EventScope>(counters) {
    fun incrementAll(event: String) {
        EventScope.values().forEach {
            increment(it, event)
        }
    }
}
