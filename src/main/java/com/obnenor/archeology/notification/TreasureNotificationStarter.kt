/*
 * Resolves IncompleteArtNotifier from Koin and calls onStart to arm its inactivity alarm.
 */
package com.obnenor.archeology.notification

import android.app.Application
import org.koin.android.ext.android.get

object TreasureNotificationStarter {
  fun start(application: Application) {
    application.get<IncompleteArtNotifier>().onStart()
  }
}
