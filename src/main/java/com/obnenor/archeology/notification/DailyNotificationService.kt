/*
 * Background job for the daily reminder alarm: when the work runs, it asks the shared notifier to
 * show the daily notification and reschedule both alarms.
 */
package com.obnenor.archeology.notification

import android.content.Intent
import androidx.core.app.JobIntentService
import org.koin.android.ext.android.inject
import timber.log.Timber

internal class DailyNotificationService: JobIntentService() {

    private val notifier by inject<DailyNotifier>()

    override fun onHandleWork(intent: Intent) {
        Timber.d("onHandleWork")
        notifier.notifyAndReschedule(NotificationType.Daily)
    }
}
