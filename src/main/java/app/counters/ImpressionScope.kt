/*
 * Defines impression counting scopes with keys distinct from the event scope keys, which keeps
 * their stored counters apart.
 */
package app.counters

enum class ImpressionScope : Keyed {
    GLOBAL,
    VERSION,
    SESSION;

    override val key: String
        get() = when (this) {
            GLOBAL -> "global_impressions"
            VERSION -> "version_impressions"
            SESSION -> "session_impressions"
        }
}
