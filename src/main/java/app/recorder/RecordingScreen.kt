/*
 * Loads a voxel treasure model, animates it with shadows and particle effects over a biome
 * background, and can render it into a square offscreen buffer for recording. setItems, setState
 * and setViewBounds queue their work through runOnUpdate. Each render call checks whether the
 * loader has finished, stores the model in gameData, and applies any state change that arrived
 * before the model existed. applyState moves between Initial, Idle, Playback and Recording by
 * resetting the model pose, starting the rotation animation or preparing the recorder. After the
 * rotation callback fires, Recording subscribes to frames and Playback emits a stop event.
 */
package app.recorder

import android.graphics.RectF
import app.layout.VoxelModelLoader
import app.side.view.switchmaps.VoxelModel
import app.particle.effects.DustEffect
import app.particle.effects.VoxelEffects
import app.gdx.util.firstNode
import app.gdx.util.getTexture
import app.gdx.util.loadTexture
import app.screen.BaseScreen
import app.sharing.ui.RecordingState
import app.sharing.ui.RecordingState.Idle
import app.sharing.ui.RecordingState.Initial
import app.sharing.ui.RecordingState.Playback
import app.sharing.ui.RecordingState.Recording
import app.sharing.ui.StateChange
import app.sharing.ui.TreasureArgs
import app.texture.frame.FrameRenderer
import app.side.switchmaps.Treasure
import app.terrain.Biome
import app.util.CachePaths
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.studio.common.event.EventSource
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputAdapter
import timber.log.Timber
import kotlin.math.min

/**
 * Renders the treasure model over a background.
 *
 * While recording, the model is drawn into a square FrameBuffer whose frames are passed to the
 * video recorder, and the buffer is then drawn centered on the screen.
 **/
@Suppress("MemberVisibilityCanBePrivate")
class RecordingScreen(args: TreasureArgs) : BaseScreen(args) {

    override val scopeName: String = "sharing scope"
    override val inputProcessor: InputAdapter = InputAdapter()

    private val assets: RecordingAssets by lazyScoped()
    private val gameDataLoader: VoxelModelLoader by lazyScoped()
    private val envController: ViewCamera by lazyScoped()
    private val dustController: DustEffect by lazyScoped()
    private val animator: TreasureAnimator by lazyScoped()
    private val crushController: TreasureSpawner by lazyScoped()
    private val voxelParticleManager: VoxelEffects by lazyScoped()
    private val videoRecorder: FrameRenderer by lazyScoped()

    /**
     * Reports hidden only when the base screen is hidden and the model has already been loaded.
     */
    override val isHidden get() = super.isHidden && gameData != null

    /**
     * The stone material's ordinal indexes Biome.values(), and an out-of-range ordinal throws.
     */
    private val biome = Biome.values()[args.stoneMaterialOrdinal]
    private lateinit var modelBatch: ModelBatch

    /** Renders shadows into a depth buffer. */
    private lateinit var shadowBatch: ModelBatch
    private lateinit var spriteBatch: SpriteBatch
    private lateinit var bgTexture: Texture
    private lateinit var fbo: FrameBuffer
    /**
     * Stays null until the loader's result is taken, and every model-drawing step in render is
     * skipped while it is null.
     */
    private var gameData: VoxelModel? = null
    /**
     * Holds only the latest state change set before the model loaded, so an earlier one is
     * overwritten.
     */
    private var pendingState: StateChange? = null

    val frameEvents = EventSource<CachePaths>()
    val stopEvents = EventSource<Unit>()
    /**
     * Read by render to choose the camera and whether to draw into the buffer, and read by
     * callbacks when they run.
     */
    private var state = RecordingState.Initial

    var viewBounds = RectF()
        private set

    override fun dispose() {
        super.dispose()
        gameData?.run { model?.dispose() }
    }

    override fun onCreated() {
        super.onCreated()
        // The buffer side is the smaller screen dimension, capped at 1024. For example, a
        // 1080x2400 screen gives 1024 and a 720x1280 screen gives 720.
        val frameBufferSize = min(1024, min(envController.screenWidth, envController.screenHeight))
        // The depth attachment is requested so the model is depth-tested when drawn into the
        // buffer.
        fbo = FrameBuffer(Pixmap.Format.RGBA8888, frameBufferSize, frameBufferSize, true).autoDispose()
        envController.autoDispose().setup(frameBufferSize)
        assets.autoDispose()
        gameDataLoader.autoDispose()
        dustController.autoDispose().init(assets, envController)
        voxelParticleManager.autoDispose().load(assets)
        animator.setScreen(this)
        modelBatch = ModelBatch().autoDispose()
        shadowBatch = ModelBatch(DepthShaderProvider()).autoDispose()
        spriteBatch = SpriteBatch().autoDispose()
        // The texture is only queued here, and bgTexture is assigned later in initResources once
        // assets.update reports completion.
        assets.loadTexture(biome.texturePath)
    }

    private fun releaseGameData() = gameData?.run {
        // The mesh is rebuilt only when aliveCells differs from cellCount.
        if (aliveCells != cellCount) gameDataLoader.updateMesh(this)
    }

    /**
     * Prepares the model animation before the start of recording/playback.
     */
    private fun setupPlayback() {
        releaseGameData()
        // The non-null assertions rely on applyState being reached only after gameData is set,
        // through setState or loadGameData.
        crushController.reset(2.4f, gameData!!)
        // The callback reads state at the moment it runs, so a state change during the rotation
        // decides whether frames are subscribed, a stop event is fired, or nothing happens.
        animator.playRotation(gameData!!.instance) {
            when (state) {
                RecordingState.Recording -> subscribeFrames()
                RecordingState.Playback -> fireStopEvents()
                else -> {}
            }
        }
    }


