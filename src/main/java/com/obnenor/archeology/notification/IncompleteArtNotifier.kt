/*
 * Reminds the user of an unfinished treasure. onStart arms a 30-minute IncompleteArt alarm
 * whenever the session becomes inactive. observeTreasures does nothing while an activity is
 * started; otherwise it reads the latest treasure once and posts a notification that carries the
 * treasure's id.
 */
package com.obnenor.archeology.notification

import android.annotation.SuppressLint
import android.content.Context
import app.modules.common.foreground.ForegroundTracker
import app.util.ActivityTracker
import app.side.switchmaps.Treasure
import app.treasure.TreasureRepository
import app.common.observeOnMain
import app.common.onSessionInactive
import com.digger.pixel3d.game.R
import io.reactivex.rxkotlin.subscribeBy

@SuppressLint("CheckResult")
internal class IncompleteArtNotifier(
  private val context: Context,
  private val activityTracker: ActivityTracker,
  private val notificationHelper: NotificationHelper,
  private val alarmScheduler: AlarmScheduler,
  private val foregroundTracker: ForegroundTracker,
  private val treasureRepository: TreasureRepository
) {
  fun onStart() {
    onSessionInactive(foregroundTracker) {
      scheduleIncompleteArtAlarm()
    }
  }

  private fun scheduleIncompleteArtAlarm() {
    // 30 * 60 * 1000 = 1,800,000 ms after now.
    alarmScheduler.scheduleAlarm(NotificationType.IncompleteArt, System.currentTimeMillis() + 30 * 60 * 1000L)
  }

  fun observeTreasures() {
    if (activityTracker.isStarted) {
      return
    }
    // take(1) runs before filter, so if the first emission is empty, nothing is shown and the
    // stream ends.
    treasureRepository.getLatestTreasure()
      .take(1)
      .filter { it.isEmpty.not() }
      .observeOnMain()
      .subscribeBy(onNext = { notifyUnfinishedTreasure(it.value!!) })
  }

  private fun notifyUnfinishedTreasure(treasure: Treasure) {
    val title = context.getString(R.string.local_unfinished_treasure_title)
    val text = context.getString(R.string.local_unfinished_treasure_body)
    // Deeplink 2 gives the tap intent request code 1002 in NotificationHelper.
    notificationHelper.showNotification(NotificationType.IncompleteArt, 2, title, text) {
      it.putExtra("treasureId", treasure.id)
    }
  }
}
