/*
 * Drives a 3D gallery scene built from an ordered list of scene layers. On creation the layers are
 * built and start loading assets. Until the asset loader reports it is finished, each frame only
 * clears to a flat colour; after that, the layers' create step runs once. From then on, each frame
 * updates the camera and zone tracker, advances particles, renders a shadow depth pass, then a
 * model pass choosing a lit or shadow-free environment per layer, then overlays. Most external
 * setters wrap their work in runOnUpdate, and the order of the layer list fixes the order of every
 * per-layer call.
 */
package com.studio.game.gallery.gdx

import androidx.lifecycle.MutableLiveData
import app.excavation.ExcavationState
import app.scene.lighting.LightingScene
import app.gallery.camera.CameraController
import app.gallery.camera.ZoneTracker
import app.gallery.camera.VerticalZone
import app.gallery.preview.BitmapHolder
import app.gallery.preview.ModelGalleryScreen
import app.gallery.scene2.SceneObject
import app.gallery.scene2.SkyRenderer
import app.gallery.scene2.WaterRenderer
import com.studio.common.event.EventSource
import app.decal.MarkRenderer
import app.scene.clouds.CloudLayer
import app.scene.fireflies.FireflyScene
import app.gallery.TerrainRenderer
import app.gallery.scene.ModelAssetLoader
import app.gallery.scene.TreasureData
import app.screen.BaseScreen
import app.screen.GameContext
import app.shader.ShadowShaderProvider
import app.side.switchmaps.LockStatus
import app.side.switchmaps.Treasure
import app.util.ElapsedTimer
import com.studio.game.util.measure
import app.vibration.VibrationManager
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.particles.ParticleShader
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem
import com.badlogic.gdx.graphics.g3d.particles.batches.BufferedParticleBatch
import com.badlogic.gdx.graphics.g3d.particles.renderers.BillboardControllerRenderData
import com.badlogic.gdx.graphics.g3d.shaders.DepthShader
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.Gdx
import gallery.waterfall.WaterfallBatch
import gallery.waterfall.WaterfallScene
import java.util.LinkedList
import world.stone.Stone

class GalleryScreen(gameContext: GameContext?, filterEnabled: Boolean) : BaseScreen(gameContext) {

    override val scopeName = "gallery scope"

    /**
     * Resolved lazily from the screen's scope on first access, which for this and the controller
     * happens in onCreated.
     */
    val envController: LightingScene by lazy { requireScope.get<LightingScene>() }
    override val inputProcessor: CameraController by lazy { requireScope.get<CameraController>() }

    val assets: ModelAssetLoader by lazy { requireScope.get<ModelAssetLoader>() }
    val vibration: VibrationManager by lazy { requireScope.get<VibrationManager>() }

    /**
     * Changed only through setUnlocked, which also forwards the new value to every layer.
     */
    private var unlocked = false
    var selectedLocation: String? = null

    private val layers = LinkedList<SceneObject>()
    private lateinit var shadowBatch: ModelBatch
    private lateinit var modelBatch: ModelBatch

    var itemLayouts = mapOf<String, Stone>()
        private set
    var items = emptyList<Treasure>()
        private set
    private val performanceLog = ElapsedTimer()

    /**
     * -1 means nothing is selected; setItems sets it to the lowest stone that is neither cleared
     * nor locked.
     */
    var selectedIndex = -1
        private set

    private val zoneTracker = ZoneTracker(this)
    lateinit var particleSystem: ParticleSystem

    var isFilterEnabled = filterEnabled
        private set

    val isUnlocked: Boolean get() = unlocked

    val itemSelectedEvents = EventSource<BitmapHolder>()
    val itemChangedEvents = EventSource<Treasure>()

    /**
     * Maps the index to a name, then the name to a layout. Yields null when the index is -1 or out
     * of range, or when no layout exists for that name.
     */
    val selectedLayout: Stone? get() =
        TreasureData.names.getOrNull(selectedIndex)?.let { itemLayouts[it] }

    override fun onCreated() {
        super.onCreated()
        envController.apply {
            disposables.add(this)
            init()
        }

        inputProcessor.reset()
        inputProcessor.clampY(0f)

        performanceLog.start()

        // Both batches go into disposables, so they are released along with the screen.
        modelBatch = ModelBatch(ShadowShaderProvider()).also(disposables::add)
        shadowBatch = ModelBatch(DepthShaderProvider(DepthShader.Config().apply {
            defaultCullFace = -1
        })).also(disposables::add)


        particleSystem = ParticleSystem()
        val particleBatch: BufferedParticleBatch<BillboardControllerRenderData> =
            WaterfallBatch(ParticleShader.AlignMode.Screen, true, 500, null, null)
        // The particle batch shares the scene camera used by the main model pass.
        particleBatch.setCamera(envController.camera)
        particleSystem.add(particleBatch)

        layers.add(SkyRenderer(this))
        layers.add(TerrainRenderer(this))
        layers.add(WaterRenderer(this))
        layers.add(CloudLayer(this))
        layers.add(ModelGalleryScreen(this))
        layers.add(MarkRenderer(this))
        layers.add(FireflyScene(this))
        layers.add(WaterfallScene(this))
        // A single disposable releases every layer, in list order.
        disposables.add(Disposable { layers.forEach { it.dispose2() } })

        // Only asset loading starts here; each layer's create step waits for onInitialized, after
        // the loader finishes.
        measure("Gallery layers init") {
            layers.forEach { it.loadAssets() }
        }
    }

    override fun show() {
        super.show()
        layers.forEach { it.onShow() }
    }

