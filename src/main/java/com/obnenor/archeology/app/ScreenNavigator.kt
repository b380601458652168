package com.obnenor.archeology.app

import android.app.Activity

/**
 * What the premium purchase asks of the navigation: the activity the billing flow is launched
 * from. [Router] holds it while MainActivity is attached. Presenters close their page with
 * [onBackPressed] and open pages with the openers of ScreenNavigation.kt.
 */
interface ScreenNavigator {
    val activity: Activity?

    /** The page on top; PremiumScreenTracker leaves the premium page by [onBackPressed]. */
    val currentScreen: Page?

    fun onBackPressed(forcePop: Boolean = false)

    /** The page before the current one; the gallery asks whether it came back from sharing. */
    val previousScreen: Page?

    /** Opens [screen]; the openers of ScreenNavigation.kt fill in its arguments. */
    fun openPage(screen: Page, configure: ((Router.NavigationOptions) -> Unit)? = null)
}
