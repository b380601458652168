/*
 * Schedules one-shot exact alarms that broadcast to NotificationReceiver at an absolute wall-clock
 * time. scheduleAlarm builds the receiver intent, wraps it in a broadcast PendingIntent keyed by
 * the type's notificationId, and passes it to AlarmManager.
 */
package com.obnenor.archeology.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.billing.BillingKeys
import timber.log.Timber
import java.text.DateFormat
import java.util.Date

/**
 * One-shot notifications, schedules an alarm for some future time
 */

class AlarmScheduler(private val context: Context,
                     private val alarmManager: AlarmManager) {

  fun scheduleAlarm(type: NotificationType, time: Long,
                    extras: ((Intent) -> Unit)? = null) {
    if (BillingKeys.isTestMode()) {
      val date = DateFormat.getDateTimeInstance().format(Date(time))
      Timber.d("Schedule alarm $type at $date")
    }
    val intent = createAlarmIntent(context, type, extras)
    // Scheduling the same type again yields a matching PendingIntent, so AlarmManager replaces the
    // earlier alarm and FLAG_UPDATE_CURRENT refreshes its extras; IncompleteArt uses request code
    // 1004.
    val alarmIntent = PendingIntent.getBroadcast(context, type.notificationId, intent,
      PendingIntent.FLAG_UPDATE_CURRENT)
    setAlarm(alarmIntent, time)
  }

  private fun setAlarm(intent: PendingIntent, time: Long) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // RTC_WAKEUP reads time as epoch milliseconds and wakes the device; AllowWhileIdle lets the
      // alarm fire during Doze.
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, intent)
    } else {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, intent)
    }
  }

  private fun createAlarmIntent(context: Context, type: NotificationType,
                                extras: ((Intent) -> Unit)?): Intent {
    val intent = Intent(context, NotificationReceiver::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Caller extras go in first, so the type written next overrides any same-named key.
    extras?.invoke(intent)
    intent.putNotificationType(type)
    return intent
  }
}
