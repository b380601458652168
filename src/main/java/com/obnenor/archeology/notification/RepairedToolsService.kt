/*
 * Background job run when the repaired-tool alarm fires; it tells the recharge notifier that
 * recharging is complete.
 */
package com.obnenor.archeology.notification

import android.content.Intent
import androidx.core.app.JobIntentService
import org.koin.android.ext.android.inject
import timber.log.Timber

internal class RepairedToolsService: JobIntentService() {

    private val notifier by inject<RechargeNotifier>()

    override fun onHandleWork(intent: Intent) {
        Timber.d("onHandleWork")
        notifier.notifyRechargeComplete()
    }
}
