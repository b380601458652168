/*
 * A background WorkManager job that runs a subscription check on the main thread and waits for it
 * to finish before reporting success.
 */
package com.obnenor.subs.core

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.common.runOnMainThread
import timber.log.Timber
import java.util.concurrent.CountDownLatch

class CheckWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

  override fun doWork(): Result {
    try {
      // The worker blocks until SubscriptionManager.checkSubscription calls back on the main thread.
      val lock = CountDownLatch(1)
      runOnMainThread { SubscriptionManager.checkSubscription { lock.countDown() } }
      lock.await()
    } catch (exc: Exception) {
      Timber.e(exc)
    }
    return Result.success()
  }
}
