/*
 * Drives the dig screen frame by frame through a GameActivity on the libGDX backend, with a Koin
 * graph holding the excavation scope. open loads a screen, hands it tools and a site, then steps
 * frames until the screen reports it is loaded. Taps are real MotionEvents sent to the window at
 * the projected centre of a cell, so picking, tool checks and voxel breaking run as they do in the
 * app. The toolUsed, toolFailed and completed observers record into fields that the tests assert
 * on. Other tests use VoxelModel and VoxelSelector directly, without a screen.
 */
package app.excavation

import android.content.Context
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import app.audio.SoundEffects
import app.excavation.render.ModelInstanceManager
import app.excavation.render.WinAnimation
import app.excavation.scene.BackgroundRenderer
import app.excavation.scene.ExcavationScreen
import app.excavation.scene.LitScene
import app.excavation.scene.ModelAssetManager
import app.excavation.scene.ModelGestureController
import app.gdx.util.firstNode
import app.layout.VoxelModelLoader
import app.model.GameActivity
import app.model.frames
import app.model.startGameKoin
import app.particle.effects.DustEffect
import app.particle.effects.VoxelEffects
import app.prefs.GeneralPrefs
import app.realm.initialize
import app.realm.rx.RealmRepository
import app.side.switchmaps.Excavation
import app.side.switchmaps.LockStatus
import app.side.switchmaps.Point3
import app.side.switchmaps.Treasure
import app.side.switchmaps.Voxel
import app.side.view.switchmaps.VoxelModel
import app.side.view.switchmaps.Voxel.Factory.computeCenter
import app.terrain.Biome
import app.terrain.Material2
import app.tools.ToolConfig
import app.tools.ToolSnapshot
import app.tools.ToolState
import app.tools.ToolType
import app.treasure.SavingStatus
import app.treasure.TreasureRepository
import app.util.ScreenMetrics
import app.vibration.VibrationManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray
import app.model.voxel.Dimensions
import app.model.voxel.Direction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.EnumMap
import voxel.pick.VoxelSelector

