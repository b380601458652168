package app.billing

/**
 * Build keys. Test mode (debug logs, timings, the shake-opened debug panel, a 1 s remote config fetch
 * interval) is on only when the JVM runs with -Ddigger.testMode=true; an installed app never is.
 */
object BillingKeys {
    fun isTestMode(): Boolean = java.lang.Boolean.getBoolean("digger.testMode")
}
