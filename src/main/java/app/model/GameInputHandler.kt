/*
 * Keeps an input chain that setListener rebuilds each time: the given listener goes first, then a
 * fallback that reports every key as unhandled. A null listener leaves only the fallback.
 */
package app.model

import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.InputProcessor

class GameInputHandler : InputMultiplexer() {

    private val fallbackProcessor = NoOpKeyListener()

    fun setListener(listener: InputProcessor?) {
        clear()
        listener?.let(::addProcessor)
        addProcessor(fallbackProcessor)
    }

    private class NoOpKeyListener : InputAdapter() {
        override fun keyDown(keycode: Int): Boolean = false
    }
}
