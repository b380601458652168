/*
 * Defines event counting scopes whose keys become the suffix of each stored counter key.
 */
package app.counters

enum class EventScope : Keyed {
    GLOBAL,
    VERSION,
    SESSION;

    override val key: String
        get() = when (this) {
            GLOBAL -> "global_events"
            VERSION -> "version_events"
            SESSION -> "session_events"
        }
}
