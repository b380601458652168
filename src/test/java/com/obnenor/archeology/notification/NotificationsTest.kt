/*
 * Tests the notification jobs through Robolectric's alarm, job and notification shadows: starters
 * set alarms, firing an alarm queues a job, and the test runs the job's onHandleWork itself so the
 * notification is posted. Unless the manifest's App runs, start builds a Koin graph of the
 * notifiers and their dependencies around a ScreenNavigator that sits on the premium page and
 * counts back presses. Tests that move the clock change the default time zone; stop restores it
 * and stops Koin. The helpers check that alarms fall on the first matching local slot and that
 * each tap opens MainActivity with the expected extras.
 */
package com.obnenor.archeology.notification

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.analytics.AnalyticsTracker
import app.analytics.CrashReporter
import app.analytics.FacebookAnalytics
import app.analytics.FlurryAnalytics
import app.common.isWeekend
import app.config.RemoteConfigManager
import app.debug.DebugPrefs
import app.debug.premium.DebugPremiumSource
import app.modules.common.consent.ConsentManager
import app.premium.PremiumArgs
import app.premium.PremiumFragment
import app.prefs.GeneralPrefs
import app.screens.AppHarness
import app.tools.ToolManager
import app.tools.ToolPrefs
import app.tools.ToolStateStore
import com.obnenor.archeology.ads.SubscriptionManager
import com.obnenor.archeology.ads.initSubscriptions
import com.obnenor.archeology.app.App
import com.obnenor.archeology.app.Page
import com.obnenor.archeology.app.ScreenNavigator
import app.content.ContentUpdater
import app.modules.common.foreground.ForegroundTracker
import app.realm.initialize
import app.realm.rx.RealmRepository
import app.side.switchmaps.Excavation
import app.treasure.SavingStatus
import app.treasure.TreasureRepository
import app.util.ActivityTracker
import androidx.core.app.JobIntentService
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import stubs.HostRunner
import java.time.Duration
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(HostRunner::class)
class NotificationsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val alarmManager = app.getSystemService(AlarmManager::class.java)
    private val notificationManager = app.getSystemService(NotificationManager::class.java)
    private val mainLooper = shadowOf(Looper.getMainLooper())
    /**
     * Saved at construction so that stop can restore the zone the tests change.
     */
    private val zone = TimeZone.getDefault()
    /**
     * Reports the premium page as current, has no activity and only counts back presses.
     */
    private val navigator = object : ScreenNavigator {
        override val activity: Activity? = null
        override var currentScreen: Page? = Page.Premium
        var backPresses = 0
        override fun onBackPressed(forcePop: Boolean) { backPresses++ }
        override val previousScreen: Page? = null
        override fun openPage(screen: Page, configure: ((com.obnenor.archeology.app.Router.NavigationOptions) -> Unit)?) {}
    }

    @Before
    fun start() {
        // the manifest's App starts its own modules
        if (app is App) return
        startKoin {
            androidContext(app)
            modules(module {
                single { NotificationSignal() }
                single { NotificationHelper(app) }
                single { ActivityTracker() }
                single { AlarmScheduler(app, alarmManager) }
                // Each get() resolves a constructor argument by type from this same module.
                single { DailyNotifier(app, get(), get(), get(), get()) }
                single { IncompleteArtNotifier(app, get(), get(), get(), ForegroundTracker,
                    TreasureRepository(RealmRepository(), SavingStatus())) }
                single { ConsentManager(app) }
                single { AnalyticsTracker(get(), FacebookAnalytics(app, get()), CrashReporter(app), FlurryAnalytics(app, get())) }
                single { DebugPremiumSource(DebugPrefs(app)) }
                single { ToolStateStore(ToolPrefs(app), get()) }
                single { SubscriptionManager(app, get<DebugPremiumSource>(), navigator, GeneralPrefs(app), ForegroundTracker, get()) }
                single { ToolManager(RemoteConfigManager(ForegroundTracker), get(), get<DebugPremiumSource>(), ToolPrefs(app), get()) }
                single { RechargeNotifier(app, get(), get(), get(), ForegroundTracker, get(), get(), get()) }
                single { PremiumScreenTracker(app, GeneralPrefs(app), get(), navigator) }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        TimeZone.setDefault(zone)
    }

    /**
     * An alarm's type is read back from the intent saved in its PendingIntent, so alarms of other
     * types are ignored.
     */
    private fun alarms(type: NotificationType): List<ScheduledAlarm> = shadowOf(alarmManager).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.getNotificationType() == type }

    /**
     * single() fails when there is no alarm of that type, or more than one.
     */
    private fun alarm(type: NotificationType): ScheduledAlarm = alarms(type).single()

    private fun work(service: Class<*>) {
        @Suppress("UNCHECKED_CAST")
        val worker = Robolectric.buildService(service as Class<Service>).create().get()
        // onHandleWork is protected, so reflection calls it with an empty intent, running the
        // job's body on this thread instead of through the job scheduler.
        JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(worker, Intent())
    }

    /** Fires the alarm, then does the job the receiver queued, as the job scheduler would. */
    private fun fire(alarm: ScheduledAlarm, jobId: Int, service: Class<*>) {
        shadowOf(alarmManager).fireAlarm(alarm)
        // Idling lets the receiver run and queue its job.
        mainLooper.idle()
        // A fired alarm has been taken off the scheduled list.
        assertTrue(alarm !in shadowOf(alarmManager).scheduledAlarms)
        // The pending job under this id must name the expected service class.
        val job = shadowOf(app.getSystemService(JobScheduler::class.java)).getPendingJob(jobId)!!
        assertEquals(service.name, job.service.className)
        work(service)
    }

    private fun tapIntent(id: Int): Intent {
        val notification = shadowOf(notificationManager).getNotification(id)
        assertEquals("main", notification.channelId)
        return shadowOf(notification.contentIntent).savedIntent.also {
            assertEquals("com.obnenor.archeology.app.MainActivity", it.component!!.className)
            // The tap's intent must carry FLAG_ACTIVITY_CLEAR_TOP.
            assertTrue(it.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        }
    }

    /** [time] is at hour:minute local time, after [from], and the slot before it was before [to]. */
    private fun assertNextSlot(time: Long, from: Long, to: Long, hour: Int, minute: Int, weekend: Boolean) {
        val slot = Calendar.getInstance().apply { timeInMillis = time }
        // The slot falls exactly on hour:minute, with zero seconds and milliseconds.
        assertEquals(listOf(hour, minute, 0, 0), listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE,
            Calendar.SECOND, Calendar.MILLISECOND).map { slot.get(it) })
        // from is read before the call and to after it, so neither bound is upset by the clock
        // moving during the call.
        assertTrue(time >= from)
        assertTrue(!weekend || slot.isWeekend())
        // Steps back one day, or for a weekend slot back to the previous weekend day, and that
        // earlier slot must be before to, so the alarm is the first slot and not a later one.
        // Example: at Tuesday 21:00 a Wednesday 20:26 alarm passes, because Tuesday 20:26 is
        // already past; a Thursday alarm fails. A Sunday slot steps back to Saturday, and a
        // Saturday slot steps back past Friday to the previous Sunday.
        do slot.add(Calendar.DAY_OF_MONTH, -1) while (weekend && !slot.isWeekend())
        assertTrue(slot.timeInMillis < to)
    }

    @Test
    fun `the daily alarm is set for the next 20-26, and when it fires a reminder that opens the app is posted and the alarm set again`() {
        val before = System.currentTimeMillis()
        NotificationStarter.start(app)
        val daily = alarm(NotificationType.Daily)
        assertNextSlot(daily.triggerAtTime, before, System.currentTimeMillis(), 20, 26, false)
        // The alarm uses wall-clock time, wakes the device and may fire while it idles.
        assertTrue(daily.allowWhileIdle && daily.type == AlarmManager.RTC_WAKEUP)

        // 10001 is the job id the daily receiver has to queue.
        fire(daily, 10001, DailyNotificationService::class.java)

        val posted = shadowOf(notificationManager).getNotification(NotificationType.Daily.value)
        // The nine title and subtitle pairs come from resources named
        // local_continue_excavation_title1 through local_continue_excavation_subtitle9; the posted
        // pair must be one of them.
        val texts = (1..9).map { n ->
            listOf("title", "subtitle").map { app.getString(app.resources.getIdentifier(
                "local_continue_excavation_$it$n", "string", app.packageName)) }
        }
        assertTrue(listOf(posted.extras.getCharSequence("android.title").toString(), posted.extras.getCharSequence("android.text").toString()) in texts)
        // The channel is named after the app.
        assertEquals(app.getString(com.digger.pixel3d.game.R.string.true_app_name),
            notificationManager.getNotificationChannel("main").name)
        val tap = tapIntent(NotificationType.Daily.value)
        assertEquals(1, tap.getIntExtra("deeplink", 0))
        assertEquals(NotificationType.Daily, tap.getNotificationType())
        // Firing set the alarm again, and because the clock did not move it points at the same
        // slot.
        assertEquals(daily.triggerAtTime, alarm(NotificationType.Daily).triggerAtTime)
    }

    @Test
    fun `a time zone change re-plans the daily and weekend alarms for the new local time`() {
        NotificationStarter.start(app)
        // every whole-hour offset: the local clock passes 13:26 and 20:26 and more than one weekday
        for (offset in -12..14) {
            // The format gives zone names such as GMT-12, GMT+0 and GMT+14.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(offset)))
            val before = System.currentTimeMillis()
            // The time zone broadcast alone must make the app plan both alarms again.
            app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
            mainLooper.idle()
            val after = System.currentTimeMillis()
            assertNextSlot(alarm(NotificationType.Daily).triggerAtTime, before, after, 20, 26, false)
            assertNextSlot(alarm(NotificationType.DailyWeekend).triggerAtTime, before, after, 13, 26, true)
        }
    }

    /**
     * The store is initialized and seeded after the repository is constructed and before it is
     * returned.
     */
    private fun seededTreasures() = TreasureRepository(RealmRepository(), SavingStatus()).also {
        initialize(app)
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { ContentUpdater().seedDefaults(it) } }
    }

    /** Sets a default time zone in which the local clock reads [day] [hour]:[minute] now. */
    private fun localClock(day: Int, hour: Int, minute: Int) {
        // Example: if UTC now is Wednesday 10:00 and the target is Friday 20:30, the day is set
        // within the same calendar week. The difference of two days and 10.5 hours, 210,600,000
        // ms, becomes the zone's raw offset; an Int holds offsets of up to about 24.8 days.
        // Seconds stay as they are, and the offset may be negative.
        val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val local = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_WEEK, day); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) }
        TimeZone.setDefault(SimpleTimeZone((local.timeInMillis - now.timeInMillis).toInt(), "local"))
    }

    @Test
    fun `the weekend alarm is the next Saturday or Sunday 13-26 ahead, the daily one the next 20-26`() {
        NotificationStarter.start(app)
        // local clock (day, hour, minute) to days ahead of the weekend alarm and of the daily one
        mapOf(listOf(Calendar.FRIDAY, 20, 30) to (1 to 1), listOf(Calendar.SATURDAY, 13, 20) to (0 to 0),
            listOf(Calendar.SATURDAY, 13, 30) to (1 to 0), listOf(Calendar.SUNDAY, 13, 30) to (6 to 0),
            listOf(Calendar.SUNDAY, 20, 30) to (6 to 1)).forEach { (clock, days) ->
            localClock(clock[0], clock[1], clock[2])
            // A change of the clock itself must also make the app plan again.
            app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
            mainLooper.idle()
            // Builds the expected slot from the new local clock: the days ahead, then
            // hour:26:00.000.
            fun slot(ahead: Int, hour: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, ahead)
                set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 26); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
            assertEquals("$clock", slot(days.first, 13), alarm(NotificationType.DailyWeekend).triggerAtTime)
            assertEquals("$clock", slot(days.second, 20), alarm(NotificationType.Daily).triggerAtTime)
        }
    }

    @Test
    fun `30 minutes after the app goes to the background the latest unfinished treasure is announced`() {
        // The saved site makes amphora the latest unfinished treasure.
        seededTreasures().saveExcavation(Excavation("amphora", 4, 4, 4, emptyList())).blockingAwait()
        TreasureNotificationStarter.start(app)

        // the tracker as App's subscription setup registers it (ForegroundTracker.init); its stop delay is 2 s
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        ForegroundTracker.onActivityStarted(activity)
        ForegroundTracker.onActivityResumed(activity)
        ForegroundTracker.onActivityStopped(activity)
        // At 1999 ms the 2 s stop delay has not yet passed, so no reminder has been set.
        mainLooper.idleFor(Duration.ofMillis(1999))
        // (WorkManager's own alarm, set at its start, is there as on a device)
        assertTrue(alarms(NotificationType.IncompleteArt).isEmpty())
        val before = System.currentTimeMillis()
        // The last millisecond completes the delay.
        mainLooper.idleFor(Duration.ofMillis(1))
        val reminder = alarm(NotificationType.IncompleteArt)
        // The reminder is set 30 minutes after the stop, with up to 1 s allowed for time that
        // passed meanwhile.
        assertTrue(reminder.triggerAtTime - before in 30 * 60_000L..30 * 60_000L + 1000)

        // 10004 is the job id the reminder's receiver has to queue.
        fire(reminder, 10004, IncompleteNotificationService::class.java)
        // the treasure is read on Realm's thread and posted on the main one
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 s of real time, idling the main looper on each round so the posted
        // notification goes out.
        while (shadowOf(notificationManager).allNotifications.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            mainLooper.idle()
        }
        val tap = tapIntent(NotificationType.IncompleteArt.value)
        // Deeplink 2 plus the treasure id are the extras MainActivity turns into that treasure's
        // excavation.
        assertEquals(2, tap.getIntExtra("deeplink", 0))
        assertEquals("amphora", tap.getStringExtra("treasureId"))
        assertEquals(NotificationType.IncompleteArt, tap.getNotificationType())
    }

    @Test
    fun `the unfinished treasure is the latest started one not cleared, and none before one is started`() {
        val treasures = seededTreasures()
        // Before any save there is no unfinished treasure.
        assertTrue(treasures.getLatestTreasure().blockingFirst().isEmpty)
        for (id in listOf("dino", "amphora", "helmet")) {
            treasures.saveExcavation(Excavation(id, 4, 4, 4, emptyList())).blockingAwait()
            // The pauses keep save times distinct, so helmet is the newest, then amphora, then
            // dino.
            Thread.sleep(5)
        }
        treasures.clearTreasure("helmet").blockingAwait()
        // helmet is the newest but cleared, so amphora, the next newest, is returned.
        assertEquals("amphora", treasures.getLatestTreasure().blockingFirst().value!!.id)
    }

    @Test
    fun `the tools-repaired reminder is posted for a free user and skipped for premium`() {
        // Subscriptions are set up before the job reads the premium state.
        initSubscriptions(app)
        // With ifpPref set, running the job posts nothing; the test name ties this case to
        // premium.
        DebugPrefs(app).ifpPref.set(true)
        work(RepairedToolsService::class.java)
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())

        DebugPrefs(app).ifpPref.set(false)
        // With ifpPref cleared, the same job posts the reminder.
        work(RepairedToolsService::class.java)
        val tap = tapIntent(NotificationType.RepairedTool.value)
        assertEquals(1, tap.getIntExtra("deeplink", 0))
        assertEquals(NotificationType.RepairedTool, tap.getNotificationType())
    }

    @Test
    fun `leaving the first premium screen sends one come-back, and the return leaves that screen`() {
        val tracker = app.get<PremiumScreenTracker>()
        tracker.onPremiumScreenShown()
        tracker.onAppClosed()
        tracker.onAppClosed()
        // The second close did not send another notification.
        assertEquals(1, shadowOf(notificationManager).allNotifications.size)
        assertEquals(NotificationType.ComeBack, tapIntent(NotificationType.ComeBack.value).getNotificationType())
        tracker.onPremiumScreenResumed()
        tracker.onPremiumScreenResumed()
        // Two resumes lead to a single back press on the navigator.
        assertEquals(1, navigator.backPresses)

        // only the very first premium screen counts
        tracker.onPremiumScreenShown()
        tracker.onAppClosed()
        assertEquals(1, shadowOf(notificationManager).allNotifications.size)
    }

    @Test
    @Config(application = App::class)
    fun `a push is posted as a remote notification whose tap opens the premium campaign, and a new token reaches AppsFlyer`() {
        // Under the App configuration start returned early, and AppHarness supplies the running
        // activity used below; close runs in finally even after a failed assertion.
        val h = AppHarness()
        try {
            // the app's own entry for the push service's event, started as the host starts it
            val entry = app.packageManager.resolveService(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(Class.forName(entry!!.serviceInfo.name) as Class<FirebaseMessagingService>)
                .create().get()
            // the Bundle of a message as FCM delivers it: data keys, the notification part under gcm.n.
            fun message(vararg values: Pair<String, String>) = RemoteMessage(Bundle().apply {
                putString("from", "1234567890"); putString("google.message_id", "0:1")
                values.forEach { (key, value) -> putString(key, value) }
            })
            // A message with only data keys posts nothing.
            service.onMessageReceived(message("offer" to "weekly"))
            assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
            // With the notification keys present, the title and body are posted under the Remote
            // id.
            service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "New tools", "gcm.n.body" to "Dig deeper"))
            val posted = shadowOf(notificationManager).getNotification(NotificationType.Remote.value)
            assertEquals(listOf("New tools", "Dig deeper"), listOf("android.title", "android.text").map { posted.extras.getCharSequence(it).toString() })
            assertEquals(NotificationType.Remote, tapIntent(NotificationType.Remote.value).getNotificationType())

            // the tap reaches the running MainActivity (singleTask), which asks the campaigns for a free user's offer
            posted.contentIntent.send()
            // Sending the content intent records a start of MainActivity, which is handed to the
            // running activity as a new intent.
            h.controller.newIntent(shadowOf(app).nextStartedActivity)
            h.waitFor("the premium page") { h.page<PremiumFragment>()?.isResumed == true }
            // The premium page's source names the remote notification entry.
            assertEquals("remoteNotificationSubscription", PremiumArgs.fromBundle(h.page<PremiumFragment>()!!.arguments).source)

            service.onNewToken("push-token-1")
            // The new token has to reach AppsFlyerLib as an uninstall token.
            assertTrue("uninstallToken push-token-1" in AppsFlyerLib.received)
        } finally {
            h.close()
        }
    }
}