    override fun pause() {
        super.pause()

        layers.forEach { it.onPause() }

        inputProcessor.setInputOverride(1)
        inputProcessor.setInputOverride(3)
    }

    override fun hide() {
        super.hide()
        layers.forEach { it.onHide() }
    }

    override fun render(delta: Float) {
        super.render(delta)

        // The loader is polled each frame while this flag is set. The first true result clears the
        // flag, so onInitialized runs exactly once.
        if (isVisible && assets.update()) {
            isVisible = false
            onInitialized()
        }

        if (isVisible) {
            // Loading frames stop here, skipping input, particles and all layer work.
            Gdx.gl.glClearColor(0.278f, 0.620f, 0.949f, 1f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            return
        }
        inputProcessor.update()
        zoneTracker.update()

        // Particles are emptied every frame, so any effect to be drawn this frame must be added
        // after this point, such as during animate.
        particleSystem.removeAll()

        layers.forEach { it.animate() }

        particleSystem.update(frameDeltaHolder.getClampedDeltaTime())
        particleSystem.begin()
        particleSystem.draw()
        particleSystem.end()

        Gdx.gl.glViewport(0, 0, width, height)
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)

        // Shadow pass: the light's camera follows the controller target and the view direction,
        // and every layer renders into the depth batch.
        val light = envController.shadowLight
        val cam = envController.camera
        // shadow depth pass
        light.begin(inputProcessor.target, cam.direction)
        shadowBatch.begin(light.camera)

        layers.forEach { it.render(shadowBatch) }

        shadowBatch.end()
        light.end()

        layers.forEach { it.draw() }

        modelBatch.begin(cam)
        //this renders all actual models on screen
        layers.forEach { l ->
            if (l.isEnabled) {
                l.render(modelBatch, envController.environment)
            } else {
                l.render(modelBatch, envController.environmentShadowFree)
            }
        }
        // Particles share the model batch and are drawn after every layer, using the full
        // environment.
        modelBatch.render(particleSystem, envController.environment)


        modelBatch.end()

        // Overlays run after the model batch has ended.
        layers.forEach { it.drawOverlay() }
    }

    /**
     * Example: with selectedIndex 2, stone 3 is filtered and stone 2 is not. With no selection
     * (-1) or the filter off, nothing is filtered.
     */
    fun isFiltered(it: Treasure) = isFilterEnabled && selectedIndex >= 0 && it.stone > selectedIndex

    /**
     * focus camera on the currently selected layout
     */
    fun focusOnSelected() {
        runOnUpdate {
            // The fallback picks the lowest uncleared stone whatever its lock status, unlike
            // setItems, which also requires Free.
            val selected = selectedLayout ?: items.asSequence()
                .filter { !it.isCleared }
                .minByOrNull { it.stone }
                ?.stone
                ?.let { TreasureData.names.getOrNull(it)?.let { id -> itemLayouts[id] } }

            // When no layout is found, the camera scrolls to the same default height that
            // resetCamera uses.
            val newY = selected?.bounds?.max?.y ?: 980f
            inputProcessor.scrollTo(newY, 800)
        }
    }


    /**
     * postValue lets callers on any thread update the zoom; it starts at Middle.
     */
    val zoomLevel = MutableLiveData<VerticalZone>().apply { postValue(VerticalZone.Middle) }
    val cameraChangedEvents = EventSource<Unit>()
    val touchEvents = EventSource<Unit>()


    /**
     * Reset camera to a default position
     */
    fun resetCamera() {
        runOnUpdate {
            val newY = 980f
            inputProcessor.scrollTo(newY, 800)
        }
    }

    fun setFilterEnabled(b: Boolean) {
        runOnUpdate {
            // This guard means layers see setActive only when the value actually changes.
            if (isFilterEnabled == b) return@runOnUpdate
            updateFilterEnabled(b)
            layers.forEach { it.setActive(b) }
        }
    }

    /**
     * Sets the flag alone, without notifying layers.
     */
    fun updateFilterEnabled(filterEnabled: Boolean) {
        isFilterEnabled = filterEnabled
    }

    fun setZoomLevel(level: VerticalZone) {
        zoomLevel.postValue(level)
    }

    private fun onInitialized() {
        measure("Gallery layers doneInitialization") {
            layers.forEach { it.create() }
        }

        performanceLog.logElapsed("Gallery initialization")

        // Runs after every layer's create step.
        inputProcessor.moveCamera(0f)
    }

    fun setUnlocked(b: Boolean) {
        runOnUpdate {
            // Repeating the current value does nothing, so layers are not notified again.
            if (isUnlocked == b) return@runOnUpdate
            unlocked = b

            layers.forEach { it.setUnlocked(b) }
        }
    }

    /**
     * Replaces the map directly, without runOnUpdate or any layer notification; selectedLayout
     * reads the new map immediately.
     */
    fun setItemLayouts(layouts: Map<String, Stone>) {
        itemLayouts = layouts
    }

    fun setItems(treasures: List<Treasure>) {
        runOnUpdate {
            items = treasures
            // Example: stone 0 cleared, stone 1 locked, stone 2 free gives selectedIndex 2. If no
            // treasure qualifies, it gives -1.
            val nextStone = treasures
                .asSequence()
                .filter { !it.isCleared && it.lockStatus == LockStatus.Free }
                .minByOrNull { it.stone }
                ?.stone ?: -1

            selectedIndex = nextStone

            // Each layer receives the full list, including cleared and locked treasures.
            layers.forEach { it.setLayers(treasures) }
        }
    }


    fun dispatchInput(event: ExcavationState?) {
        runOnUpdate {
            // Every layer receives the event, including a null one.
            layers.forEach {
                it.onEvent(event)
            }
        }
    }
}
