/*
 * Runs a dig scene that loads a voxel model for a treasure site, draws it with a shadow pass and
 * effects, and turns touch rays into digs. setSite, setTool and setTools are deferred through
 * runOnUpdate. Each render, replaceModel swaps in a finished load under the lock before anything
 * is drawn. Drags (for tools other than the jackhammer) and ray callbacks from the jackhammer
 * picker both end in tryDig. tryDig picks and damages voxels, reports tool use or failure, and
 * starts the win sequence once no alive cells remain. excavationFor snapshots the surviving voxels
 * of the current model.
 */
package app.excavation.scene

import app.audio.SoundEffects
import app.excavation.ExcavationArgs
import app.excavation.render.ModelInstanceManager
import app.excavation.render.WinAnimation
import app.gdx.util.firstNode
import app.layout.VoxelModelLoader
import com.studio.common.event.EventSource
import app.particle.effects.DustEffect
import app.particle.effects.VoxelEffects
import app.screen.BaseScreen
import app.side.switchmaps.Excavation
import app.side.switchmaps.Treasure
import app.side.view.switchmaps.ExpiringVoxel
import app.side.view.switchmaps.VoxelModel
import app.side.view.switchmaps.VoxelType
import app.terrain.Biome
import app.tools.ToolSnapshot
import app.tools.ToolType
import app.vibration.VibrationManager
import voxel.pick.TouchPicker
import voxel.pick.VoxelSelector
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray
import com.badlogic.gdx.Gdx
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.inject
import java.util.EnumMap
import java.util.LinkedList

class ExcavationScreen : BaseScreen, ModelGestureController.DragListener, TouchPicker.RayListener {
    override val scopeName = "excavation scope"
    /**
     * Reports hidden only when the base screen says so and a model has already been loaded.
     */
    override val isHidden get() = super.isHidden && currentInstance != null

    private companion object {
        const val DEFAULT_SCALE = 1f
    }

    private val vibration by inject<VibrationManager>()

    private val voxelAnimator by inject<ModelInstanceManager>()

    private val envController by lazyScoped<LitScene>()

    private val assets by lazyScoped<ModelAssetManager>()

    override val inputProcessor by lazyScoped<ModelGestureController>()

    private val jackhammerController by lazyScoped<TouchPicker>()

    private val voxelParticleManager by lazyScoped<VoxelEffects>()

    private val background by inject<BackgroundRenderer>()

    private val dustController by inject<DustEffect>()

    private val voxelCrusher by inject<VoxelSelector>()

    private val gameDataLoader by inject<VoxelModelLoader>()

    private val winAnimator by lazyScoped<WinAnimation>()

    private val soundPlayer by inject<SoundEffects>()

    /**
     * Guards currentInstance, which replaceModel swaps during render while tryDig, excavationFor
     * and dispose read it, so a model is never disposed while a dig is still using it.
     */
    private val lock = Any()

    private var currentTool = ToolType.Pickaxe
    private var tools = EnumMap<ToolType, ToolSnapshot>(ToolType::class.java)
    /**
     * Starts locked, so no dig happens until setTools delivers the tool snapshots, and a wearable
     * tool locks it again after each use.
     */
    private var inputLocked = true

    private var currentInstance: VoxelModel? = null

    private val biome : Biome
    private var site: Treasure? = null

    private val toolUsedRelay = EventSource<ToolType>()
    private val toolFailedRelay = EventSource<ToolType>()
    private val completedRelay  = EventSource<Unit>()

    val toolFailed : EventSource<ToolType> get() = toolFailedRelay
    val toolUsed : EventSource<ToolType> get() = toolUsedRelay
    val completed : EventSource<Unit> get() = completedRelay

    private lateinit var modelBatch: ModelBatch
    private lateinit var shadowBatch: ModelBatch
    /**
     * Starts at 1 and then carries the fitted scale of each loaded model; onCreated hands it to
     * the gesture controller.
     */
    val scaleSubject = BehaviorSubject.createDefault(DEFAULT_SCALE)

    /**
     * The cast throws if the base class holds params of another type, and stoneMaterial must be a
     * valid Biome ordinal or the array lookup throws.
     */
    constructor(params: ExcavationArgs) : super(
        params
    ) {
        // the screen must have been given excavation parameters
        super.params as ExcavationArgs
        biome = Biome.values()[params.stoneMaterial]
    }