    private fun loadGameData() {
        if (gameData != null) return
        if (gameDataLoader.isFinished()) {
            val data = gameDataLoader.takeResult()
            // The scale is computed from the camera controller before the first draw, and
            // calculateTransforms makes the change take effect.
            data.instance.firstNode.scale.set(data.computeScale(envController))
            data.instance.calculateTransforms()
            gameData = data
            // The pending state is applied only after gameData is assigned, because applyState
            // uses gameData!!.
            pendingState.run {
                if (this != null) {
                    applyState(this)
                    pendingState = null
                }
            }
        }
    }

    private fun applyState(it: StateChange) {
        state = it.state
        Timber.d("apply state: $state")
        /** Stops the video recorder whenever the new state is not recording. */
        if (state != Recording) {
            videoRecorder.stop()
        }
        when (state) {
            Initial -> {
                animator.stop()
                crushController.stop()
                releaseGameData()
                // Returning to Initial puts the model back at the origin with identity rotation
                // and a freshly computed scale.
                gameData?.run {
                    instance.firstNode.scale.set(computeScale(envController))
                    instance.firstNode.translation.set(0f, 0f, 0f)
                    instance.firstNode.rotation.set(Quaternion())
                    instance.calculateTransforms()
                }
            }
            // Idle starts the slide only when coming from Recording, and other transitions into
            // Idle leave the animator untouched.
            Idle -> if (it.previousState == Recording) animator.playSlide(gameData!!)
            Playback, Recording -> {
                if (state == Recording) videoRecorder.prepareFrames(fbo.width) else releaseGameData()
                setupPlayback()
            }
        }
    }

    override fun render(deltaTime: Float) {
        super.render(deltaTime)
        loadGameData()
        // While isVisible is true, nothing is drawn. The first frame in which assets.update
        // returns true clears the flag and initializes resources exactly once.
        if (isVisible && assets.update()) {
            isVisible = false
            initResources()
        }
        if (isVisible) return
        Gdx.gl.glViewport(0, 0, width, height)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
        renderBackground()
        gameData?.run {
            animator.update()
            crushController.spawn(this)?.run {
                voxelParticleManager.emit(this, instance.firstNode.localTransform)
            }
            voxelParticleManager.begin()
            // Recording uses the buffer's camera, so the square buffer gets its own projection
            // rather than the screen's.
            val environment = if (state == Recording) envController.cameraFbo else envController.camera
            val light = envController.shadowLight
            // The shadow pass runs before the main pass so the depth map is ready when the model
            // is drawn.
            light.begin(Vector3.Zero, environment.direction)
            shadowBatch.begin(light.camera)
            shadowBatch.render(instance)
            shadowBatch.end()
            light.end()
            if (state == Recording) {
                fbo.begin()
                Gdx.gl.glViewport(0, 0, fbo.width, fbo.height)
                // Clearing to transparent black leaves only the model and particles in the
                // recorded frame.
                Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            }
            modelBatch.begin(environment)
            modelBatch.render(instance, envController.environment)
            voxelParticleManager.render(modelBatch, envController.environment)
            modelBatch.end()
            voxelParticleManager.end()
            if (state == Recording) {
                // The frame is advanced while the buffer is still bound, and the buffer is then
                // drawn to the screen. Dust is rendered after the buffer is unbound.
                videoRecorder.advanceFrame(deltaTime)
                fbo.end()
                renderRecording()
            }
            dustController.render()
        }
    }

    private fun renderBackground() {
        spriteBatch.begin()
        // The background is stretched over the full screen without preserving its aspect ratio.
        spriteBatch.draw(bgTexture, 0f, 0f, Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())
        spriteBatch.end()
    }

    private fun renderRecording() {
        Gdx.gl.glViewport(0, 0, width, height)
        spriteBatch.begin()
        fbo.colorBufferTexture.let { texture ->
            val left = if (width > height) ((width - height) / 2f) else 0f
            val top = if (height > width) ((height - width) / 2f) else 0f
            spriteBatch.draw(texture, left, top, width.toFloat().coerceAtMost(height.toFloat()), width.toFloat().coerceAtMost(height.toFloat()),
                    0, 0, texture.width, texture.height, false, true)
        }
        spriteBatch.end()
    }

    private fun initResources() {
        dustController.configureEffect()
        voxelParticleManager.addTemplate()
        // The background texture becomes available here, and renderBackground runs only after this
        // because render returns early until then.
        bgTexture = assets.getTexture(biome.texturePath)
    }

    private fun fireStopEvents() {
        stopEvents.emit(Unit)
    }

    private fun subscribeFrames() {
        videoRecorder.showPackshot {
            // Emission is deferred to the update loop and dropped if the state has left Recording
            // in the meantime.
            runOnUpdate {
                if (state == Recording)
                    frameEvents.emit(it)
            }
        }
    }

    fun setItems(items: List<Treasure>) {
        runOnUpdate {
            // Each treasure contributes its asset path, and loading starts from the update loop.
            val paths = items.map { it.asset }
            gameDataLoader.execute(VoxelModelLoader.LoadParams(paths, biome, null))
        }
    }

    fun setState(value: StateChange) {
        runOnUpdate {
            // Once the model exists, the change applies immediately. Otherwise it waits in
            // pendingState for loadGameData.
            if (gameData != null) applyState(value)
            else pendingState = value
        }
    }

    /**
     * The bounds are replaced on the update loop rather than at the time of the call.
     */
    fun setViewBounds(value: RectF) = runOnUpdate { viewBounds = value }
}
