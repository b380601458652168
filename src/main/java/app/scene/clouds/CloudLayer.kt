/*
 * Drifts each node of a cloud model back and forth along one horizontal axis and draws only the
 * nodes the camera can see. create loads the model and builds an instance in which every node gets
 * its own looping keyframe animation and controller. animate advances all controllers, recomputes
 * node transforms and culls nodes against the frustum before render draws the instance. The
 * model's bounds list is read by node index, so it must line up with the instance's nodes.
 */
package app.scene.clouds

import app.gdx.util.loadGalleryObject
import app.gdx.util.renderModel
import com.studio.game.gallery.gdx.GalleryScreen
import app.gallery.scene2.SceneObject
import world.stone.StoneModel
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.model.Animation
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe
import com.badlogic.gdx.graphics.g3d.utils.AnimationController
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.utils.Array as GdxArray
import kotlin.random.Random

class CloudLayer(screen: GalleryScreen) : SceneObject(screen) {

  override val isEnabled: Boolean
    get() = ready

  private val controllers = ArrayList<AnimationController>(20)

  private lateinit var clouds: StoneModel

  private var ready = false

  private val bounds = BoundingBox()

  private val transform = Matrix4()

  /**
   * Same 180° turn about Y that createInstance puts on the instance transform, so culling tests
   * each node where it is drawn.
   */
  private val rotation = Quaternion(Vector3(0f, 1f, 0f), 180f)

  override fun create() {
    super.create()
    // Relies on loadAssets having queued this path and the asset manager having finished loading
    // it.
    clouds = assets.loadGalleryObject("gallery/clouds.g3dbx")
    clouds.modelInstance = createInstance(clouds)
  }

  override fun loadAssets() {
    super.loadAssets()
    assets.load("gallery/clouds.g3dbx", Model::class.java)
  }

  override fun animate() {
    super.animate()
    val delta = Gdx.graphics.deltaTime

    for (controller in controllers) {
      controller.update(delta)
    }

    // Refreshes node transforms after the controllers moved the nodes, so the culling below reads
    // current local transforms.
    clouds.modelInstance.calculateTransforms()
    updateNodeVisibility(clouds)
  }

  override fun render(batch: ModelBatch, environment: Environment?) {
    super.render(batch, environment)
    batch.renderModel(clouds.modelInstance, environment)
  }

  /**
   * Enables only the node parts whose transformed bounds are inside the camera frustum.
   */
  private fun updateNodeVisibility(cloudModel: StoneModel) {
    for ((i, node) in cloudModel.modelInstance.nodes.withIndex()) {
      // bounds[i] is the untransformed box of node i; copying it into the scratch box keeps the
      // source unchanged.
      bounds.set(cloudModel.bounds[i])
      transform.run {
        idt()
        rotate(rotation)
        mul(node.localTransform)
      }
      bounds.mul(transform)
      val visible = camera.frustum.boundsInFrustum(bounds)
      for (part in node.parts) {
        part.enabled = visible
      }
    }
  }

  private fun createInstance(cloudModel: StoneModel): ModelInstance {
    val instance = ModelInstance(cloudModel.model)
    instance.transform.rotate(0f, 1f, 0f, 180f)

    for ((i, node) in instance.nodes.withIndex()) {
      val bound = cloudModel.bounds[i]
      // A cloud wider along X than along Z drifts along X, otherwise along Z.
      val horizontalMovement = bound.width > bound.depth
      val speed = (20..30).random() / 10f
      val distance = (50..80).random().toFloat()
      // Duration is path length over speed, since the keyframes cover distance/2 + distance +
      // distance/2 = 2·distance; distance 60 at speed 2.5 gives 48 seconds, so the node moves at
      // one steady speed.
      val totalTime = 2f * distance / speed
      val animation = Animation()
      instance.animations.add(animation)
      animation.run {
        id = node.id
        duration = totalTime
      }
      val nodeAnimation = NodeAnimation()
      animation.nodeAnimations.add(nodeAnimation)
      nodeAnimation.node = node
      val keyFrames = GdxArray<NodeKeyframe<Vector3>>(4)
      val direction = if (Random.nextBoolean()) 1f else -1f
      // With direction 1 and distance 60 the node goes +30, then -60, then +30, ending where it
      // started so each loop joins without a jump.
      val distance1 = direction * distance / 2f
      val distance2 = -direction * distance
      val position0 = node.translation
      val position1 = position0.offsetTranslation(distance1, horizontalMovement)
      val position2 = position1.offsetTranslation(distance2, horizontalMovement)
      val position3 = position2.offsetTranslation(distance1, horizontalMovement)
      keyFrames.add(NodeKeyframe(0f, node.translation))
      keyFrames.add(NodeKeyframe(totalTime * 0.25f, position1))
      keyFrames.add(NodeKeyframe(totalTime * 0.75f, position2))
      keyFrames.add(NodeKeyframe(totalTime, position3))
      nodeAnimation.translation = keyFrames
      val animationController = CloudAnimationController(instance)
      controllers.add(animationController)
      // A loop count of -1 repeats the animation, looked up by the node's id, without end.
      animationController.setAnimation(node.id, -1)
    }

    return instance
  }

  private fun Vector3.offsetTranslation(magnitude: Float, horizontalMovement: Boolean): Vector3 {
    return Vector3(this).apply {
      if (horizontalMovement) {
        add(magnitude, 0f, 0f)
      } else {
        add(0f, 0f, magnitude)
      }
    }
  }
}
