/*
 * Notifies non-premium users when their tools finish repairing. On each inactive session,
 * observeRechargeTimers takes one snapshot of tool states and configs. It finds the longest
 * remaining repair time and schedules a RepairedTool alarm that far ahead. notifyRechargeComplete
 * posts the notification itself unless an activity is started or the user is premium.
 */
package com.obnenor.archeology.notification

import android.content.Context
import app.modules.common.foreground.ForegroundTracker
import app.util.ActivityTracker
import app.tools.ToolManager
import app.tools.ToolConfig
import app.tools.ToolState
import app.tools.ToolStateStore
import app.common.observeOnMain
import app.common.onSessionInactive
import com.obnenor.archeology.ads.SubscriptionManager
import com.digger.pixel3d.game.R
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy

internal class RechargeNotifier(
  private val context: Context,
  private val activityTracker: ActivityTracker,
  private val notifier: NotificationHelper,
  private val alarms: AlarmScheduler,
  private val foregroundTracker: ForegroundTracker,
  private val toolStateStore: ToolStateStore,
  private val toolManager: ToolManager,
  private val subscriptionManager: SubscriptionManager
) {
  fun observeRechargeTimers() {
    onSessionInactive(foregroundTracker) {
      // Premium users get no alarm at all.
      if (subscriptionManager.isPremium()) {
        return@onSessionInactive
      }
      val observable = Observables.combineLatest(toolStateStore.stateStream(), toolManager.toolConfigs())
      observable.take(1).observeOnMain().subscribeBy(onNext = { (states, configs) ->
        val now = System.currentTimeMillis()
        val delay = states.asSequence()
          .map { (type, state) -> state.progressLeftMillis(configs[type]!!, now) }
          .maxOrNull() ?: 0L
        if (delay > 0L) {
          scheduleRechargeAlarm(delay)
        }
      })
    }
  }

  fun notifyRechargeComplete() {
    if (activityTracker.isStarted || subscriptionManager.isPremium()) {
      return
    }
    val title = context.getString(R.string.local_recharge_complete_title)
    val text = context.getString(R.string.local_recharge_complete_subtitle)
    notifier.showNotification(NotificationType.RepairedTool, 1, title, text)
  }

  private fun scheduleRechargeAlarm(delay: Long) {
    alarms.scheduleAlarm(NotificationType.RepairedTool, System.currentTimeMillis() + delay)
  }

  private fun ToolState.progressLeftMillis(config: ToolConfig, now: Long): Long {
    val progress = progressAt(config.repairTimeSec, now)
    // Remaining time is the unfinished share of the full repair time, e.g. repairTimeSec 600 at
    // progress 0.25 gives 450000 ms.
    return (config.repairTimeSec * 1000 * (1 - progress)).toLong()
  }
}
