package app.model

import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute

/** Removes the blending attribute from materials whose opacity is zero. */
fun removeInvisibleBlending(model: Model) {
    model.materials.forEach { material ->
        val blending = material.get(BlendingAttribute.Type) as? BlendingAttribute
        // A material without blending gives null here, so only exact zero opacity is removed.
        if (blending?.opacity == 0f) {
            material.remove(BlendingAttribute.Type)
        }
    }
}
