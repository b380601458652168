/*
 * Renders the gallery terrain sections, culls them against the camera each frame and turns taps on
 * stones into treasure selection. loadAssets queues the stone catalog and registers this object as
 * a pick listener. After that, create builds one model instance per catalog section and hands the
 * stones to the owner by id. handlePick ray-tests only the stones of sections that passed the last
 * cull and sends the first hit to openTreasure, which either plays feedback events or flings the
 * camera and focuses the tile. The TileFocus selector and the particle overlay are updated and
 * drawn after the terrain each frame.
 */
package app.gallery

import app.excavation.ExcavationState
import app.gallery.camera.CameraController.PickListener
import com.studio.game.gallery.gdx.GalleryScreen
import app.gallery.scene.TreasureData
import com.studio.common.event.play
import app.gallery.scene2.SceneObject
import app.gdx.util.isInFrustum
import app.gdx.util.renderModel
import app.side.switchmaps.LockStatus
import app.side.switchmaps.Treasure
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray
import java.util.LinkedList
import world.stone.Stone
import world.stone.StoneCatalog
import world.stone.StoneSection

class TerrainRenderer(owner: GalleryScreen) : SceneObject(owner), PickListener {
    private val instances = LinkedList<TerrainItem>()
    private val selector = TileFocus(owner)
    /**
     * Disposed through the owner's disposables list, not by this class.
     */
    private val overlay = ParticleManager(assets)

    init {
        owner.disposables.add(overlay)
    }

    // Pulses the selected stone's tile while its treasure has not been modified yet.
    private fun refreshTarget() {
        // Each missing link falls back to restartPulse: no matching item, no selected layout, or
        // no section holding that stone. An already modified treasure does the same.
        val targetItem = owner.items.firstOrNull { it.stone == owner.selectedIndex }
        if (targetItem != null) {
            if (targetItem.modifiedAt <= 0L) {
                val stone = owner.selectedLayout

                if (stone == null) {
                    selector.restartPulse()
                } else {
                    // Finds the section whose stone list has a stone with the same id as the
                    // selected layout.
                    val instance = instances.firstOrNull { item -> item.terrain.stones.any { it.id == stone.id } }?.terrain

                    if (instance == null) {
                        selector.restartPulse()
                    } else {
                        selector.pulseTile(stone, instance)
                    }
                }

                return
            }
        }

        selector.restartPulse()
    }

    override fun create() {
        super.create()
        val terrain = assets.get<StoneCatalog>("gallery/terrain")

        for (t in terrain.sections) {
            instances.add(TerrainItem(ModelInstance(t.model), t))
        }

        // Publishes the catalog's stones, keyed by id, to the owner.
        owner.setItemLayouts(terrain.stonesById)
        refreshTarget()
        overlay.prepareTapEffect()
    }

    override fun loadAssets() {
        super.loadAssets()
        assets.load("gallery/terrain", StoneCatalog::class.java)
        cameraController.addPickListener(this)
        overlay.init()
    }

    override fun animate() {
        super.animate()

        for (item in instances) {
            // Only sections whose bounds are in the camera frustum are drawn and can be picked.
            item.isActive = isInFrustum(item.terrain.bounds, camera)
        }

        selector.update()
        overlay.update()
    }

    override fun render(batch: ModelBatch, environment: Environment?) {
        super.render(batch, environment)

        for (item in instances) {
            if (item.isActive) {
                batch.renderModel(item.instance, environment)
            }
        }

        selector.render(batch, environment)
        overlay.render(batch, environment)
    }

    override fun handlePick(ray: Ray): Boolean {
        // Any current focus is cleared before testing, even when nothing is hit.
        selector.unfocus()

        var hit = false
        val intersection = Vector3()

        for (item in instances) {
            if (!item.isActive) {
                continue
            }

            for (t in item.terrain.stones) {
                // intersects fills intersection with the hit point, which later places the
                // particle effect.
                hit = t.intersects(ray, intersection)

                if (hit) {
                    openTreasure(t, item.terrain, intersection)
                    // Stops at the first stone hit, and the outer break then ends the section
                    // loop, so one tap opens at most one treasure.
                    break
                }
            }

            if (hit) {
                break
            }
        }

        // Returns true for any stone hit, even when openTreasure then does nothing because the
        // treasure is missing or cleared.
        return hit
    }

    private fun openTreasure(stone: Stone, section: StoneSection, position: Vector3) {
        // Taps on stones with no treasure, or on cleared treasures, give no vibration or
        // particles.
        val treasure = owner.items.firstOrNull { it.stoneId == stone.id } ?: return

        if (treasure.isCleared) {
            return
        }

        owner.vibration.tap()
        overlay.start(position, treasure.stoneMaterial, stone.isLeft)

        // A filtered treasure gets only the vibration, the particles and the camera-changed event.
        if (owner.isFiltered(treasure)) {
            owner.cameraChangedEvents.play()
            return
        }

        // Locked treasures stay closed unless the owner is unlocked or the treasure is already
        // modified.
        if (treasure.lockStatus == LockStatus.Locked && !owner.isUnlocked && !treasure.isModified) {
            owner.touchEvents.play()
        } else {
            cameraController.setInputMode(1)
            owner.selectedLocation = stone.id

            // Targets the stone's centre Y minus 20, and the returned duration is then used as a
            // delay in milliseconds.
            val duration = cameraController.flingLinear(stone.bounds.centerY - 20f, 300f)

            // The tile is focused once the fling duration has passed. The item event follows
            // focusDuration seconds later, so 0.4 gives 400 ms.
            owner.runDelayed(duration.toLong()) {
                selector.focusTile(stone, section)

                val delay = (selector.focusDuration * 1000L).toLong()
                owner.runDelayed(delay) {
                    owner.itemChangedEvents.post(treasure)
                    cameraController.setInputOverride(1)
                }
            }
        }
    }

    override fun setLayers(layers: List<Treasure>) {
        super.setLayers(layers)
        refreshTarget()
    }

    override fun onEvent(state: ExcavationState?) {
        super.onEvent(state)

        // The flag is true when there is no state, the state is closed, or it is not focused.
        selector.unfocus(state == null || state.isClosed || !state.isFocused)

        if (state != null) {
            // Any non-null state clears the selected location, so MarkRenderer draws that stone's
            // mark again.
            owner.selectedLocation = null
            refreshTarget()

            if (state.isFocused) {
                val treasure = owner.items.firstOrNull { it.id == state.treasureId } ?: return
                cameraController.setInputMode(3)
                // After 900 ms the camera scrolls to the Y of the treasure's gallery position,
                // with 1000 passed as the scroll duration.
                owner.runDelayed(900L) {
                    val newCameraPosition: Vector3 = TreasureData.positions[treasure.galleryPosition]
                    cameraController.scrollTo(newCameraPosition.y, 1000)
                }
            }
        }
    }

    private class TerrainItem(val instance: ModelInstance, val terrain: StoneSection) {
        /**
         * Starts true so sections render before the first animate cull.
         */
        var isActive = true
    }
}
