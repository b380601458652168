// STAND-IN (stubs/host: class path of the tests and the start command only, never packaged).
// A Robolectric shadow of android.opengl.GLSurfaceView, registered in
// src/test/resources/robolectric.properties (it replaces Robolectric's own ShadowGLSurfaceView, under
// which the real GLThread starts and then waits forever for a surface that never comes).
// This one starts no EGL thread. While the view is attached, resumed and laid out, it calls the Renderer
// on the main looper, one frame every FRAME_MS of Robolectric's clock: onSurfaceCreated, onSurfaceChanged
// with the view's size (again after a size change or a resume), the events of queueEvent, onDrawFrame.
// Idling the main looper therefore draws frames deterministically:
// shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16L * n)) draws n frames.
// RENDERMODE_WHEN_DIRTY draws only after requestRender() or queueEvent().
// One case needs a second thread, as on a device: the main thread blocking inside the Renderer until the
// render thread has drawn a frame (libGDX's AndroidGraphics.pause() and destroy(), called from onPause).
// A helper thread, alive while the view is attached and ended when the next test starts, polls every
// 1 ms; while the main thread waits in a method of the Renderer's class it draws frames (so the Game's
// pause() and dispose() run there). An error in such a frame is rethrown on the main thread at the
// view's next call.
package stubs

import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.view.View
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSurfaceView
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

@Implements(GLSurfaceView::class)
class GLSurfaceViewStandIn : ShadowSurfaceView() {
    @RealObject
    private lateinit var view: GLSurfaceView

    private var renderer: GLSurfaceView.Renderer? = null
    private var rendererClasses = emptySet<String>()
    @Volatile private var renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
    @Volatile private var paused = false
    @Volatile private var attached = false
    @Volatile private var dirty = true
    @Volatile private var helperError: Throwable? = null
    private var surfaceCreated = false
    private var surfaceWidth = -1
    private var surfaceHeight = -1
    private val events = ArrayList<Runnable>()
    private val frameLock = ReentrantLock()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var tickPending = false
    private val tick = Runnable { tickPending = false; onTick() }
    private var helper: Thread? = null

    @Implementation
    protected fun setRenderer(renderer: GLSurfaceView.Renderer) {
        this.renderer = renderer
        rendererClasses = generateSequence<Class<*>>(renderer.javaClass) { it.superclass }
            .takeWhile { it != Any::class.java }.map { it.name }.toSet()
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) { attached = true; startHelper(); schedule(0) }
            override fun onViewDetachedFromWindow(v: View) {
                attached = false
                mainHandler.removeCallbacks(tick); tickPending = false
                stopHelper()
                frameLock.withLock { surfaceCreated = false; surfaceWidth = -1 }   // the EGL surface and context go away
            }
        })
        view.addOnLayoutChangeListener { _, l, t, r, b, ol, ot, or, ob ->
            if (r - l != or - ol || b - t != ob - ot) schedule(0)
        }
    }

    @Implementation
    protected fun setRenderMode(mode: Int) {
        renderMode = mode
        if (mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) schedule(FRAME_MS)
    }

    @Implementation
    protected fun getRenderMode(): Int = renderMode

    @Implementation
    protected fun requestRender() {
        dirty = true
        if (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) schedule(0)
    }

    @Implementation
    protected fun queueEvent(event: Runnable) {
        synchronized(events) { events.add(event) }
        if (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) schedule(0)
    }

    @Implementation
    protected fun onPause() {
        frameLock.withLock {                          // waits for a helper frame in progress
            paused = true
            if (!view.preserveEGLContextOnPause) surfaceCreated = false
            surfaceWidth = -1                         // the EGL surface is recreated on resume
        }
        mainHandler.removeCallbacks(tick); tickPending = false
        rethrowHelperError()
    }

    @Implementation
    protected fun onResume() {
        paused = false
        dirty = true
        schedule(0)
        rethrowHelperError()
    }

    private fun schedule(delayMs: Long) {
        if (Looper.myLooper() != Looper.getMainLooper()) { mainHandler.post { schedule(delayMs) }; return }
        if (!attached || paused || renderer == null) return
        if (tickPending) {
            if (delayMs > 0) return
            mainHandler.removeCallbacks(tick)
        }
        tickPending = true
        mainHandler.postDelayed(tick, delayMs)
    }

    private fun onTick() {
        rethrowHelperError()
        drawFrame()
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) schedule(FRAME_MS)
    }

    /** One pass of a render thread's loop. Runs on the main looper, or on the helper (main blocked). */
    private fun drawFrame() = frameLock.withLock {
        val queued = synchronized(events) { events.toList().also { events.clear() } }
        queued.forEach { it.run() }
        val r = renderer ?: return@withLock
        val w = view.width
        val h = view.height
        if (!attached || paused || w <= 0 || h <= 0) return@withLock
        val gl = (EGLContext.getEGL() as EGL10).eglGetCurrentContext().gl as GL10
        if (!surfaceCreated) {
            surfaceCreated = true
            surfaceWidth = -1
            r.onSurfaceCreated(gl, null)
        }
        if (w != surfaceWidth || h != surfaceHeight) {
            surfaceWidth = w
            surfaceHeight = h
            r.onSurfaceChanged(gl, w, h)
        }
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || dirty) {
            dirty = false
            r.onDrawFrame(gl)
        }
    }

    private fun startHelper() {
        if (helper != null) return
        val main = Looper.getMainLooper().thread
        val app = RuntimeEnvironment.getApplication()
        helper = Thread({
            // Ends when the view detaches, or when the next test starts (Robolectric makes a new Application).
            while (!Thread.currentThread().isInterrupted && RuntimeEnvironment.getApplication() === app) {
                try {
                    Thread.sleep(1)
                } catch (e: InterruptedException) {
                    break
                }
                if (mainWaitsInRenderer(main)) {
                    try {
                        drawFrame()
                    } catch (t: Throwable) {
                        helperError = t
                    }
                }
            }
        }, "GLThread stand-in").apply { isDaemon = true; start() }
    }

    private fun stopHelper() {
        helper?.interrupt()
        helper = null
    }

    private fun mainWaitsInRenderer(main: Thread): Boolean {
        val state = main.state
        if (state != Thread.State.WAITING && state != Thread.State.TIMED_WAITING) return false
        return main.stackTrace.asSequence().take(8).any { it.className in rendererClasses }
    }

    private fun rethrowHelperError() {
        val t = helperError ?: return
        helperError = null
        throw AssertionError("GL frame on the stand-in render thread failed", t)
    }

    companion object {
        const val FRAME_MS = 16L
    }
}