    /**
     * Runs every frame but only acts once the loader reports a finished result, disposing the
     * previous model's data before the new one replaces it.
     */
    private fun replaceModel(){
        if(gameDataLoader.isFinished()){
            synchronized(lock){
                currentInstance?.model?.dispose()
                currentInstance = gameDataLoader.takeResult().also { source->
                    source.instance.firstNode.scale.set(source.computeScale(envController))
                    source.instance.calculateTransforms()
                }

                scaleSubject.onNext(currentInstance!!.instance.firstNode.scale.x)
            }
        }
    }

    fun setTool(tool: ToolType) {
        runOnUpdate {
            switchTool(tool)
        }
    }

    /**
     * Replaces the whole map, which must contain an entry for every tool that can become current,
     * because tryDig looks it up with a non-null assertion.
     */
    fun setTools(values: EnumMap<ToolType,ToolSnapshot>) {
        runOnUpdate {
            tools = values
            inputLocked = false
        }
    }

    /**
     * Only starts the load; the model appears on a later frame through replaceModel, and a null
     * saved excavation is passed through as-is.
     */
    fun setSite(data: Pair<Treasure, Excavation?>) {
         runOnUpdate {
             site = data.first
             gameDataLoader.execute(
                 VoxelModelLoader.LoadParams(
                     paths = listOf(
                         site!!.asset
                     ),
                     biome = biome,
                     excavation = data.second
                 )
             )
         }
    }

    override fun onCreated() {
        super.onCreated()

        // The asset manager and environment are set up before the effects that load from them, and
        // the batches are created last; all of them are added to disposables.
        envController.addTo(disposables)
        .init()

        gameDataLoader.addTo(disposables)

        assets.addTo(disposables)

        inputProcessor.listener = this
        inputProcessor.subject = scaleSubject

        jackhammerController.setListener(this)

        voxelParticleManager.addTo(disposables)
            .load(assets)

        voxelAnimator.addTo(disposables).init()

        background.addTo(disposables)
            .load(assets, biome)

        dustController.addTo(disposables)
            .init( assets , envController )

        // Applies the default Pickaxe, so the jackhammer picker is only enabled if a tool change
        // has already set Jackhammer as current.
        switchTool(currentTool)

        modelBatch = ModelBatch().addTo(disposables)
        shadowBatch = ModelBatch( DepthShaderProvider() ).addTo(disposables)
    }

    /**
     * Leaving the jackhammer resets its picker before the new tool is stored; choosing the
     * jackhammer again resets it and then re-enables it.
     */
    private fun switchTool(tool: ToolType){
        if (currentTool == ToolType.Jackhammer){
            jackhammerController.reset()
        }

        currentTool = tool

        if (currentTool == ToolType.Jackhammer){
            jackhammerController.enable()
        }
    }

    private fun resetEffects() {
        background.loadTexture()
        voxelParticleManager.addTemplate()
        dustController.configureEffect()
    }

    /**
     * Switches the gesture controller to another input mode, plays the success sound after 500 ms,
     * and emits completed only when the win animation calls back.
     */
    private fun finishDigSequence(){
        inputProcessor.setInputMode(2)
        runDelayed(500L) {
            soundPlayer.playExcavationSuccess()
        }
        winAnimator.start(currentInstance!!){
            completed.emit(Unit)
        }
    }

    override fun render(delta: Float) {
        super.render(delta)

        jackhammerController.update()

        replaceModel()

        // Drawing is skipped while isVisible is true; it becomes false on the first frame where
        // assets.update() returns true, and that frame also reloads the background texture and
        // effect templates.
        if (isVisible && assets.update()){
            isVisible = false
            resetEffects()
        }

        if( isVisible) return

        Gdx.gl.glViewport(0, 0, width, height)
        // color and depth buffer bits
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)

        background.draw()

