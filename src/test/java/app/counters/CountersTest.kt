/*
 * Checks that EventCounters and ImpressionCounters over one CounterPrefs keep counts per scope,
 * that incrementAll raises every scope, and that clearing one scope leaves the others and the
 * other counter family alone.
 */
package app.counters

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountersTest {

    @Test
    fun `counts are kept per scope and clearing one scope keeps the others`() {
        val prefs = CounterPrefs(RuntimeEnvironment.getApplication())
        val events = EventCounters(prefs)
        val impressions = ImpressionCounters(prefs)
        events.incrementAll("launch")
        events.incrementAll("launch")
        events.increment(EventScope.GLOBAL, "tap")
        impressions.incrementAll("launch")

        // Only the session scope of events is cleared; the two launches remain in the version and
        // global scopes.
        events.clear(EventScope.SESSION)

        assertEquals(0, events.getCount("launch", EventScope.SESSION))
        assertEquals(2, events.getCount("launch", EventScope.VERSION))
        assertEquals(2, events.getCount("launch", EventScope.GLOBAL))
        assertEquals(1, events.getCount("tap", EventScope.GLOBAL))
        // Impressions keyed "launch" are counted apart from events with the same key, even though
        // both use one CounterPrefs.
        assertEquals(1, impressions.getCount("launch", ImpressionScope.SESSION))
        // A fresh CounterPrefs reads 2 under the "global_events" group, so the counts are stored
        // in preferences rather than held in memory.
        assertEquals(2, CounterPrefs(RuntimeEnvironment.getApplication()).getCount("launch", "global_events"))
    }
}
