package app.screen

import app.billing.BillingKeys
import app.model.FrameDeltaHolder
import app.model.GameApp
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.utils.Disposable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import timber.log.Timber
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Base for screens with a Koin scope per scope name, a render-thread task queue, and cleanup on
 * hide and dispose.
 */
abstract class BaseScreen(open val params: GameContext?) : ScreenAdapter(), KoinComponent, ScreenCallbacks {

    /** True while the screen is still loading; a screen clears it once its assets are ready. */
    open var isVisible: Boolean
        get() = visible
        set(value) {
            visible = value
        }

    open val isHidden: Boolean get() = !isVisible

    val isCreated: Boolean get() = created

    val isDisposed: Boolean get() = disposed

    protected val width: Int get() = Gdx.graphics.width

    protected val height: Int get() = Gdx.graphics.height

    abstract val scopeName: String

    /** The screen's root input layer; GameApp routes input to it when the screen is switched to. */
    abstract val inputProcessor: InputProcessor?

    // Closes any scope left under this name, then creates a fresh one
    protected val optionalScope: Scope? by lazy {
        // Koin refuses to create a second scope with an existing id, so any leftover scope is
        // closed first.
        getKoin().getScopeOrNull(scopeName)?.close()
        getKoin().createScope(scopeName, named(scopeName))
    }

    // Public: lazyScoped, inlined into subclasses elsewhere, reads it from a lambda class.
    val requireScope: Scope get() = optionalScope ?: throw NullPointerException()

    /** A value of this screen's scope, resolved on first use. */
    protected inline fun <reified T : Any> lazyScoped(): Lazy<T> = lazy { requireScope.get<T>() }

    val frameDeltaHolder: FrameDeltaHolder by inject()

    private var visible = true

    private var disposed = false

    private var created = false

    // Each screen has its own disposables that get disposed when the screen is hidden.
    private val hideDisposables: LinkedList<Disposable> = LinkedList()
    val disposables: LinkedList<Disposable> = LinkedList()

    private val disposeBag = CompositeDisposable()
    private val hideBag = CompositeDisposable()

    // Tasks to be executed in the render loop
    private val pendingTasks = LinkedList<() -> Unit>()
    private val runningTasks = LinkedList<() -> Unit>()

    override fun pause() {
        super.pause()
        logLifecycle("pause")
    }

    override fun resume() {
        super.resume()
        logLifecycle("resume")
    }

    override fun show() {
        super.show()
        logLifecycle("show")
    }

    override fun hide() {
        super.hide()
        logLifecycle("hide")

        // Resources tied to hiding are released on every hide; the long-lived list waits for
        // dispose.
        for (disposable in hideDisposables) {
            disposable.dispose()
        }
        hideDisposables.clear()
        // clear disposes the members but leaves the bag usable for later.
        hideBag.clear()
    }

    override fun dispose() {
        if (disposed) {
            // Prevent disposing more than once.
            return
        }

        super.dispose()
        logLifecycle("dispose")

        for (disposable in disposables) {
            disposable.dispose()
        }
        disposables.clear()
        disposeBag.clear()
        synchronized(pendingTasks) {
            pendingTasks.clear()
        }

        disposed = true

        // Close this screen's scope
        optionalScope?.close()
    }

    open fun onCreated() {
    }

    /**
     * created becomes true only after onCreated returns, so it is still false inside onCreated or
     * if it throws.
     */
    fun create(app: GameApp) {
        logLifecycle("create")
        onCreated()
        created = true
    }

    override fun render(delta: Float) {
        super.render(delta)

        // Run pending tasks.
        // Move them to a separate list under the lock, then run them outside it
        synchronized(pendingTasks) {
            runningTasks.addAll(pendingTasks)
            pendingTasks.clear()
        }

        // Tasks queued by a running task go to pendingTasks and run on the next frame.
        for (task in runningTasks) {
            task.invoke()
        }

        runningTasks.clear()
    }

    /** Disposes this with the screen; returns it. */
    protected fun <T : Disposable> T.autoDispose(): T = addTo(disposables)

    /** Adds this to [list] (the screen's [disposables]); returns it. */
    protected fun <T : Disposable> T.addTo(list: MutableCollection<Disposable>): T = also { list.add(it) }

    /** Queues the task to run on the next render call. */
    fun runOnUpdate(task: () -> Unit) {
        // After dispose, new tasks are dropped silently.
        if (disposed) return

        synchronized(pendingTasks) {
            pendingTasks.add(task)
        }
    }

    /** Queues the task for the render loop after the given delay in milliseconds. */
    fun runDelayed(delay: Long, task: () -> Unit) {
        if (disposed) return

        // The delay elapses on RxJava's computation scheduler; the task itself still runs in the
        // render loop.
        val disposable = Observable.just(1).delay(delay, TimeUnit.MILLISECONDS)
                .subscribeBy { runOnUpdate(task) }

        // Delays that have not fired are cancelled when the screen is disposed.
        disposable.addTo(disposeBag)
    }

    private fun logLifecycle(event: String) {
        // Lifecycle events are logged only in test-mode builds.
        if (BillingKeys.isTestMode()) {
            Timber.d("${javaClass.simpleName} : $event")
        }
    }
}
