package app.gdx.util

import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.model.Node

/** Convenience wrapper: returns `nodes.first()`. */
val ModelInstance.firstNode: Node
    get() = nodes.first()
