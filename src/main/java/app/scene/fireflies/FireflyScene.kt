/*
 * Keeps one firefly particle effect per locked, uncleared layer, placed at the center of that
 * layer's stone, and hands the visible ones to the particle system each frame. setLayers marks the
 * set dirty, and the next animate rebuilds the holders by creating missing effects and disposing
 * those of layers that became cleared or free. It then checks each holder's stone against the
 * frustum. Effects are owned by their holders and are disposed in dispose2.
 */
package app.scene.fireflies

import app.gdx.util.getParticleEffect
import app.gdx.util.isInFrustum
import com.studio.game.gallery.gdx.GalleryScreen
import app.gallery.scene2.SceneObject
import world.stone.Stone
import app.side.switchmaps.LockStatus
import app.side.switchmaps.Treasure
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox

class FireflyScene(screen: GalleryScreen) : SceneObject(screen) {

  private val stones: Map<String, Stone>
    get() {
      return owner.itemLayouts
    }

  private val holders = HashMap<String, FireflyHolder>()

  private val bounds = BoundingBox()

  override fun setLayers(layers: List<Treasure>) {
    super.setLayers(layers)
    dirty = true
  }

  private var dirty = true

  override fun dispose2() {
    super.dispose2()
    for (holder in holders.values) {
      holder.effect.dispose()
    }
  }

  override fun loadAssets() {
    super.loadAssets()
    val param = ParticleEffectLoader.ParticleEffectLoadParameter(particles.batches)
    assets.load("gallery/particles/firefly.pfx", ParticleEffect::class.java, param)
  }

  override fun animate() {
    super.animate()
    spawnFireflies()
    for (holder in holders.values) {
      bounds.set(holder.stone.bounds)
      // Stretches the box 15 units down and up in Y, so an effect reaching past the stone's top or
      // bottom still counts as visible.
      bounds.set(bounds.min.add(0f, -15f, 0f), bounds.max.add(0f, 15f, 0f))
      if (isInFrustum(bounds, camera)) {
        if (!holder.active) {
          holder.active = true
          // Pre-warms the effect the first time it comes into view: 200 steps of 0.03 s simulate 6
          // seconds, so the fireflies appear already spread out instead of just spawning.
          for (i in 1..200) {
            holder.effect.update(0.03f)
          }
        }
        particles.add(holder.effect)
      }
    }
  }

  /**
   * After the layers change, creates a firefly effect for each locked, uncleared layer
   * and disposes the effects of layers that no longer need one.
   */
  private fun spawnFireflies() {
    if (!dirty) return
    // Leaves dirty set while the data is not there yet, so the rebuild is tried again on a later
    // frame.
    if (stones.isEmpty() || owner.items.isEmpty()) return
    dirty = false
    val rotationZ = Quaternion(Vector3(0f, 0f, 1f), -90f)
    val rotationX = Quaternion(Vector3(1f, 0f, 0f), 90f)
    var reusableRef: ParticleEffect? = null
    for (layer in owner.items) {
      val holder = holders[layer.id]
      if (!layer.isCleared && layer.lockStatus != LockStatus.Free) {
        if (holder != null) continue
        // OK we definitely need particles
        val stone = stones[layer.stoneId] ?: continue
        val position = Vector3()
        stone.bounds.getCenter(position)
        // The template effect is fetched once per rebuild and each holder gets its own copy, so
        // holders can be moved and disposed independently.
        val effect = reusableRef ?: assets.getParticleEffect("gallery/particles/firefly.pfx").also { reusableRef = it }
        val newHolder = FireflyHolder(effect.copy(), stone)
        holders.put(layer.id, newHolder)
        val newEffect = newHolder.effect
        position.apply {
          newEffect.translate(this)
        }

        if (stone.isLeft) {
          newEffect.rotate(rotationZ)
        } else {
          newEffect.rotate(rotationX)
        }
        newEffect.init()
      } else if (holder != null) {
        holder.effect.dispose()
        holders.remove(layer.id)
      }
    }
  }

  private data class FireflyHolder(
    val effect: ParticleEffect,
    val stone: Stone,
  ) {
    var active = false
  }
}
