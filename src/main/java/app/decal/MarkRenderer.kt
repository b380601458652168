/*
 * Draws small billboard marks in front of gallery stones whose treasures are either held back by
 * the owner's filter or already modified. setLayers and setActive raise a dirty flag, animate then
 * rebuilds the per-treasure decal map, and drawOverlay batches the visible marks and flushes them
 * once. loadAssets must run before create, because create fetches the atlas that loadAssets
 * queues, and the lazy regions read that atlas on first use.
 */
package app.decal

import com.studio.game.gallery.gdx.GalleryScreen
import app.gallery.scene2.SceneObject
import app.gdx.util.loadTextureAtlas
import app.side.switchmaps.Treasure
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy
import com.badlogic.gdx.graphics.g3d.decals.Decal
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch
import com.badlogic.gdx.math.Vector3
import java.util.HashMap
import world.stone.Stone

class MarkRenderer(owner: GalleryScreen) : SceneObject(owner) {
    private lateinit var decalBatch: DecalBatch
    private lateinit var atlas: TextureAtlas

    /**
     * Starts true so the first animate builds the map, and stays true while items or layouts are
     * still empty, so the rebuild is retried every frame until both exist.
     */
    private var dirty = true
    /**
     * Keyed by treasure id, so each treasure has at most one mark.
     */
    private val decals = HashMap<String, MarkDecal>()

    private val leftModifiedTexture by lazy {
        atlas.findRegion("started_art")
    }

    /**
     * Flips a copy of the same region horizontally, so the shared left region itself stays
     * unflipped.
     */
    private val rightModifiedTexture by lazy {
        TextureAtlas.AtlasRegion(atlas.findRegion("started_art")).apply {
            flip(true, false)
        }
    }

    private val leftLockTexture by lazy {
        atlas.findRegion("lock_left")
    }

    private val rightLockTexture by lazy {
        atlas.findRegion("lock_right")
    }

    private fun createModifiedDecal(stone: Stone): MarkDecal {
        val textureRegion = (if (stone.isLeft) leftModifiedTexture else rightModifiedTexture)

        val decal = Decal.newDecal(textureRegion, true).apply {
            // Width is fixed at 11 units and height keeps the region's aspect ratio: a 64x32
            // region gives 11 by 5.5.
            setDimensions(11f, textureRegion.originalHeight / textureRegion.originalWidth.toFloat() * 11f)
        }

        // Starts at the stone's face centre and steps 5 units back against the camera's view
        // direction, so the mark sits in front of the face.
        val position = Vector3(stone.faceCenter).add(Vector3(camera.direction).scl(-5f))
        position.add(0f, -4f, 0f)
        decal.setPosition(position)
        decal.rotateY(45f)

        return MarkDecal(MarkState.Modified, decal, stone)
    }

    private fun createLockDecal(stone: Stone): MarkDecal {
        val region = (if (stone.isLeft) leftLockTexture else rightLockTexture)

        val decal = Decal.newDecal(region, true).apply {
            setDimensions(13f, region.originalHeight / region.originalWidth.toFloat() * 13f)
        }

        val position = Vector3(stone.faceCenter).add(Vector3(camera.direction).scl(-5f))
        // Lock marks sit 2 units down instead of 4 and are 13 units wide instead of 11.
        position.add(0f, -2f, 0f)
        decal.setPosition(position)
        decal.rotateY(45f)

        return MarkDecal(MarkState.Lock, decal, stone)
    }

    private fun refreshDecals() {
        if (owner.itemLayouts.isEmpty() || owner.items.isEmpty()) {
            return
        }

        dirty = false

        for (treasure in owner.items) {
            var markState: MarkState? = null

            // Cleared treasures get no mark. A filtered treasure is locked even if it was
            // modified. Otherwise it shows Modified only when modifiedAt is positive.
            if (!treasure.isCleared) {
                if (owner.isFiltered(treasure)) {
                    markState = MarkState.Lock
                } else {
                    if (treasure.modifiedAt > 0L) {
                        markState = MarkState.Modified
                    }
                }
            }

            val existing = decals[treasure.id]

            // No mark is wanted, so any old decal for this treasure is dropped.
            if (markState == null) {
                if (existing != null) {
                    decals.remove(treasure.id)
                }
                continue
            }

            // A decal already in the wanted state is kept, so unchanged treasures are not rebuilt
            // on each refresh.
            if (existing != null && existing.state == markState) {
                continue
            }

            val stone = owner.itemLayouts[treasure.stoneId]

            // If the stone has no layout, no new decal is made.
            if (stone != null) {
                decals[treasure.id] = if (markState == MarkState.Modified) {
                    createModifiedDecal(stone)
                } else {
                    createLockDecal(stone)
                }
            }
        }
    }

    override fun dispose2() {
        super.dispose2()
        decalBatch.dispose()
    }

    override fun create() {
        super.create()
        atlas = assets.get<TextureAtlas>("gdx_textures/marks.atlas")
    }

    override fun loadAssets() {
        super.loadAssets()
        // It draws with the screen camera, and 100 is the batch's initial size.
        decalBatch = DecalBatch(100, CameraGroupStrategy(screen.camera))
        assets.loadTextureAtlas("gdx_textures/marks.atlas")
    }

    override fun drawOverlay() {
        super.drawOverlay()
        var flushed = false

        for (entry in decals.values) {
            // The stone at owner.selectedLocation shows no mark, and stones whose bounds lie
            // outside the camera frustum are skipped.
            if (entry.entry.id != owner.selectedLocation) {
                if (camera.frustum.boundsInFrustum(entry.entry.bounds)) {
                    decalBatch.add(entry.decal)
                    flushed = true
                }
            }
        }

        // Flushes only when at least one decal was added this frame.
        if (flushed) {
            decalBatch.flush()
        }
    }

    override fun animate() {
        super.animate()

        if (dirty) {
            refreshDecals()
        }
    }

    override fun setLayers(layers: List<Treasure>) {
        super.setLayers(layers)
        dirty = true
    }

    override fun setActive(active: Boolean) {
        super.setActive(active)
        dirty = true
    }

    private class MarkDecal(val state: MarkState, val decal: Decal, val entry: Stone)
    private enum class MarkState { Modified, Lock }
}
