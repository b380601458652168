/*
 * Receives alarm broadcasts, reads the notification type stored in the intent and enqueues the
 * matching background job service. A null intent, or a type with no service mapped, is dropped
 * without any work.
 */
package com.obnenor.archeology.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import timber.log.Timber

class NotificationReceiver: BroadcastReceiver() {

    fun <T>enqueueWork(context: Context, clazz: Class<T>, type: NotificationType) {
        Timber.d("NotificationReceiver: enqueueWork $clazz")
        val intent = Intent(context, clazz)
        intent.putNotificationType(type)
        // The type's pendingRequestCode serves as the job id. The type is also copied into the new
        // intent so the service side can read it.
        JobIntentService.enqueueWork(context, clazz, type.pendingRequestCode, intent)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val type = intent?.getNotificationType()
        Timber.d("NotificationReceiver: $type")
        // Other types, such as Remote and ComeBack, map to null and are ignored here.
        val clazz: Class<*>? = when (type) {
            NotificationType.Daily -> DailyNotificationService::class.java
            NotificationType.DailyWeekend -> DailyWeekendNotificationService::class.java
            NotificationType.RepairedTool -> RepairedToolsService::class.java
            NotificationType.IncompleteArt -> IncompleteNotificationService::class.java
            else -> null
        }

        if (clazz != null && type != null) {
            enqueueWork(context, clazz, type)
        }
    }

}
