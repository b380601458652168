/*
 * A screen with no context and no input layer that uses its class name as its scope name.
 */
package app.screen

import com.badlogic.gdx.InputProcessor

class GameScreen protected constructor() : BaseScreen(null) {

    override val scopeName: String = javaClass.name

    override val inputProcessor: InputProcessor? = null
}
