package com.obnenor.archeology.app

import android.app.Activity

/**
 * What the premium purchase asks of the navigation: the activity the billing flow is launched
 * from. [Router] holds it while MainActivity is attached. Presenters close their page with
 * [onBackPressed].
 */
interface ScreenNavigator {
    val activity: Activity?

    /** The page on top; PremiumScreenTracker leaves the premium page by [onBackPressed]. */
    val currentScreen: Page?

    fun onBackPressed(forcePop: Boolean = false)
}
