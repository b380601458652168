/*
 * Foreground states for the tracker, with MayStop as the grace period before Stopped.
 */
package app.modules.common.foreground

internal enum class LifecycleState {
    Started, MayStop, Stopped
}
