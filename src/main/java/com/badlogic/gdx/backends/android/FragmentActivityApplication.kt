package com.badlogic.gdx.backends.android

import android.content.res.Configuration
import android.os.Build
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.badlogic.gdx.Application
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.ApplicationLogger
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.LifecycleListener
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy
import com.badlogic.gdx.utils.Clipboard
import com.badlogic.gdx.utils.GdxNativesLoader
import com.badlogic.gdx.utils.SnapshotArray
import com.badlogic.gdx.utils.Array as GdxArray

/**
 * A libGDX Android application hosted by an androidx [AppCompatActivity] (a FragmentActivity), so that
 * the game view can live next to support fragments and the AppCompat splash and dialogs. It plays the part of libGDX's AndroidApplication (which extends
 * android.app.Activity) and wires libGDX 1.9.14's own Android backend: AndroidGraphics (GL surface
 * and render loop), DefaultAndroidInput, DefaultAndroidAudio, DefaultAndroidFiles, AndroidNet and
 * AndroidClipboard.
 *
 * It sits in libGDX's backend package because AndroidGraphics' pause()/resume()/destroy() and
 * enforceContinuousRendering are package-private.
 *
 * Use: call [initializeForView] from onCreate and add the returned View to a layout.
 */
open class FragmentActivityApplication : AppCompatActivity(), AndroidApplicationBase {

    private lateinit var graphics: AndroidGraphics
    private lateinit var input: AndroidInput
    private lateinit var audio: AndroidAudio
    private lateinit var files: AndroidFiles
    private lateinit var net: AndroidNet
    private lateinit var clipboard: AndroidClipboard
    private var listener: ApplicationListener? = null

    private val uiHandler = Handler(Looper.getMainLooper())
    private val runnables = GdxArray<Runnable>()
    private val executedRunnables = GdxArray<Runnable>()
    private val lifecycleListeners = SnapshotArray<LifecycleListener>(LifecycleListener::class.java)
    private var logLevel = Application.LOG_INFO
    private var logger: ApplicationLogger = AndroidApplicationLogger()
    private var immersive = false
    private var firstResume = true

    /** Creates the backend and returns the GL view; the caller adds it to its layout. */
    @JvmOverloads
    fun initializeForView(
        listener: ApplicationListener,
        config: AndroidApplicationConfiguration = AndroidApplicationConfiguration()
    ): View {
        graphics = AndroidGraphics(this, config, config.resolutionStrategy ?: FillResolutionStrategy())
        input = createInput(this, this, graphics.view, config)
        audio = createAudio(this, config)
        files = DefaultAndroidFiles(assets, this, true)   // libGDX 1.9.12: AndroidFiles(assets, this)
        net = AndroidNet(this, config)
        clipboard = AndroidClipboard(this)
        this.listener = listener
        addLifecycleListener(object : LifecycleListener {
            override fun resume() = Unit
            override fun pause() = audio.pause()
            override fun dispose() = audio.dispose()
        })
        setGdxStatics()
        if (config.useWakelock) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        immersive = config.useImmersiveMode
        useImmersiveMode(immersive)
        input.setKeyboardAvailable(resources.configuration.keyboard != Configuration.KEYBOARD_NOKEYS)
        return graphics.view
    }

    private fun setGdxStatics() {
        Gdx.app = this
        Gdx.input = input
        Gdx.audio = audio
        Gdx.files = files
        Gdx.graphics = graphics
        Gdx.net = net
    }

    override fun onResume() {
        setGdxStatics()
        input.onResume()
        graphics.onResumeGLSurfaceView()
        if (firstResume) firstResume = false else graphics.resume()   // the GL thread calls listener.resume()
        audio.resume()
        super.onResume()
    }

