package com.obnenor.archeology.notification

import android.content.Intent
import androidx.core.app.JobIntentService
import org.koin.android.ext.android.inject

internal class RepairedToolsService: JobIntentService() {

    private val notifier by inject<RepairedToolsNotifier>()

    /**
     * Runs when the RepairedTool alarm fires.
     */
    override fun onHandleWork(intent: Intent) {
        l.a.a.a("onHandleWork")
        notifier.notifyRechargeComplete()
    }
}
