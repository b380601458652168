package app.gdx.util

import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.ModelInstance

/** Renders [instance], with [environment] when it is not null. */
fun ModelBatch.renderModel(instance: ModelInstance, environment: Environment?) {
    // A null environment picks the single-argument overload instead of passing null on.
    if (environment == null) render(instance) else render(instance, environment)
}
