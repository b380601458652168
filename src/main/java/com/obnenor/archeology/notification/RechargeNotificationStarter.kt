package com.obnenor.archeology.notification

import android.app.Application
import org.koin.android.ext.android.get

/**
 * Koin must already be started, or resolving the notifier fails.
 */
fun startRechargeNotifier(application: Application) {
  application.get<RechargeNotifier>().observeRechargeTimers()
}
