package com.obnenor.archeology.app

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.billing.BillingKeys
import app.scopes.ActivityScopes
import app.screen.BaseScreen
import app.screen.GameContext
import com.obnenor.archeology.ads.BannerManager

/**
 * The game screen object outlives the view. It is created once, reused when the view is recreated,
 * and unloaded only in onDestroy.
 */
abstract class GameScreenFragment<Params : GameContext, GdxScreen : BaseScreen>(@LayoutRes contentLayoutId: Int) :
    Fragment(contentLayoutId) {
    protected val mainActivity: MainActivity? get() = activity as MainActivity?
    val router: Router by j.a.c.m.a.g.a().let { scope ->
        lazy {
            j.a.a.a.a.a.a(this).a(Router::class, null, scope, null) as Router
        }
    }
    /**
     * Throws IllegalStateException on first access when the activity scope returns no
     * BannerManager.
     */
    val bannerManager: BannerManager by ActivityScopes.getActivityScopeOf(this).let { scope ->
        lazy {
            scope.c().a(BannerManager::class, null, scope, null) as BannerManager?
                ?: throw IllegalStateException("$scope is not registered - Koin is null")
        }
    }
    /**
     * Needs the "screen" argument that Router puts in every fragment it shows, and throws if
     * arguments are missing.
     */
    protected val page: Page by lazy {
        Page.fromBundle(arguments!!)
    }

    /**
     * Each set is tied to the matching lifecycle callback: onPause, onStop, onDestroyView and
     * onDestroy, where it gets its b() call.
     */
    protected val pauseDisposables = g.b.w.b()
    protected val stopDisposables = g.b.w.b()
    protected val viewDisposables = g.b.w.b()
    protected val destroyDisposables = g.b.w.b()

    open val isBackAllowed: Boolean = true

    protected open val isGdxRequired: Boolean = false

    protected abstract fun createParams(): Params
    protected abstract fun createScreen(params: Params): GdxScreen

    protected var gdxScreen: GdxScreen? = null
        private set

    private fun logLifecycle(message: String) {
        if (BillingKeys.isTestMode()) {
            l.a.a.a("${javaClass.simpleName} : $message")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logLifecycle("onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        logLifecycle("onDestroy")
        destroyDisposables.b()

        // A local copy allows the smart cast, because gdxScreen is a mutable property.
        val gdxScreen = gdxScreen
        if (gdxScreen != null) {
            // When the activity is already gone the screen is not unloaded, but the reference is
            // still dropped below.
            val game = mainActivity?.gdxGame
            if (game != null) {
                game.unloadScreen(gdxScreen)
            }
        }
        this@GameScreenFragment.gdxScreen = null
    }

    override fun onDestroyView() {
        logLifecycle("onDestroyView")
        // This mirrors the attach in onViewCreated, so only screens with isGdxRequired touch the
        // banner.
        if (isGdxRequired) {
            bannerManager.detach()
        }

        super.onDestroyView()
        viewDisposables.b()
    }

    override fun onPause() {
        super.onPause()
        logLifecycle("onPause")
        pauseDisposables.b()
    }

    override fun onResume() {
        super.onResume()
        logLifecycle("onResume")
    }

    override fun onStart() {
        super.onStart()
        logLifecycle("onStart")
    }

    override fun onStop() {
        super.onStop()
        logLifecycle("onStop")
        stopDisposables.b()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logLifecycle("onViewCreated")

        // The router is told first, so currentScreen matches this page even after a back-stack
        // pop.
        router.onFragmentShown(this)

        if (gdxScreen == null) {
            gdxScreen = createScreen(createParams())
        }

        // The host must be MainActivity, otherwise this throws.
        mainActivity!!.gdxGame.loadScreen(gdxScreen!!)

        if (isGdxRequired) {
            bannerManager.attach(this)
        }
    }

    /**
     * Called by Router.onTransitionFinished on the fragment currently in the container.
     */
    open fun onTransitionFinished() {}
}
