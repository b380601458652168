/*
 * Forwards every broadcast it receives to the shared NotificationSignal, which DailyNotifier
 * observes so it can recompute its alarm times.
 */
package com.obnenor.archeology.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.koin.core.KoinComponent
import org.koin.core.inject

class TimeChangeReceiver: BroadcastReceiver(), KoinComponent {

    private val timeChangedEvent by inject<NotificationSignal>()

    override fun onReceive(context: Context, intent: Intent) {
        timeChangedEvent.signal()
    }
}
