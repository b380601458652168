/*
 * Builds preview effects for a ModelInstance: a fade that puts alpha blending on the first
 * material and animates opacity from 0 to 1 over 0.3 seconds, a 20 second loop that bobs and spins
 * the first node, and a 0.8 second drop of that node. The animations are returned without being
 * added to the instance.
 */
package app.gallery.preview

import com.badlogic.gdx.graphics.GL20.GL_ONE_MINUS_SRC_ALPHA
import com.badlogic.gdx.graphics.GL20.GL_SRC_ALPHA
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute
import com.badlogic.gdx.graphics.g3d.model.Animation
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array

/**
 * The object is a helper class holding the methods that create the animation modifiers
 */
class AnimationFactory {
    /**
     * Requires at least one material. The returned FadeEffect and materials[0] hold the same
     * BlendingAttribute object, so opacity written by FadeEffect.apply shows up in the rendered
     * material.
     */
    fun createFade(instance: ModelInstance) : FadeEffect {
        //create the blend
        val blend  = FadeEffect().also {
            //initial conditions
            it.setDuration(0.3f)
            it.setInterpolation(Interpolation.fade)
            it.setStartValue(0f)
            it.setEndValue(1f)
            it.setBlendingAttribute(BlendingAttribute(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA))
            instance.materials[0].set(it.getBlendingAttribute())
        }
        return blend
    }

    fun createElevation(instance: ModelInstance) : Animation {
        //node animation
        val na = NodeAnimation()
        with(na) {
            // Both animations drive only the first node and fail if the instance has no nodes.
            node = instance.nodes.first()
            val translations = Array<NodeKeyframe<Vector3>>(7)
            val initial = Vector3(0f, 0f, 0f)
            // Copied before add because add changes the vector in place, which gives top (0,2,0)
            // and bottom (0,-2,0).
            val top = Vector3(initial).also { it.add(0f, 2f, 0f) }
            val bottom = Vector3(initial).also { it.add(0f, -2f, 0f) }
            translations.add(NodeKeyframe(0f, initial))
            // Keyframes fall at sixths of 20 seconds (about 3.33, 6.67, 10, 13.33 and 16.67) and
            // alternate top and bottom, returning to the origin at 20.
            translations.add(NodeKeyframe(20 * .16666667f, top))
            translations.add(NodeKeyframe(20 * .33333333f, bottom))
            translations.add(NodeKeyframe(20 * .5f, top))
            translations.add(NodeKeyframe(20 * .66666667f, bottom))
            translations.add(NodeKeyframe(20 * (5 * .16666667f), top))
            translations.add(NodeKeyframe(20f, initial))
            translation = translations

            // set the rotation
            val rotations = Array<NodeKeyframe<Quaternion>>(5)
            val axis = Vector3(0f, 1f, 0f)
            rotations.add(NodeKeyframe(0f, Quaternion(axis, 0f)))
            // A quarter turn about the Y axis every 5 seconds makes one full turn by 20 seconds.
            rotations.add(NodeKeyframe(5f, Quaternion(axis, 90f)))
            rotations.add(NodeKeyframe(10f, Quaternion(axis, 180f)))
            rotations.add(NodeKeyframe(15f, Quaternion(axis, 270f)))
            rotations.add(NodeKeyframe(20f, Quaternion(axis, 360f)))
            rotation = rotations
        }

        // set the animation
        val anim = Animation().also {
            it.id = "elevation"
            it.duration = 20f
            it.nodeAnimations.add(na)
        }
        return anim
    }

    fun createWin(instance: ModelInstance) : Animation {
        //node animation
        val na = NodeAnimation()
        with(na) {
            node = instance.nodes.first()
            val translationxy = Array<NodeKeyframe<Vector3>>(2)
            // Only translation is keyed: the node falls from 6 units up to the origin, timed to
            // end at the 0.8 second duration.
            translationxy.add(NodeKeyframe(0f, Vector3(0f, 6f, 0f)))
            translationxy.add(NodeKeyframe(.8f, Vector3(0f, 0f, 0f)))
            translation = translationxy
        }

        // set the animation
        val anim = Animation().also {
            it.id = "win"
            it.duration = .8f
            it.nodeAnimations.add(na)
        }
        return anim
    }

    companion object
}
