/*
 * Builds a one-node Animation: the init block fills a fresh NodeTracks, and its three keyframe
 * tracks are set on one NodeAnimation bound to the instance's first node.
 */
package app.model.animation

import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.model.Animation
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation

fun createAnimation(instance: ModelInstance, id: String, duration: Float, init: NodeTracks.() -> Unit): Animation {
    val nodeAnim = NodeAnimation()
    // Throws when the instance has no nodes.
    nodeAnim.node = instance.nodes.first()
    val tracks = NodeTracks()
    tracks.init()
    nodeAnim.translation = tracks.translation
    nodeAnim.rotation = tracks.rotation
    nodeAnim.scaling = tracks.scaling

    return Animation().apply {
        this.id = id
        this.duration = duration
        this.nodeAnimations.add(nodeAnim)
    }
}
