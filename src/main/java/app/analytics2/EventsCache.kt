/*
 * Saves and loads the analytics events map as a file in an "analytics" folder under the cache
 * directory; every read loads from storage.
 */
package app.analytics2

import android.content.Context
import app.support.FileStorage
import app.support.join
import com.obnenor.gandalf.analytics.events.EventsMap

internal class EventsCache(context: Context) : FileStorage(join(context.cacheDir.absolutePath, "analytics")) {

    var events: EventsMap?
        get() = load(EventsMap::class.java, "analytics_events")
        @Synchronized set(eventsMap) = save(eventsMap, "analytics_events")
}
