package app.screen

/**
 * Marks the screens GameApp drives (BaseScreen); it adds no members of its own.
 */
interface ScreenCallbacks
