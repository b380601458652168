package com.obnenor.archeology.notification

import android.content.Intent
import androidx.core.app.JobIntentService
import org.koin.android.ext.android.inject

internal class IncompleteNotificationService: JobIntentService() {

    private val notifier by inject<IncompleteArtNotifier>()

    /**
     * Runs when the IncompleteArt alarm fires and hands off to IncompleteArtNotifier.
     */
    override fun onHandleWork(intent: Intent) {
        l.a.a.a("onHandleWork")
        notifier.observeTreasures()
    }
}
