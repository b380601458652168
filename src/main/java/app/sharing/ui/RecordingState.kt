/*
 * Phases of the sharing screen, from waiting to record through playback.
 */
package app.sharing.ui

enum class RecordingState {
	Initial,
	Recording,
	Idle,
	Playback
}
