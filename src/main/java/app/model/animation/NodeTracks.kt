/*
 * Keyframe tracks that createAnimation's init block fills; each one goes onto the NodeAnimation
 * unchanged, so a track left null stays null.
 */
package app.model.animation

import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array as GdxArray

class NodeTracks {
    var translation: GdxArray<NodeKeyframe<Vector3>>? = null
    var rotation: GdxArray<NodeKeyframe<Quaternion>>? = null
    var scaling: GdxArray<NodeKeyframe<Vector3>>? = null
}
