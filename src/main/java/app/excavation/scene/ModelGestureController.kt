/*
 * Turns touch gestures into picks or model transforms. Pointer-0 touches, drags and releases go to
 * the TouchPicker, pans rotate the first node of modelInstance, and pinches rotate, scale and move
 * it. Pan and pinch first cancel the picker, then map screen points onto the camera's near plane
 * and pass a rotation, scale and translation to applyTransform. applyTransform keeps an
 * accumulated rotation, clamps scale, writes the node and reports the scale on subject.
 */
package app.excavation.scene

import android.content.Context
import app.gallery.camera.InputHandler
import app.gdx.util.copyTo
import app.gdx.util.firstNode
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray
import com.badlogic.gdx.Gdx
import io.reactivex.subjects.Subject
import kotlin.math.max
import kotlin.math.min
import voxel.pick.TouchPicker

class ModelGestureController(
    context: Context,
    private val envController: LitScene, private val controller: TouchPicker) :
  InputHandler(context) {

  /**
   * Accumulated rotation; each gesture's delta is multiplied on the left, and the result replaces
   * the node's rotation.
   */
  private val rotation = Quaternion()
  private val scaleVector = Vector3()
  private val translationVector = Vector3()
  /**
   * pointOnRay uses slots 0 to 3 of both arrays and pointFromVector uses tempVectors slots 4 to 6,
   * so values kept within one gesture never share a vector.
   */
  private val pickRays = Array(5) { Ray() }
  private val tempVectors = Array(7) { Vector3() }
  private val tempRotation = Quaternion()
  /**
   * -1 marks that no pinch has happened since the last touch down; after that the anchors hold the
   * previous pinch positions.
   */
  private val anchor1 = Vector2(-1f, -1f)
  private val anchor2 = Vector2(-1f, -1f)
  lateinit var modelInstance: ModelInstance
  var listener : DragListener? = null
  /**
   * Negative until the first touch down with a model, then the lower scale bound used by
   * applyTransform.
   */
  private var minScale = -1f
  var subject: Subject<Float>? = null

  private val isPinching: Boolean
    get() = Gdx.input.isTouched(0) && Gdx.input.isTouched(1)

  private val hasModelInstance: Boolean
    get() = ::modelInstance.isInitialized

  override fun onDragged(x: Float, y: Float, pointer: Int): Boolean {
    return if (pointer == 0) {
      controller.checkActive(x, y);
    } else false
  }

  /**
   * A tap reaches the listener only when two pointers are not both down.
   */
  override fun onTap(x: Float, y: Float, count: Int, button: Int): Boolean {
    if (!isPinching) {
      listener?.onDrag(x, y)
    }
    return true
  }

  override fun onTouchDown(x: Float, y: Float, pointer: Int, button: Int): Boolean {
    anchor1.set(-1f, -1f)
    anchor2.set(-1f, -1f)
    // The initial node scale x, capped at 2, becomes the minimum: a scale of 3 gives 2, and a
    // scale of 0.5 gives 0.5.
    if (minScale < 0 && hasModelInstance) {
      modelInstance.calculateTransforms()
      minScale = modelInstance.firstNode.scale.x
      minScale = Math.min(minScale, 2f)
    }
    if (pointer == 0) {
      controller.touchDown(x, y)
    }
    return true
  }

  override fun onTouchUp(x: Float, y: Float, pointer: Int, button: Int): Boolean {
    return if (pointer == 0) controller.release() else false
  }

  override fun onPan(x: Float, y: Float, deltaX: Float, deltaY: Float): Boolean {
    controller.cancel()
    if (hasModelInstance) {
      val fudge = 5f
      // The point 5 times the delta back along the pan and the current point give two directions,
      // and the rotation between them follows the finger.
      val end = pointOnRay(x - fudge * deltaX, y - fudge * deltaY, 0)
      val start = pointOnRay(x, y, 1)
      end.sub(Vector3.Zero)
      end.nor()
      start.sub(Vector3.Zero)
      start.nor()
      tempRotation.setFromCross(end, start)
      applyTransform(modelInstance, tempRotation)
    }
    return true
  }

  override fun onPinch(initialPointer1: Vector2, initialPointer2: Vector2, pointer1: Vector2,
      pointer2: Vector2) : Boolean {
    controller.cancel()
    if (hasModelInstance) {
      // The first pinch event starts from the initial pointers and later events start from the
      // previous ones, so each event applies only the change since the last one.
      if (anchor1.x < 0) {
        anchor1.set(initialPointer1)
        anchor2.set(initialPointer2)
      }
      val end1 = pointFromScreen(pointer1, 0)
      val end2 = pointFromScreen(pointer2, 1)
      val start1 = pointFromScreen(anchor1, 2)
      val start2 = pointFromScreen(anchor2, 3)
      val center = pointFromVector(end1, 4)
      center.add(end2)
      center.scl(0.5f)
      val originCenter = pointFromVector(start1, 5)
      originCenter.add(start2)
      originCenter.scl(0.5f)
      val translation = pointFromVector(center, 6)
      translation.sub(originCenter)
      start1.sub(start2)
      start1.nor()
      end1.sub(end2)
      end1.nor()
      // Rotation turns the old finger-to-finger direction into the new one.
      tempRotation.setFromCross(start1, end1)
      // Scale is the ratio of finger distances, e.g. 120 now over 100 before gives 1.2.
      val scale = pointer1.dst(pointer2) / anchor1.dst(anchor2)
      applyTransform(modelInstance, tempRotation, scale, translation)
      anchor1.set(pointer1)
      anchor2.set(pointer2)
    }
    return true
  }

  // Point on the camera's pick ray at the near-plane distance, stored in a reused vector
  private fun pointOnRay(x: Float, y: Float, pickRayIndex: Int): Vector3 {
    val origin = envController.camera.getPickRay(x, y)
    val input = pickRays[pickRayIndex]
    origin copyTo input
    val rotation = input.direction
    // The result lands in the slot for pickRayIndex, so callers must pass distinct indices for
    // values they keep.
    val result = tempVectors[pickRayIndex]
    rotation copyTo result
    result.scl(envController.camera.near)
    result.add(input.origin)
    return result
  }

  private fun pointFromScreen(pointers: Vector2, index: Int): Vector3 {
    return pointOnRay(pointers.x, pointers.y, index)
  }

  private fun pointFromVector(v: Vector3, index: Int): Vector3 {
    val result = tempVectors[index]
    v copyTo result
    return result
  }

  private fun applyTransform(modelInstance: ModelInstance, rotation: Quaternion,
      scale: Float = 1f, translation: Vector3 = Vector3.Zero) {
    this.rotation.mulLeft(rotation)
    modelInstance.firstNode.localTransform.getScale(scaleVector)
    modelInstance.firstNode.localTransform.getTranslation(translationVector)
    scaleVector.scl(scale)
    // Scale stays uniform: x is clamped between minScale and 10, e.g. 12 becomes 10, and then
    // copied to y and z.
    scaleVector.x = max(min(scaleVector.x, 10f), minScale)
    scaleVector.y = scaleVector.x
    scaleVector.z = scaleVector.y
    translationVector.add(translation)
    // Keep the previous translation when the new one would leave the view
    if (!envController.camera.frustum.pointInFrustum(translationVector)) {
      modelInstance.firstNode.localTransform.getTranslation(translationVector)
    }
    modelInstance.firstNode.rotation.set(this.rotation)
    modelInstance.firstNode.scale.set(scaleVector)
    modelInstance.firstNode.translation.set(translationVector)
    modelInstance.calculateTransforms()
    // Observers receive the clamped uniform scale after each transform.
    subject?.onNext(scaleVector.x)
  }

  /**
   * Receives tap coordinates when no pinch is in progress.
   */
  interface DragListener {
    fun onDrag(x: Float, y: Float)
  }
}
