package app.gdx.util

import com.badlogic.gdx.graphics.g3d.utils.AnimationController

/**
 * Returns `true` when this [AnimationController.AnimationDesc] has finished playing, i.e. its
 * time has reached or exceeded its duration.
 *
 * A `null` desc is treated as already finished.
 */
val AnimationController.AnimationDesc?.isFinished: Boolean
    get() = this == null || time >= duration