/** The dig screen on the real libGDX backend (GL stand-ins), as GameApp drives it frame by frame. */
@RunWith(RobolectricTestRunner::class)
class ExcavationScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val activity by lazy { Robolectric.buildActivity(GameActivity::class.java).setup() }
    private val treasure = Treasure("puzzle_cube", "puzzle_cube", 0, 21, 27, LockStatus.Free, 0L, false)
    /**
     * Filled by the screen's observers in open, in the order the events arrive.
     */
    private val used = ArrayList<ToolType>()
    private val failed = ArrayList<ToolType>()
    private var completed = 0
    /**
     * A var, so a test can replace the tool states before calling open, as the worn-tool test
     * does.
     */
    private var tools = toolStates(hammerProgress = 1f)

    @Before
    fun startKoin() {
        // Registers the dependencies the screen resolves, with the scene objects scoped to
        // "excavation scope" as the screen looks them up.
        startGameKoin {
                single { ScreenMetrics(app) }
                single { VibrationManager(app) }
                single { SoundEffects(app, GeneralPrefs(app)) }
                factory { ModelInstanceManager(get()) }
                factory { BackgroundRenderer() }
                factory { VoxelModelLoader() }
                factory { DustEffect(get(), get()) }
                factory { voxel.pick.VoxelSelector() }
                scope(named("excavation scope")) {
                    scoped { LitScene(get()) }
                    scoped { ModelAssetManager() }
                    scoped { voxel.pick.TouchPicker(get(), get()) }
                    scoped { ModelGestureController(app, get(), get()) }
                    scoped { VoxelEffects(get(), get()) }
                    scoped { WinAnimation(get(), get()) }
                }
        }
    }

    @After
    fun stop() {
        // The activity is finished and taken down before Koin stops, while its scope can still
        // resolve.
        activity.get().finish()
        activity.pause().stop().destroy()
        stopKoin()
    }

    private fun toolStates(hammerProgress: Float) = EnumMap<ToolType, ToolSnapshot>(ToolType::class.java).apply {
        // A tool below full progress gets the current time as its timestamp; a full tool gets 0.
        fun put(type: ToolType, diameter: Int, wearable: Boolean, progress: Float = 1f) {
            val state = ToolState(progress, if (progress < 1f) System.currentTimeMillis() else 0L)
            this[type] = ToolSnapshot(type, ToolConfig(type, 4, diameter, 600, 0, type.damage, wearable), state, true)
        }
        put(ToolType.Pickaxe, 1, false)
        put(ToolType.Jackhammer, 1, true)
        // Only the hammer's progress varies between tests, and its diameter of 3 is the box the
        // hammer test clips.
        put(ToolType.Hammer, 3, true, hammerProgress)
    }

    /** puzzle_cube fills 1..4 of a 6x6x6 grid; [dirt] (all other cells if null) lies around it. */
    private fun site(material: Material2, dirt: List<Point3>? = null): Excavation {
        // Index i maps to x = i / 36, y = i / 6 % 6, z = i % 6, e.g. 43 gives (1, 1, 1); keeping
        // cells with any coordinate 0 or 5 leaves the 152-cell shell around the 4x4x4 core.
        val cells = dirt ?: (0 until 216).map { Point3(it / 36, it / 6 % 6, it % 6) }
            .filter { p -> listOf(p.x, p.y, p.z).any { it == 0 || it == 5 } }
        return Excavation(treasure.id, 6, 6, 6, cells.map { Voxel(it, material) })
    }

    private fun open(site: Excavation?, tool: ToolType = ToolType.Pickaxe): ExcavationScreen {
        val screen = ExcavationScreen(ExcavationArgs(treasure.id, Biome.Ground.ordinal))
        // As the page does: each hit brings fresh tool states, which unlock the input again.
        screen.toolUsed.observeForever { used += it; screen.setTools(tools) }
        screen.toolFailed.observeForever { failed += it }
        screen.completed.observeForever { completed++ }
        // The screen is loaded into the game first, then given tools, the active tool and the
        // site, in that order.
        activity.get().game.loadScreen(screen)
        screen.setTools(tools)
        screen.setTool(tool)
        screen.setSite(treasure to site)
        // Frames are stepped with short sleeps until isHidden signals the load is done, giving up
        // after 20 seconds so a stuck load fails the assertion instead of hanging.
        val deadline = System.currentTimeMillis() + 20000
        while (!screen.isHidden && System.currentTimeMillis() < deadline) {
            frames(1)
            Thread.sleep(5)
        }
        assertTrue("site loaded: created ${screen.isCreated}, loading ${screen.isVisible}, current ${activity.get().game.screen === screen}", screen.isHidden)
        return screen
    }

    /** Window position of the centre of cell [p], where a touch casts its pick ray. */
    private fun pointOf(screen: ExcavationScreen, p: Point3): Pair<Float, Float> {
        // The cell centre is scaled like the model, then projected by the excavation scope's
        // camera into GL screen coordinates.
        val scale = screen.scaleSubject.value!!
        val world = computeCenter(p, Dimensions(6, 6, 6)).scl(scale)
        val camera = KoinContextHandler.get().getScope("excavation scope").get<LitScene>().camera
        camera.project(world)
        val origin = IntArray(2).also { activity.get().gameView.getLocationInWindow(it) }
        // Projected y counts from the bottom, window y from the top, so y is flipped against the
        // GL height and both axes are offset by the game view's place in the window.
        return origin[0] + world.x to origin[1] + Gdx.graphics.height - world.y
    }

    private fun touch(action: Int, at: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        // Dispatched through the decor view, so the event passes the whole view hierarchy as a
        // real touch would.
        activity.get().window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.first, at.second, 0))
    }

    private fun tap(screen: ExcavationScreen, p: Point3) {
        val at = pointOf(screen, p)
        touch(MotionEvent.ACTION_DOWN, at)
        touch(MotionEvent.ACTION_UP, at)
        // Two frames let the render loop take the touch and apply the hit.
        frames(2)
    }

    /**
     * The dirt cells still left in the screen's excavation for this treasure.
     */
    private fun ExcavationScreen.dirt() = excavationFor(treasure.id)!!.voxels.map { it.position }.toSet()

    @Test
    fun `a pickaxe tap breaks the dirt voxel under it and vibrates, a hammer tap breaks all dirt in its box`() {
        val screen = open(site(Material2.Ground3))
        val before = screen.dirt()
        val corner = Point3(5, 5, 5)

        // Ground3 takes three pickaxe hits, so the first tap changes nothing visible and the third
        // removes the corner.
        tap(screen, corner)
        assertEquals("rock takes three pickaxe hits", before, screen.dirt())
        tap(screen, corner)
        tap(screen, corner)
        assertEquals(listOf(ToolType.Pickaxe, ToolType.Pickaxe, ToolType.Pickaxe), used)
        assertEquals(before - corner, screen.dirt())
        // Robolectric's shadow Vibrator records the length of the last vibration.
        assertEquals("a break vibrates hard", 2L, shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)

        // The hammer's 3-cell box around (5,5,4) is clipped to 4..5 x 4..5 x 3..5; treasure cells stay.
        screen.setTool(ToolType.Hammer)
        // One frame lets the tool switch take effect before the tap.
        frames(1)
        tap(screen, Point3(5, 5, 4))
        // Filtering the shell for x ≥ 4, y ≥ 4, z ≥ 3 gives the clipped box; the corner is already
        // gone, so subtracting it again changes nothing.
        val box = before.filter { it.x >= 4 && it.y >= 4 && it.z >= 3 }.toSet()
        assertEquals(ToolType.Hammer, used.last())
        assertEquals(before - box, screen.dirt())
    }

    @Test
    fun `a held jackhammer keeps digging`() {
        val screen = open(site(Material2.Ground1), ToolType.Jackhammer)
        val before = screen.dirt().size
        val at = pointOf(screen, Point3(5, 5, 5))
        touch(MotionEvent.ACTION_DOWN, at)
        // Ten frames fall within the 0.2 s hold, so no hit may yet be reported.
        frames(10)
        assertTrue("nothing before the 0.2 s hold", used.isEmpty())
        // Forty more frames with the finger still down give time for the repeated hits.
        frames(40)
        touch(MotionEvent.ACTION_UP, at)
        // One cell a hit, one hit each 0.1 s: the ray from the corner crosses three dirt cells, then
        // the treasure, which no tool digs.
        assertEquals(List(3) { ToolType.Jackhammer }, used)
        assertEquals(before - 3, screen.dirt().size)
    }

    @Test
    fun `a worn tool refuses the hit and asks for repair`() {
        // A hammer at 0.05 progress, with a timestamp set, is expected to refuse the hit.
        tools = toolStates(hammerProgress = 0.05f)
        val screen = open(site(Material2.Ground1), ToolType.Hammer)
        val before = screen.dirt()
        tap(screen, Point3(5, 5, 5))
        assertEquals(listOf(ToolType.Hammer), failed)
        assertTrue(used.isEmpty())
        // A refused hit leaves the site untouched and reports nothing to toolUsed.
        assertEquals(before, screen.dirt())
    }

    @Test
    fun `breaking the last dirt voxel plays the win and then completes with an empty site`() {
        // The site holds just the single dirt cell, so one Ground1 pickaxe tap clears it.
        val screen = open(site(Material2.Ground1, listOf(Point3(5, 5, 5))))
        tap(screen, Point3(5, 5, 5))
        // Completion waits for the win animation, so it has not fired right after the tap.
        assertEquals(0, completed)
        frames(120)
        assertEquals(1, completed)
        assertTrue("the page clears the treasure", screen.excavationFor(treasure.id)!!.voxels.isEmpty())

        // The same animator plays the win again for a new target.
        val next = VoxelModel.create(VoxelModelLoader().compute(VoxelModelLoader.LoadParams(listOf(treasure.asset), Biome.Ground, site(Material2.Ground1))))
        KoinContextHandler.get().getScope("excavation scope").get<WinAnimation>().start(next) { completed++ }
        frames(120)
        assertEquals("win", next.instance.animations.first().id)
        assertEquals(2, completed)
    }

    @Test
    fun `every face a dig lays open gets a slot in the vertex array`() {
        // Forces the lazy activity to be built, so a GL context exists before the model is
        // created.
        activity.get()
        frames(1)
        val model = VoxelModel.create(VoxelModelLoader().compute(VoxelModelLoader.LoadParams(listOf(treasure.asset), Biome.Ground, site(Material2.Ground3))))
        val selector = VoxelSelector()
        // Every other cell of the four sides, one at a time: each live neighbour shows the face it laid open.
        val dug = (0 until 216).map { Point3(it / 36, it / 6 % 6, it % 6) }
            .filter { (it.x + it.y + it.z) % 2 == 0 && (it.x % 5 == 0 || it.z % 5 == 0) }.map { model.cells.getAt(it) }
        // Damage 3 kills a Ground3 cell, and each is applied on its own so every exposed face is
        // indexed one dig at a time.
        dug.forEach { it.damage(3); selector.applySelection(listOf(it), model) }
        for (cell in dug) for (side in Direction.values()) {
            val neighbour = model.cells.getAt(cell.coordinates, side)
            // A live neighbour must now have an index on the side facing the dug cell, which is
            // its side opposite the direction taken.
            if (neighbour != null && !neighbour.isDead) assertTrue("${cell.coordinates} $side", neighbour.sides[side.opposite()].hasIndex())
        }

        // A cached selection: the cell that survives its hit shows the face its dead neighbour laid open.
        val dead = model.cells.getAt(Point3(3, 5, 2))
        // hurt sits at x 2 beside dead at x 3, so the face it must show is its Right side; damage
        // 1 leaves it alive.
        val hurt = model.cells.getAt(Point3(2, 5, 2))
        dead.damage(3)
        hurt.damage(1)
        // Both cells are applied in one cacheable selection, which must still index the face
        // between them.
        selector.applySelection(listOf(dead, hurt), model, cacheable = true)
        assertTrue(hurt.sides[Direction.Right].hasIndex())
    }

    @Test
    fun `a pick ray stops at the first live dirt cell from any side or at none, and the loaded model fits the view`() {
        val screen = open(site(Material2.Ground1))
        val model = VoxelModel.create(VoxelModelLoader().compute(VoxelModelLoader.LoadParams(listOf(treasure.asset), Biome.Ground, site(Material2.Ground1))))

        // The screen's scale fits the model into the view: every corner of its box lies inside it,
        // and it fills more than a quarter of the view along one side.
        val camera = KoinContextHandler.get().getScope("excavation scope").get<LitScene>().camera
        // Bits 0, 1 and 2 of i pick max or min for x, y and z, e.g. i = 5 gives max x, min y, max
        // z.
        val corners = (0 until 8).map { i ->
            val b = model.bounds
            camera.project(Vector3(if (i and 1 == 0) b.min.x else b.max.x, if (i and 2 == 0) b.min.y else b.max.y,
                if (i and 4 == 0) b.min.z else b.max.z).scl(screen.scaleSubject.value!!))
        }
        // Every projected corner must fall inside the GL viewport.
        assertTrue(corners.all { it.x in 0f..Gdx.graphics.width.toFloat() && it.y in 0f..Gdx.graphics.height.toFloat() })
        assertTrue(corners.maxOf { it.x } - corners.minOf { it.x } > Gdx.graphics.width / 4f ||
            corners.maxOf { it.y } - corners.minOf { it.y } > Gdx.graphics.height / 4f)

        val selector = VoxelSelector()
        val pickaxe = tools.getValue(ToolType.Pickaxe)
        fun pick(from: Vector3, direction: Vector3) = selector.pickVoxel(Ray(from, direction), model, pickaxe)?.xyz
        fun center(p: Point3) = computeCenter(p, Dimensions(6, 6, 6))
        // From each side, along a row of dirt (y 0 and the top layer are all dirt), the outermost cell.
        for ((side, first) in listOf(Vector3.X to Point3(5, 0, 3), Vector3(-1f, 0f, 0f) to Point3(0, 0, 3),
                Vector3.Z to Point3(3, 0, 5), Vector3(0f, 0f, -1f) to Point3(3, 0, 0),
                Vector3.Y to Point3(3, 5, 2), Vector3(0f, -1f, 0f) to Point3(3, 0, 2))) {
            // Each ray starts 20 units out from the expected cell along its side and points back
            // at the grid.
            assertEquals(first, pick(center(first).mulAdd(side, 20f), side.cpy().scl(-1f)))
        }
        // A ray beside the grid or pointing away from it hits nothing.
        assertNull(pick(Vector3(20f, 0.5f, 3.5f), Vector3(-1f, 0f, 0f)))
        // This ray starts outside the grid and points further away.
        assertNull(pick(center(Point3(5, 0, 3)).add(20f, 0f, 0f), Vector3.X))
        // A broken cell lets the ray through to the next one.
        val hit = selector.pickVoxel(Ray(center(Point3(5, 0, 3)).add(20f, 0f, 0f), Vector3(-1f, 0f, 0f)), model, pickaxe)!!
        // One pickaxe hit breaks a Ground1 cell, so the next ray along the same line passes it.
        selector.selectVoxels(hit, model, pickaxe)
        assertEquals(Point3(4, 0, 3), pick(center(Point3(5, 0, 3)).add(20f, 0f, 0f), Vector3(-1f, 0f, 0f)))
        // The ray is taken into the model's space: turned 90 degrees about y and scaled 2, local +z faces world +x,
        // and cell (2, 0, 5), centred at local (-0.5, -2.5, 2.5), lies at world (5, -5, 1).
        model.instance.firstNode.rotation.set(Vector3.Y, 90f)
        model.instance.firstNode.scale.set(2f, 2f, 2f)
        // Node transforms are recomputed so the pick sees the new rotation and scale.
        model.instance.calculateTransforms()
        assertEquals(Point3(2, 0, 5), pick(Vector3(50f, -5f, 1f), Vector3(-1f, 0f, 0f)))
    }

    @Test
    fun `a partly dug site is saved and restored`() {
        // Realm must be initialised before the repository writes.
        initialize(app)
        val repository = TreasureRepository(RealmRepository(), SavingStatus())
        val first = open(site(Material2.Ground1))
        tap(first, Point3(5, 5, 5))
        val dug = first.excavationFor(treasure.id)!!
        // Blocks until the write finishes, so the read below sees it.
        repository.saveExcavation(dug).blockingAwait()
        // The first screen is unloaded and a frame run before the saved site is opened on a new
        // screen.
        activity.get().game.unloadScreen(first)
        frames(1)

        val saved = repository.getExcavationByTreasureId(treasure.id).blockingFirst().value
        val reopened = open(saved)
        assertEquals(dug.voxels.map { it.position }.toSet(), reopened.dirt())
        // The restored site has one cell fewer than a fresh one, the cell the single tap broke.
        assertEquals(site(Material2.Ground1).voxels.size - 1, reopened.dirt().size)
    }
}
