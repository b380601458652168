/*
 * Base fragment for each navigable page, pairing an Android view with an optional screen loaded
 * into the activity's game. When the view is created it reports itself to the Router, builds the
 * screen once per fragment instance from createParams and createScreen, and loads it. When
 * isGdxRequired is set it also attaches the banner. onDestroyView detaches the banner and
 * onDestroy unloads the screen. Four disposable sets let subclasses tie Rx subscriptions to pause,
 * stop, view and fragment lifetimes.
 */
package com.obnenor.archeology.app

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.billing.BillingKeys
import app.scopes.ActivityScopes
import app.screen.BaseScreen
import app.screen.GameContext
import com.obnenor.archeology.ads.BannerController
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.scope.Scope
import timber.log.Timber

abstract class GameScreenFragment<Params : GameContext, GdxScreen : BaseScreen>(@LayoutRes contentLayoutId: Int) :
    Fragment(contentLayoutId) {
    /**
     * Casts the host activity. The result is null while detached, and a host that is not a
     * MainActivity throws ClassCastException.
     */
    protected val mainActivity: MainActivity? get() = activity as MainActivity?
    val router: Router by lazy {
            ActivityScopes.getActivityScopeOf(this).get<Router>()
    }
    /**
     * Throws IllegalStateException on first access when the activity scope returns no
     * BannerController.
     */
    val bannerManager: BannerController by ActivityScopes.getActivityScopeOf(this).let { scope: Scope ->
        lazy {
            // The activity scope is looked up when the fragment is constructed; only the
            // BannerController lookup waits for first access.
            scope.getOrNull<BannerController>()
                ?: throw IllegalStateException("$scope is not registered - Koin is null")
        }
    }
    protected val page: Page by lazy {
        // Reads the "screen" ordinal that Router puts in the arguments. A fragment created without
        // arguments throws here.
        Page.fromBundle(arguments!!)
    }

    /**
     * Each set is tied to the matching lifecycle callback: onPause, onStop, onDestroyView and
     * onDestroy, where it is cleared.
     */
    protected val pauseDisposables = CompositeDisposable()
    protected val stopDisposables = CompositeDisposable()
    protected val viewDisposables = CompositeDisposable()
    protected val destroyDisposables = CompositeDisposable()

    open fun isBackAllowed(): Boolean = true

    protected open val isGdxRequired: Boolean = false

    protected abstract fun createParams(): Params
    protected abstract fun createScreen(params: Params): GdxScreen?

    protected var gdxScreen: GdxScreen? = null
        private set

    private fun logLifecycle(message: String) {
        if (BillingKeys.isTestMode()) {
            Timber.d("${javaClass.simpleName} : $message")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logLifecycle("onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        logLifecycle("onDestroy")
        destroyDisposables.clear()

        // Unloading needs the host activity. If the activity is already gone the screen is not
        // unloaded, but the reference is still dropped.
        val gdxScreen = gdxScreen
        if (gdxScreen != null) {
            val game = mainActivity?.getGdxGame()
            if (game != null) {
                game.unloadScreen(gdxScreen)
            }
        }
        this@GameScreenFragment.gdxScreen = null
    }

    override fun onDestroyView() {
        logLifecycle("onDestroyView")
        if (isGdxRequired) {
            bannerManager.detach()
        }

        super.onDestroyView()
        viewDisposables.clear()
    }

    override fun onPause() {
        super.onPause()
        logLifecycle("onPause")
        pauseDisposables.clear()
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
        stopDisposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logLifecycle("onViewCreated")

        router.onFragmentShown(this)

        // The screen survives view re-creation because only onDestroy clears it. Returning from
        // the back stack therefore reloads the same screen instead of building a new one.
        if (gdxScreen == null) {
            gdxScreen = createScreen(createParams())
        }

        // This step requires the host to be a MainActivity. createScreen may return null, in which
        // case nothing is loaded.
        gdxScreen?.let { mainActivity!!.getGdxGame().loadScreen(it) }

        if (isGdxRequired) {
            bannerManager.attach(this)
        }
    }

    open fun onTransitionFinished() {}
}