    override fun onPause() {
        // Same hand-shake as libGDX's AndroidApplication: the GL thread must keep drawing frames
        // while pause() (and, when finishing, destroy()) wait for it to call listener.pause()/dispose().
        val wasContinuous = graphics.isContinuousRendering
        val wasEnforced = AndroidGraphics.enforceContinuousRendering
        AndroidGraphics.enforceContinuousRendering = true
        graphics.setContinuousRendering(true)
        graphics.pause()
        input.onPause()
        if (isFinishing) {
            graphics.clearManagedCaches()
            graphics.destroy()
        }
        AndroidGraphics.enforceContinuousRendering = wasEnforced
        graphics.setContinuousRendering(wasContinuous)
        graphics.onPauseGLSurfaceView()
        super.onPause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        useImmersiveMode(immersive)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        input.setKeyboardAvailable(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
    }

    // --- AndroidApplicationBase ---
    override fun getContext() = this
    override fun getRunnables() = runnables
    override fun getExecutedRunnables() = executedRunnables
    override fun getLifecycleListeners() = lifecycleListeners
    override fun getApplicationWindow() = window
    override fun getHandler() = uiHandler
    override fun createAudio(context: android.content.Context, config: AndroidApplicationConfiguration): AndroidAudio =
        DefaultAndroidAudio(context, config)
    override fun createInput(app: Application, context: android.content.Context, view: Any, config: AndroidApplicationConfiguration): AndroidInput =
        DefaultAndroidInput(app, context, view, config)

    @Suppress("DEPRECATION")
    override fun useImmersiveMode(use: Boolean) {
        if (!use) return
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    // --- com.badlogic.gdx.Application ---
    override fun getApplicationListener() = listener
    override fun getGraphics() = graphics
    override fun getAudio() = audio
    override fun getInput() = input
    override fun getFiles() = files
    override fun getNet() = net
    override fun getType() = Application.ApplicationType.Android
    override fun getVersion() = Build.VERSION.SDK_INT
    override fun getJavaHeap() = Runtime.getRuntime().let { it.totalMemory() - it.freeMemory() }
    override fun getNativeHeap() = Debug.getNativeHeapAllocatedSize()
    override fun getPreferences(name: String): Preferences = AndroidPreferences(getSharedPreferences(name, MODE_PRIVATE))
    override fun getClipboard(): Clipboard = clipboard

    /** Runs [runnable] on the GL thread before the next frame's render(). */
    override fun postRunnable(runnable: Runnable) {
        synchronized(runnables) {
            runnables.add(runnable)
            Gdx.graphics.requestRendering()
        }
    }

    override fun exit() {
        uiHandler.post { finish() }
    }

    override fun addLifecycleListener(listener: LifecycleListener) {
        synchronized(lifecycleListeners) { lifecycleListeners.add(listener) }
    }

    override fun removeLifecycleListener(listener: LifecycleListener) {
        synchronized(lifecycleListeners) { lifecycleListeners.removeValue(listener, true) }
    }

    override fun log(tag: String, message: String) { if (logLevel >= Application.LOG_INFO) logger.log(tag, message) }
    override fun log(tag: String, message: String, exception: Throwable) { if (logLevel >= Application.LOG_INFO) logger.log(tag, message, exception) }
    override fun error(tag: String, message: String) { if (logLevel >= Application.LOG_ERROR) logger.error(tag, message) }
    override fun error(tag: String, message: String, exception: Throwable) { if (logLevel >= Application.LOG_ERROR) logger.error(tag, message, exception) }
    override fun debug(tag: String, message: String) { if (logLevel >= Application.LOG_DEBUG) logger.debug(tag, message) }
    override fun debug(tag: String, message: String, exception: Throwable) { if (logLevel >= Application.LOG_DEBUG) logger.debug(tag, message, exception) }
    override fun setLogLevel(logLevel: Int) { this.logLevel = logLevel }
    override fun getLogLevel() = logLevel
    override fun setApplicationLogger(applicationLogger: ApplicationLogger) { logger = applicationLogger }
    override fun getApplicationLogger() = logger

    companion object {
        init {
            // libgdx.so on a device; on a desktop JVM (Robolectric) the gdx-platform natives-desktop jar's
            // libgdx64.so / libgdxarm64.so.
            GdxNativesLoader.load()
        }
    }
}
