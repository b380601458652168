/*
 * Pairs a new recording state with the one before it; the previous state is null in the initial
 * value.
 */
package app.sharing.ui

class StateChange(val state: RecordingState, val previousState: RecordingState?)
