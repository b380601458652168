/*
 * Posts a status-bar notification that opens MainActivity when tapped. showNotification makes sure
 * the channel exists and builds the activity PendingIntent from the deeplink, type and caller
 * extras. It then builds an auto-cancelling big-text notification and posts it under type.value,
 * so a later post of the same type replaces it.
 */
package com.obnenor.archeology.notification

import android.annotation.TargetApi
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.digger.pixel3d.game.R
import com.obnenor.archeology.app.MainActivity

class NotificationHelper(private val app: Application) {

  private val notificationManager by lazy { NotificationManagerCompat.from(app) }

  fun showNotification(type: NotificationType, deeplink: Int,
                       title: String, text: String, extras: ((Intent) -> Unit)? = null) {
    // Runs on every post; creating a channel again with the same id does not duplicate it, and
    // below API 26 it does nothing.
    createChannel()
    val pendingIntent = buildPendingIntent(deeplink, type, extras)
    val notification = buildNotification(title, text, pendingIntent)
    notificationManager.notify(type.value, notification)
  }

  @TargetApi(26)
  private fun createChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channelName = app.getString(R.string.true_app_name)
      val channel = NotificationChannel(MAIN_CHANNEL, channelName, NotificationManager.IMPORTANCE_DEFAULT)
      notificationManager.createNotificationChannel(channel)
    }
  }

  private fun buildNotification(title: String, text: String, pendingIntent: PendingIntent): Notification {
    val builder = NotificationCompat.Builder(app, MAIN_CHANNEL)
    builder.setContentTitle(title)
    builder.setContentText(text)
    builder.setSmallIcon(R.drawable.ic_status_bar)
    builder.setContentIntent(pendingIntent)
    // Removes the notification once it is tapped.
    builder.setAutoCancel(true)
    val style = NotificationCompat.BigTextStyle()
    style.setBigContentTitle(title)
    style.bigText(text)
    builder.setStyle(style)
    return builder.build()
  }

  private fun buildPendingIntent(deeplink: Int, type: NotificationType,
                                 extras: ((Intent) -> Unit)?): PendingIntent {
    val intent = Intent(app, MainActivity::class.java)
    // CLEAR_TOP finishes any activities above an existing MainActivity.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    extras?.invoke(intent)
    // Written after the caller's extras, so deeplink and type win over same-named keys.
    intent.putExtra(DEEPLINK, deeplink)
    intent.putNotificationType(type)
    // Request code deeplink + 1000 keeps tap intents with different deeplinks apart, e.g. 1 gives
    // 1001 and 2 gives 1002, so FLAG_UPDATE_CURRENT only refreshes the extras for the same
    // deeplink.
    return PendingIntent.getActivity(app, deeplink + 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT, null)
  }

  companion object {
    private const val MAIN_CHANNEL = "main"
    private const val DEEPLINK = "deeplink"
  }
}
