/*
 * Shows a 3D model for each group of cleared treasures in the gallery scene, animates and draws
 * it, and turns a tap on a model into a thumbnail event. Items arrive through setLayers, are
 * grouped by groupId, and each group gets a Holder whose VoxelModelBuilder starts working at once.
 * animate polls the builders each frame. Once a build has finished, setupHolder places the
 * instance at its gallery position and starts its animations. From then on, frustum culling
 * decides which holders animate, render and can be picked. When an excavation completes, the
 * group's holder is dropped and rebuilt after a delay, flagged as won.
 */
package app.gallery.preview

import app.excavation.ExcavationState
import app.gallery.camera.CameraController
import com.studio.game.gallery.gdx.GalleryScreen
import app.gallery.scene.TreasureData
import app.gallery.scene2.SceneObject
import app.gdx.util.firstNode
import app.gdx.util.isInFrustum
import app.gdx.util.renderModel
import app.side.switchmaps.Treasure
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.utils.AnimationController
import com.badlogic.gdx.math.Intersector
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.math.collision.Ray
import com.badlogic.gdx.utils.Disposable
import world.stone.StoneModel
import java.util.LinkedList

class ModelGalleryScreen(
    gScreen: GalleryScreen
) : SceneObject(gScreen), CameraController.PickListener {

    /**
     * Keyed by group id. createHolder overwrites any existing entry for the same group.
     */
    private val holders = HashMap<String, Holder>(40)

    /**
     * The latest list from setLayers. The delayed rebuild in onEvent reads it when it runs, not
     * when it is scheduled.
     */
    private var items: List<Treasure> = emptyList()
    private val animationFactory = AnimationFactory()
    private val thumbnailRenderer = ThumbnailRenderer()
    /**
     * Scratch objects reused by every handlePick test, so picking creates no new box or matrix.
     */
    private val tempBounds = BoundingBox()
    private val tempMatrix = Matrix4()


    override fun loadAssets() {
        super.loadAssets()
        // Without this registration, handlePick is never called.
        cameraController.addPickListener(this)
        owner.disposables.add(thumbnailRenderer)
    }


    override fun animate() {
        super.animate()
        val dt = owner.frameDeltaHolder.getClampedDeltaTime()

        holders.values.forEach { holder ->
            if (!holder.isLoaded && holder.state.isFinished()) {
                setupHolder(holder)
            }
            if (holder.isLoaded) {
                // An inactive holder is skipped by the animation update, by render and by
                // handlePick.
                holder.active = isInFrustum(holder.bounds, camera)
                if (holder.active) {
                    holder.animationController.update(dt)
                }
                if (holder.alphaAnimator.isRunning()) {
                    holder.alphaAnimator.update(dt)
                }
            }
        }
    }

    override fun setLayers(items: List<Treasure>) {
        super.setLayers(items)
        applyItems(items)
    }


    override fun render(batch: ModelBatch, environment: Environment?) {
        super.render(batch, environment)
        holders.values.forEach {
            // An unloaded holder still has its lateinit instance unset, so it must be skipped
            // before anything touches instance.
            if (!it.isLoaded || !it.active) return@forEach
            it.alphaAnimator.apply(environment == null)
            batch.renderModel(it.instance, environment)
        }
    }
    override fun handlePick(ray: Ray): Boolean {
        var picked = false
        for (holder in holders.values) {
            if (!holder.active || !holder.isLoaded) continue
            // The model-space box is moved by the instance transform times the first node's global
            // transform. The test therefore follows the node's current pose, not the fixed world
            // box in bounds.
            tempMatrix.set(holder.instance.transform)
            tempMatrix.mul(holder.instance.firstNode.globalTransform)
            tempBounds.set(holder.originalBounds)
            tempBounds.mul(tempMatrix)
            // The first hit ends the search. With overlapping boxes, the holder chosen depends on
            // HashMap order, not on distance along the ray.
            picked = Intersector.intersectRayBounds(ray, tempBounds, null)
            if (picked) {
                requestThumbnail(holder)
                break
            }
        }
        return picked
    }

    override fun onEvent(state: ExcavationState?) {
        super.onEvent(state)
        if (state == null) return
        if (state.isCompleted) {
            // A treasureId that is not in items leaves everything unchanged.
            val item = items.firstOrNull { it.id == state.treasureId } ?: return
            holders.remove(item.groupId)?.dispose()
            owner.runDelayed(2400L){
                // The rebuild takes the group's cleared members plus the completed item itself,
                // even if its isCleared flag is still false. The list is therefore never empty.
                items.filter { it.groupId == item.groupId && (it.isCleared || it.id == item.id) }
                    .let { createHolder(it) }
                    .also { it.won = true }
            }
        }
    }

    private fun requestThumbnail(holder: Holder){
        renderThumbnail(holder)
    }

    private fun renderThumbnail(holder: Holder){
        // cleared is true when groupSize is 0 or less, or when the holder holds every member. For
        // example, groupSize 3 with 3 items gives true, and with 2 items gives false.
        val size = holder.items.first().groupSize
        val cleared = size <= 0 || holder.items.size == size
        holder.items.first().let { item ->
            val thumbnail = thumbnailRenderer.renderThumbnail(holder.model!!, holder.originalBounds, screen)
            owner.itemSelectedEvents.emit(BitmapHolder(item, cleared, thumbnail))
        }
    }


    private fun applyItems(items: List<Treasure>){
        // Only the first call that finds items empty builds holders. Later calls just replace the
        // list.
        if (this.items.isNotEmpty()) {
            this.items = items
            return
        }

        this.items = items
        val map = HashMap<String, LinkedList<Treasure>>()

        // Collect by group id
        for (item in items) {
            // Uncleared treasures are dropped, so a group with no cleared member gets no holder.
            if (!item.isCleared) continue
            map.getOrPut(item.groupId) { LinkedList() }.add(item)
        }
        // Create a holder for each group
        for (entry in map.entries) {
            createHolder(entry.value)
        }
    }


    /**
     * treasures must be non-empty, because first() supplies the map key.
     */
    private fun createHolder(treasures: List<Treasure>): Holder{
        val holder = Holder(treasures)
        holder.state.execute(treasures)
        // Registered with the owner as well, so the holder is disposed at teardown even if it is
        // never removed.
        owner.disposables.add(holder)
        holders[treasures.first().groupId] = holder

        return holder
    }

    private fun setupHolder(holder: Holder){
        holder.state.takeResult().let {
            holder.model = it.model
            val pos: Vector3 = TreasureData.positions[holder.items.first().galleryPosition]
            holder.instance = ModelInstance(it.model).apply {
                transform.setToTranslation(pos)
            }
            holder.originalBounds = it.bounds.first()
            // min and max of the copy are shifted in place, then set rebuilds the box. For
            // example, min (-1,0,-1) plus pos (10,0,5) gives (9,0,4).
            holder.bounds = BoundingBox(holder.originalBounds).run {
                set(min.add(pos), max.add(pos))
            }
        }
        startAnimations(holder)

        // For a newly won group, show its thumbnail after a delay, unless the holder was disposed
        // meanwhile
        if (holder.won){
            owner.runDelayed(1300L){
                // dispose sets model to null, so a holder removed during the delay shows no
                // thumbnail. The input override is still applied.
                if (holder.isLoaded) renderThumbnail(holder)
                cameraController.setInputOverride(3)
            }
        }
    }

    private fun startAnimations(holder: Holder){
        // Both animations are added to every instance, and the controller below chooses which one
        // plays.
        holder.instance.animations?.add(animationFactory.createElevation(holder.instance))
        holder.instance.animations?.add(animationFactory.createWin(holder.instance))

        holder.alphaAnimator = animationFactory.createFade(holder.instance)
        holder.alphaAnimator.start()

        holder.animationController = AnimationController(holder.instance).apply {
            if (holder.won){
                // A won holder starts with "win" and queues "elevation". Any other holder runs
                // "elevation" alone.
                setAnimation("win", -1)
                queue("elevation", -1, 1f, null, 0f)
            } else{
                setAnimation("elevation", -1)
            }
        }
    }


    /**
     * A treasure group's model build, its instance and world box, its animations and its
     * visibility flag.
     */
    private class Holder(val items: List<Treasure>) : Disposable{

        val state = VoxelModelBuilder()
        var won = false

        var model: Model? = null
        lateinit var instance: ModelInstance
        lateinit var bounds: BoundingBox
        lateinit var originalBounds: BoundingBox
        lateinit var animationController: AnimationController
        lateinit var alphaAnimator: FadeEffect
        var active = true


        /**
         * Derived from model alone, so dispose turns it back to false.
         */
        val isLoaded: Boolean get() = model != null
        override fun dispose() {
            model?.dispose()
            model = null
            state.dispose()
        }
    }

}
