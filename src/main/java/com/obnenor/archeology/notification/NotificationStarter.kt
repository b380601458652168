/*
 * Starts daily reminder scheduling at app launch by fetching the injected DailyNotifier and
 * calling its start method.
 */
package com.obnenor.archeology.notification

import android.app.Application
import org.koin.android.ext.android.get

internal object NotificationStarter {
    fun start(application: Application) {
        application.get<DailyNotifier>().start()
    }
}
