/*
 * Root libGDX Game that sends input to the current screen, keeps every screen it creates so
 * dispose can release them together, and publishes first draw and completion through
 * BehaviorSubjects. loadScreen creates a screen if needed and switches to it on the main thread.
 * On each render pass the frame delta is updated, the screen is drawn and the FPS sample is
 * refreshed. When the current screen reports hidden, the router stack is cleared, completedSubject
 * emits true once, and later in the same pass the splash visibility is set.
 */
package app.model

import app.billing.BillingKeys
import app.gdx.util.runOnMainThread
import app.screen.BaseScreen
import com.obnenor.archeology.app.Router
import com.obnenor.archeology.app.SplashController
import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.profiling.GLProfiler
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

class GameApp : Game(), KoinComponent {

    private val fpsCounter by inject<FpsCounter>()
    private val frameDeltaHolder by inject<FrameDeltaHolder>()
    private val router by inject<Router>()
    private val splashController by inject<SplashController>()

    init {
        // Runs at construction, before create.
        splashController.onSplashProgress(0)
    }

    private val inputHandler = GameInputHandler()
    /**
     * Atomic because loadScreen and unloadScreen read it before posting to the main thread; once
     * it is set, their calls are dropped.
     */
    private val disposed = AtomicBoolean(false)

    private val activeScreens = LinkedList<BaseScreen>()
    val drawnSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val completedSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private var levelCompleted: Boolean = false
    private var firstDrawn = false

    private var completionHandled: Boolean = false
    private var pendingReset: Boolean = false
    private var profiler: GLProfiler? = null

    override fun create() {
        BillingKeys.isTestMode()
        Gdx.input.inputProcessor = inputHandler
    }

    override fun dispose() {
        super.dispose()
        disposed.set(true)
        activeScreens.forEach { it.dispose() }
        activeScreens.clear()
    }

    fun loadScreen(screen: BaseScreen?) {
        if (disposed.get()) return

        runOnMainThread {
            // A screen is created and recorded only once, so loading an already created screen
            // just switches to it. A null screen switches to none.
            if (screen != null && !screen.isCreated) {
                screen.create(this@GameApp)
                activeScreens.add(screen)
            }
            switchScreen(screen)
        }
    }

    fun unloadScreen(screen: BaseScreen) {
        if (disposed.get()) return

        runOnMainThread {
            screen.dispose()
            activeScreens.remove(screen)
        }
    }

    private fun switchScreen(target: BaseScreen?) {
        // Clearing this lets the new screen's hidden state trigger onFirstComplete again.
        // completionHandled is never cleared, so completedSubject emits only once.
        levelCompleted = false
        inputHandler.setListener(target?.inputProcessor)
        setScreen(target)
    }

    private fun currentGameScreen() = screen as? BaseScreen

    private fun onFirstComplete() {
        router.clearStack()

        // Later completions still clear the router stack but emit nothing.
        if (!completionHandled) {
            completionHandled = true
            completedSubject.onNext(true)
            pendingReset = true
        }
    }

    override fun render() {
        frameDeltaHolder.update()

        if (!firstDrawn) {
            // drawnSubject emits true on the first render pass only.
            firstDrawn = true
            drawnSubject.onNext(true)
        }

        currentGameScreen()?.let { current ->
            if (!current.isDisposed) super.render()
            if (!levelCompleted && current.isHidden) {
                levelCompleted = true
                onFirstComplete()
            }
        }
        profiler?.let {
            Timber.d("""Profiling: draw calls=${it.drawCalls} textureBindings=${it.textureBindings} shaderSwitches=${it.shaderSwitches} calls=${it.calls} vertex total=${it.vertexCount.total} vertex max=${it.vertexCount.max}""")
            it.reset()
        }

        // Set by onFirstComplete earlier in this same pass, so the splash change happens in the
        // frame where completion is detected.
        if (pendingReset) {
            pendingReset = false
            splashController.setVisibilityAsync(0)
        }
        fpsCounter.updateFps()
    }
}
