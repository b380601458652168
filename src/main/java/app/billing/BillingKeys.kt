package app.billing

/**
 * The build's flags. Test mode (debug logs, lifecycle and FPS logging) is off in a release build.
 */
object BillingKeys {
    fun isTestMode(): Boolean = false
}
