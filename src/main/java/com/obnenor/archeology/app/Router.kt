/*
 * Drives page navigation for one attached MainActivity by replacing fragments in the native
 * container through the support fragment manager. Two cases are split into steps: going to a game
 * page while fragments already exist, and going back from a game page. navigateInternal records a
 * PendingTransition and asks the activity to show a transition, onTransitionInTheMiddle performs
 * the recorded replace or pop, and onTransitionFinished clears the transitioning flag and notifies
 * the visible fragment. Other navigation, and pages marked isNoGdx, replace or pop at once.
 * Navigation does nothing until attach runs, and detach drops the activity and any pending step.
 */
package com.obnenor.archeology.app

import android.os.Bundle
import app.excavation.ExcavationFragment
import app.gallery.view.GalleryFragment
import app.gdpr.GdprFragment
import app.premium.PremiumFragment
import app.sharing.ui.SharingFragment
import app.terrain.Biome
import com.digger.pixel3d.game.R
import app.common.popBackStackSafely
import app.common.popBackStackImmediateSafelyOrThrow
import app.common.runOnMainThread
import timber.log.Timber

class Router : ScreenNavigator {

    fun clearStack() {
        // Only asks the activity to run its transition; no PendingTransition is recorded and the
        // back stack is not touched here.
        runOnMainThread {
            activity?.runTransition()
        }
    }

    // Returns true when the back press was handled by the navigation
    fun consumeBackPress(): Boolean {
        if (activity != null) {
            val fragment = currentFragment
            // A fragment that refuses back still makes this return true, so the press is reported
            // as handled.
            if (fragment != null && !fragment.isBackAllowed()) {
                return true
            }
            // As in onBackPressed, a back press while a transition runs is dropped.
            if (transitioning) return true
            // With an empty back stack this returns false, leaving the press to the caller.
            if (hasBackStackEntries()) {
                if (currentScreen?.isNoGdx == true) {
                    popBackStack(true)
                } else {
                    navigateInternal(null, null)
                }
                return true
            }
        }
        return false
    }

    override fun onBackPressed(forcePop: Boolean) {
        runOnMainThread {
            if (activity == null) return@runOnMainThread
            if (pendingTransition != null) return@runOnMainThread

            if (hasBackStackEntries()) {
                // forcePop skips the transition for game pages as well.
                if (currentScreen?.isNoGdx == true || forcePop) {
                    popBackStack(true)
                } else {
                    navigateInternal(null, null)
                }
            } else {
                activity!!.finish()
            }
        }
    }

    fun onFragmentShown(fragment: GameScreenFragment<*, *>) {
        previousScreen = currentScreen
        currentScreen = Page.fromBundle(fragment.arguments!!)
    }

    fun onTransitionFinished() {
        Timber.d("transitionFinished")
        transitioning = false
        val currentFragment = currentFragment
        currentFragment?.onTransitionFinished()
    }

    fun onTransitionInTheMiddle() {
        Timber.d("transitionInTheMiddle")
        val pending = pendingTransition
        if (pending != null) {
            try {
                when {
                    // A null screen marks a back step and uses the asynchronous pop. A screen is
                    // shown with commit rather than commitAllowingStateLoss.
                    pending.screen == null -> {
                        popBackStack(false)
                    }
                    else -> navigateWithFlags(pending.screen, pending.options ?: NavigationOptions(), false)
                }
            } catch (e: Exception) {
                // If the replace or pop throws, the transition is hidden and transitioning is
                // reset, so later openPage calls are not blocked.
                activity?.hideTransition()
                transitioning = false
                Timber.e(e)
            }

            pendingTransition = null
        }
    }

    constructor()

    private fun withScreenArg(arg: Bundle?, screen: Page): Bundle {
        val args = arg ?: Bundle()
        args.putInt("screen", screen.ordinal)
        return args
    }

    override fun openPage(screen: Page, configure: ((NavigationOptions) -> Unit)?) {
        Timber.d("openPage $screen")

        runOnMainThread {
            if (activity == null) return@runOnMainThread
            if (transitioning) return@runOnMainThread

            val options = NavigationOptions()
            configure?.invoke(options)

            // Example: opening Excavation while Gallery is shown goes through the transition.
            // Opening Premium, or any page while the manager holds no fragment, is shown at once.
            if (hasFragmentEntries() && !screen.isNoGdx) {
                navigateInternal(screen, options)
            } else {
                navigateWithFlags(screen, options, true)
            }
        }
    }

