/*
 * Background job run when the incomplete-art alarm fires; it only calls the incomplete-art
 * notifier, which checks treasures from there.
 */
package com.obnenor.archeology.notification

import android.content.Intent
import androidx.core.app.JobIntentService
import org.koin.android.ext.android.inject
import timber.log.Timber

internal class IncompleteNotificationService: JobIntentService() {

    private val notifier by inject<IncompleteArtNotifier>()

    override fun onHandleWork(intent: Intent) {
        Timber.d("onHandleWork")
        notifier.observeTreasures()
    }
}
