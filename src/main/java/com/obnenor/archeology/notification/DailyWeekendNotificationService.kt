/*
 * Background job for the weekend reminder alarm: it has the shared notifier show the weekend
 * notification and then reschedule both daily alarms.
 */
package com.obnenor.archeology.notification

import android.content.Intent
import androidx.core.app.JobIntentService
import org.koin.android.ext.android.inject
import timber.log.Timber

internal class DailyWeekendNotificationService: JobIntentService() {

    private val notifier by inject<DailyNotifier>()

    override fun onHandleWork(intent: Intent) {
        Timber.d("onHandleWork")
        notifier.notifyAndReschedule(NotificationType.DailyWeekend)
    }
}
