package com.obnenor.archeology.app

/**
 * What GameApp asks of the navigation once a loaded screen shows: [Router] clears the stack, which
 * releases the screen transition.
 */
interface ScreenStack {
    fun clearStack()
}
