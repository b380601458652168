package app.model.animation

import com.badlogic.gdx.graphics.g3d.utils.AnimationController

/**
 * Open so subclasses can inherit the empty onLoop and onEnd handlers.
 */
open class NoOpAnimationListener : AnimationController.AnimationListener {
    override fun onLoop(desc: AnimationController.AnimationDesc?) {
        // Nothing to do when an animation loops.
    }

    override fun onEnd(animation: AnimationController.AnimationDesc?) {
    }
}