        currentInstance?.also { digModel ->

            inputProcessor.modelInstance = digModel.instance

            val directionalLight = envController.shadowLight
            val camera = envController.camera

            winAnimator.update()

            voxelAnimator.updateInstances()

            voxelParticleManager.begin()

            // Shadow pass: the same model, particles and animated voxels are drawn with the depth
            // batch from the light's camera before the lit pass draws them again with the
            // environment.
            directionalLight.begin(Vector3.Zero,camera.direction)
            shadowBatch.begin(directionalLight.camera)
            shadowBatch.render(digModel.instance)
            voxelParticleManager.render(shadowBatch)
            voxelAnimator.renderInstances(shadowBatch)
            shadowBatch.end()
            directionalLight.end()

            modelBatch.begin(camera)
            modelBatch.render(digModel.instance,envController.environment)
            voxelParticleManager.render(modelBatch, envController.environment)
            voxelAnimator.renderInstances(modelBatch, envController.environment)
            modelBatch.end()

            voxelParticleManager.end()
        }

        dustController.render()
    }

    /**
     * Returns true whenever a voxel is picked and the tool still has hits, even if the selection
     * turns out empty. It returns false if drawing is still skipped, input is locked, no model is
     * loaded, every cell is dead, nothing is picked or the tool has no hits left.
     */
    private fun tryDig(ray: Ray): Boolean {
        if (isVisible) return false
        if (inputLocked) return false
        synchronized(lock) {
            val digSite = currentInstance ?: return false
            if (digSite.aliveCells <= 0) return false

            val tool = tools[currentTool]!!

            voxelCrusher.pickVoxel(ray, digSite, tool)?.also { selectionContext ->
                if (!tool.hasHitsLeft()) {
                    toolFailedRelay.emit(currentTool)
                    return false
                }
                toolUsedRelay.emit(currentTool)
                if (tool.config.isWearable) {
                    inputLocked = true
                }

                digSite.spacePool.hasRoom(5)
                voxelCrusher.selectVoxels(
                    selectionContext, digSite, tool
                ).also { criteria ->
                    if (criteria.isNotEmpty()) {
                        // Feedback follows the first selected voxel only. For example, with one
                        // dead voxel first and two damaged ones after it, this gives a hard hit
                        // and a break sound.
                        if (criteria.voxels.first().isDead) {
                            vibration.hardHit()
                            soundPlayer.playTileBreak()
                        } else {
                            vibration.liteHit()
                            soundPlayer.playTileImpact()
                        }

                        voxelParticleManager.emit(criteria.voxels, digSite.instance.firstNode.localTransform)

                        // Damaged voxels get an animated instance placed at the model's transform.
                        // Destroyed voxels have their instance removed only when the Pickaxe is in
                        // use.
                        criteria.voxels.forEach {
                            if (!it.isDead) {
                                voxelAnimator.placeInstance(it, digSite.instance.firstNode.localTransform)
                            } else if (currentTool == ToolType.Pickaxe) {
                                voxelAnimator.removeInstance(it)
                            }
                        }

                        // Checked after the hit, so the dig that kills the last alive cell starts
                        // the win sequence.
                        if (digSite.aliveCells <= 0){
                            finishDigSequence()
                        }
                    }
                }

                return true
            }

            return false
        }
    }

    /**
     * Drags are ignored for the jackhammer, whose rays reach tryDig through hits instead.
     */
    override fun onDrag(x: Float, y: Float) {
        if (isVisible) return
        if (currentTool == ToolType.Jackhammer) return
        envController.camera.getPickRay(x, y)
            .also { ray ->
                tryDig( ray )
            }
    }

    override fun hits(ray: Ray): Boolean {
        return tryDig( ray )
    }

    override fun dispose() {
        super.dispose()
        synchronized(lock) {
            currentInstance?.model?.dispose()
        }
    }

    /**
     * Returns null when no model is loaded. Otherwise it keeps only live, non-treasure cells with
     * their expiry and coordinates. The cast throws if any such cell's appearance is not an
     * ExpiringVoxel.
     */
    fun excavationFor( id: String ): Excavation?{
        return synchronized(lock){

            val model = currentInstance ?: return null
            val voxels = LinkedList<app.side.switchmaps.Voxel>()

            for (voxel in model.cells) {
                if (voxel != null && !voxel.isDead && voxel.type != VoxelType.Treasure) {
                    val expiry = (voxel.appearance as ExpiringVoxel).expiry
                    val coordinates = voxel.coordinates
                    voxels.add( app.side.switchmaps.Voxel( coordinates, expiry ) )
                }
            }

            // Dimensions are those of the full grid, so a later load can place the saved voxels
            // back at their coordinates.
            Excavation(id,
                model.cells.width,
                model.cells.height,
                model.cells.depth,
                voxels)
        }
    }
}
