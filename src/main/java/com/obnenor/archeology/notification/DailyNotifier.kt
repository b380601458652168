/*
 * Schedules two reminder alarms, one at 20:26 on the next possible day and one at 13:26 on the
 * next weekend day, and shows a randomly chosen reminder text when either fires. start schedules
 * both alarms, then schedules them again each time the time-change signal emits.
 * notifyAndReschedule is run by the background services when an alarm fires. Each scheduling pass
 * computes only the next occurrence from the current clock.
 */
package com.obnenor.archeology.notification

import android.annotation.SuppressLint
import android.content.Context
import app.common.isWeekend
import app.common.observeOnMain
import app.util.ActivityTracker
import com.digger.pixel3d.game.R
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import java.util.Calendar

internal class DailyNotifier(
    private val context: Context,
    private val timeChangedEvent: NotificationSignal,
    private val activityTracker: ActivityTracker,
    private val notificationMaster: NotificationHelper,
    private val alarmScheduler: AlarmScheduler) {

    /**
     * Title and subtitle resource pairs. The third pair is listed twice, so random picks choose it
     * in 2 of 10 cases.
     */
    private val notificationTexts = listOf(
        Pair(R.string.local_continue_excavation_title1, R.string.local_continue_excavation_subtitle1),
        Pair(R.string.local_continue_excavation_title2, R.string.local_continue_excavation_subtitle2),
        Pair(R.string.local_continue_excavation_title3, R.string.local_continue_excavation_subtitle3),
        Pair(R.string.local_continue_excavation_title3, R.string.local_continue_excavation_subtitle3),
        Pair(R.string.local_continue_excavation_title4, R.string.local_continue_excavation_subtitle4),
        Pair(R.string.local_continue_excavation_title5, R.string.local_continue_excavation_subtitle5),
        Pair(R.string.local_continue_excavation_title6, R.string.local_continue_excavation_subtitle6),
        Pair(R.string.local_continue_excavation_title7, R.string.local_continue_excavation_subtitle7),
        Pair(R.string.local_continue_excavation_title8, R.string.local_continue_excavation_subtitle8),
        Pair(R.string.local_continue_excavation_title9, R.string.local_continue_excavation_subtitle9)

    )

    /**
     * Returns today at 20:26:00.000 local time, or a later day at that time if that moment has
     * already passed. For example, a call at 21:00 returns tomorrow at 20:26, while a call at
     * 20:00 returns today at 20:26.
     */
    private fun nextDailyTime(): Long {
        val result = Calendar.getInstance()
        val time = result.timeInMillis
        result.set(Calendar.SECOND, 0)
        result.set(Calendar.MILLISECOND, 0)
        result.set(Calendar.HOUR_OF_DAY, 20)
        result.set(Calendar.MINUTE, 26)
        // Adding to DAY_OF_MONTH lets Calendar roll over month and year ends.
        while (result.timeInMillis < time) {
            result.add(Calendar.DAY_OF_MONTH, 1)
        }
        return result.timeInMillis
    }

    private fun nextWeekendTime(): Long {
        val result = Calendar.getInstance()
        val time = result.timeInMillis
        result.set(Calendar.SECOND, 0)
        result.set(Calendar.MILLISECOND, 0)
        result.set(Calendar.HOUR_OF_DAY, 13)
        result.set(Calendar.MINUTE, 26)
        // Steps one day at a time until the candidate is not in the past and isWeekend holds, so
        // it lands on the first qualifying day at 13:26.
        while (result.timeInMillis < time || !result.isWeekend()) {
            result.add(Calendar.DAY_OF_MONTH, 1)
        }
        return result.timeInMillis
    }

    private fun scheduleDailyNotifications() {
        Timber.d("Schedule daily notifications")
        val dailyTime = nextDailyTime()
        val weekendTime = nextWeekendTime()
        alarmScheduler.scheduleAlarm(NotificationType.Daily, dailyTime)
        alarmScheduler.scheduleAlarm(NotificationType.DailyWeekend, weekendTime)
    }

    /**
     * Should run once at startup. The returned subscription is not stored, so a reschedule happens
     * on every signal emission for as long as the stream lives.
     */
    @SuppressLint("CheckResult")
    fun start() {
        scheduleDailyNotifications()
        timeChangedEvent.observe()
            .observeOnMain()
            .subscribeBy(onNext = {
                scheduleDailyNotifications()
            })
    }

    /**
     * Both alarms are always rescheduled. The notification itself is skipped while
     * activityTracker.isStarted is true.
     */
    fun notifyAndReschedule(type: NotificationType) {
        if (!activityTracker.isStarted) {
            showRandomNotification(type)
        }
        scheduleDailyNotifications()
    }

    private fun showRandomNotification(type: NotificationType) {
        // random throws on an empty list; here the list is fixed at ten entries.
        val text = notificationTexts.random()
        val title = context.getString(text.first)
        val body = context.getString(text.second)
        notificationMaster.showNotification(type, 1, title, body)
    }
}
