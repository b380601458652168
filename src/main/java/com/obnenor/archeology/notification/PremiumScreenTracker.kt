/*
 * Sends a come-back notification if the app is closed while the premium screen is open after its
 * first recorded showing. If the user then returns to that screen, the tracker navigates back from
 * it. screenShown is armed only on that first showing and is cleared by a normal close or by app
 * close. comeBackSent links the notification to the next resume of the premium screen.
 */
package com.obnenor.archeology.notification

import android.content.Context
import app.prefs.GeneralPrefs
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.archeology.app.Page
import com.digger.pixel3d.game.R
import timber.log.Timber

class PremiumScreenTracker(
    private val context: Context,
    private val shownPreference: GeneralPrefs,
    private val notificationMaster: NotificationHelper,
    private val premiumManager: ScreenNavigator
) {

    private var screenShown = false
    private var comeBackSent = false

    fun onAppClosed() {
        Timber.d("appClosed")
        // Clearing the flag first means a second app close sends nothing more.
        if (screenShown) {
            screenShown = false
            val title = context.getString(R.string.local_subscription_screen_quit_title)
            val subtitle = context.getString(R.string.local_subscription_screen_quit_subtitle)
            notificationMaster.showNotification(NotificationType.ComeBack, 1, title, subtitle)
            comeBackSent = true

        }
    }

    fun onPremiumScreenClosed() {
        Timber.d("premiumScreenClosedNormally")
        screenShown = false

    }

    fun onPremiumScreenResumed() {
        Timber.d("premiumScreenResumed")
        if (comeBackSent) {
            comeBackSent = false
            // Goes back only when Premium is still the current page, so no other screen is popped.
            if (premiumManager.currentScreen == Page.Premium) {
                premiumManager.onBackPressed()
            }
        }
    }

    fun onPremiumScreenShown() {
        Timber.d("premiumScreenShown")
        val pref = shownPreference.premiumScreenShown
        // While the stored preference stays true, later showings never arm screenShown. Because of
        // this, the come-back notification goes out at most once.
        if (pref.get()) {
            return
        }

        pref.set(true)
        screenShown = true
    }

}