    override var activity: MainActivity? = null
        private set
    override var currentScreen: Page? = null
        private set
    override var previousScreen: Page? = null
        private set
    private var pendingTransition: PendingTransition? = null
    private var transitioning = false

    /**
     * Resets the screen history and the transitioning flag for a newly attached activity.
     */
    fun attach(activity: MainActivity) {
        this.activity = activity
        previousScreen = null
        currentScreen = null
        transitioning = false
    }

    fun detach() {
        activity = null
        pendingTransition = null
        transitioning = false
    }

    private fun navigateInternal(screen: Page?, options: NavigationOptions?) {
        transitioning = true
        pendingTransition = PendingTransition(screen, options)
        activity?.showTransitionTo(options?.transition)
    }

    private fun navigateWithFlags(screen: Page, options: NavigationOptions, immediate: Boolean) {
        if (activity == null) return
        showFragment(createFragment(screen), screen, options, immediate)
    }

    private fun createFragment(screen: Page): GameScreenFragment<*, *> {
        return when (screen) {
            Page.Gallery -> GalleryFragment()
            Page.Excavation -> ExcavationFragment()
            Page.Sharing -> SharingFragment()
            Page.Gdpr -> GdprFragment()
            Page.Premium -> PremiumFragment()
        }
    }

    private fun showFragment(
        fragment: GameScreenFragment<*, *>,
        screen: Page,
        options: NavigationOptions,
        immediate: Boolean
    ) {
        // The screens are recorded before the commit, so currentScreen names the new page even
        // while the transaction is still pending.
        previousScreen = currentScreen
        currentScreen = screen
        fragment.arguments = withScreenArg(options.arguments, screen)

        val fm = activity!!.supportFragmentManager
        // replaceAll calls popBackStackImmediateSafelyOrThrow once for each count of fm.backStackEntryCount, read once
        // before the loop. clearStack calls it only once.
        if (options.replaceAll) {
            for (i in 0 until fm.backStackEntryCount) {
                fm.popBackStackImmediateSafelyOrThrow(immediate)
            }
        } else if (options.clearStack) {
            fm.popBackStackImmediateSafelyOrThrow(immediate)
        }

        val transaction = fm.beginTransaction()
        // With replaceAll the new fragment is not added to the back stack, so after the pops a
        // back press finds no entries.
        if (!options.replaceAll) {
            transaction.addToBackStack(fragment.javaClass.simpleName)
        }

        transaction
            .replace(R.id.nativeContainer, fragment)
        // The immediate path allows state loss, so a commit after onSaveInstanceState does not
        // throw; the deferred path uses commit.
        if (immediate) {
            transaction.commitAllowingStateLoss()
        } else {
            transaction.commit()
        }
    }

    private fun popBackStack(immediate: Boolean) {
        if (hasBackStackEntries()) {
            if (immediate) {
                activity!!.supportFragmentManager.popBackStackSafely()
            } else {
                activity!!.supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Returns null until a screen has been recorded. After that it returns whatever fragment sits
     * in the native container, if that fragment is a GameScreenFragment.
     */
    private val currentFragment: GameScreenFragment<*, *>?
        get() {
            if (currentScreen == null) {
                return null
            }

            val fm = activity?.supportFragmentManager
            return fm?.findFragmentById(R.id.nativeContainer) as? GameScreenFragment<*, *>
        }

    private fun hasBackStackEntries(): Boolean {
        val fm = activity?.supportFragmentManager
        return if (fm == null) {
            false
        } else {
            fm.backStackEntryCount > 0
        }
    }

    /**
     * Counts every fragment the manager holds, whether on the back stack or not. With none,
     * openPage shows the page at once.
     */
    private fun hasFragmentEntries(): Boolean {
        val fm = activity?.supportFragmentManager
        val fragments = fm?.fragments
        return if (fragments != null) {
            !fragments.isEmpty()
        } else {
            false
        }
    }

    private class PendingTransition(val screen: Page?, val options: NavigationOptions?)

    /**
     * Filled by the configure callback of openPage. arguments also receives the "screen" ordinal
     * before it is handed to the fragment, and replaceAll is checked before clearStack.
     */
    class NavigationOptions {
        val arguments: Bundle = Bundle()
        var transition: Biome? = null
        var replaceAll = false
        var clearStack = false
    }
}
