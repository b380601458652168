package com.obnenor.archeology.notification

import com.obnenor.subs.core.SubscriptionManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject

internal class FirebaseNotificationService: FirebaseMessagingService() {

    private val notifier by inject<NotificationHelper>()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // When the notification is null, nothing is shown. A null title or body falls back to an empty string.
        remoteMessage.notification?.let {
            val type = NotificationType.Remote
            val title = it.title ?: ""
            val body = it.body ?: ""
            notifier.showNotification(type, 1, title, body)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Every refreshed token is passed on to SubscriptionManager.
        SubscriptionManager.sendToken(token)
    }
}
