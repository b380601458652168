/*
 * Hosts the libGDX game inside an Android activity and coordinates startup, navigation, deeplinks
 * and the debug panel around it. onCreate binds the activity scope, builds the game view, clears
 * restored fragments and attaches the router before any startup stream runs. Two Rx chains wait on
 * game signals, consent and session state; the first reveals the gallery or the consent screen,
 * and the second fires session-start events and replays a pending deeplink. Each subscription goes
 * into destroyDisposables, which onDestroy clears before closing feature Koin scopes. Router
 * callbacks are driven through the transition helpers at the bottom.
 */
package com.obnenor.archeology.app

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.obnenor.archeology.ads.AdsManager
import com.obnenor.archeology.ads.SubscriptionManager as PremiumManager
import app.analytics.AnalyticsTracker as Analytics
import app.treasure.TreasureRepository
import app.debug.DebugFragment
import app.debug.ShakeController as Shaker
import app.scopes.getOrCreateActivityScope as activityScope
import app.scopes.bindActivityScope
import app.model.GameApp
import app.campaign.GameEvent
import app.campaign.CampaignManager as GandalfAnalytics
import app.campaign.CampaignHandler as GandalfEventHandler
import com.obnenor.archeology.notification.PremiumScreenTracker
import com.obnenor.archeology.notification.NotificationType
import com.obnenor.archeology.notification.getNotificationType
import app.terrain.Biome
import app.common.enableImmersiveMode
import app.common.applyImmersiveFlags
import app.common.observeOnMain
import app.common.observeSessionActive
import app.common.popBackStackImmediateSafely
import app.modules.common.consent.ConsentManager
import app.modules.common.foreground.ForegroundTracker
import com.digger.pixel3d.game.R
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badlogic.gdx.backends.android.FragmentActivityApplication
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

class MainActivity : FragmentActivityApplication(), AndroidFragmentApplication.Callbacks {
    private val router: Router by inject()
    private val shaker: Shaker by inject()
    private val gdpr: ConsentManager by inject()
    private val analytics: Analytics by inject()
    private val adsManager: AdsManager by activityScope().inject()
    private val sessionTracker: ForegroundTracker by inject()
    private val premiumManager: PremiumManager by inject()
    private val gandalfEventHandler: GandalfEventHandler by activityScope().inject()
    private val gandalfAnalytics: GandalfAnalytics by inject()
    private val splashController: SplashController by inject()
    private val treasureRepository: TreasureRepository by inject()
    private val comeBackController: PremiumScreenTracker by inject()
    private lateinit var gdxGame: GameApp
    private val transitionState = PendingResultStore()
    private val startDisposables = CompositeDisposable()
    private val destroyDisposables = CompositeDisposable()

    private fun observeStartup() {
        // combineLatest emits only after all three sources have emitted once. After that it emits
        // again whenever any of them emits, so the filtered stream passes every time session, game
        // completion and consent are all true together, not just once.
        val isReady = Observables
            .combineLatest(observeSessionActive(sessionTracker), gdxGame.completedSubject, gdpr.granted.distinctUntilChanged()) { sessionActive, gameReady, isGdprGranted ->
                sessionActive && gameReady && isGdprGranted
            }
            .filter { it }
        isReady
            .observeOnMain()
            .subscribeBy(onNext = {
                gandalfAnalytics.onSessionStart()
                gandalfEventHandler.handleEvent(GameEvent.SessionStart)
                handleDeeplink()
                with(analytics) {
                    // take(1) reports only the subscription status current at launch, so later
                    // status changes do not log extra launches.
                    premiumManager.observeSubscriptionStatus().take(1)
                        .subscribe { trackAppLaunch(it) }
                }
            }).addTo(destroyDisposables)
    }

    private fun observeGdxState() {
        // The first true from drawnSubject opens the gallery once, and take(1) ends the
        // subscription.
        gdxGame.drawnSubject
            .observeOnMain()
            .filter { it }
            .take(1)
            .subscribeBy(onNext = { router.openGallery() })
            .addTo(destroyDisposables)
        // After the first true completion, consent is read once: if it is granted the splash is
        // scheduled to hide, otherwise the consent screen opens.
        gdxGame
            .completedSubject
            .observeOnMain()
            .filter { it }
            .take(1)
            .switchMap { gdpr.granted }
            .take(1)
            .subscribeBy(onNext = { accepted ->
                if (accepted) {
                    splashController.scheduleHide(2)
                } else {
                    router.openGdpr()
                }
            })
            .addTo(destroyDisposables)
    }

    override fun onBackPressed() {
        // The router handles the press itself when it returns true; otherwise the default activity
        // behaviour runs.
        when (router.consumeBackPress()) {
            true -> Unit
            false -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the activity scope exists before activity-scoped
        // dependencies such as adsManager are first resolved below.
        bindActivityScope()
        super.onCreate(savedInstanceState)
        window.enableImmersiveMode()
        setContentView(R.layout.activity_main)
        splashController.attachActivity(this)
        splashController.onSplashProgress(2)
        adsManager.attach(this)
        // Hardware volume keys adjust the media stream rather than the ringer.
        volumeControlStream = AudioManager.STREAM_MUSIC
        val config = AndroidApplicationConfiguration()
            .apply {
                // In libGDX, numSamples sets the multisampling count and r, g, b set the bits per
                // colour channel. disableAudio turns off the backend's own audio.
                numSamples = 2
                disableAudio = true
                r = 8
                g = 8
                b = 8
            }
        gdxGame = GameApp()
        // Subscribed before the game is handed to the backend, so the listeners are in place once
        // it starts reporting state.
        observeGdxState()
        val gameView = initializeForView(gdxGame, config)
        val layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        gdxContainer.addView(gameView, layoutParams)
        // Clean up the back stack and fragments restored from a saved instance state
        repeat(supportFragmentManager.backStackEntryCount) { supportFragmentManager.popBackStackImmediateSafely() }
        // Fragments that survive the back-stack pops are removed in one transaction, so the router
        // always starts from an empty fragment manager.
        val restored = supportFragmentManager.fragments
        if (restored.isNotEmpty()) {
            supportFragmentManager.beginTransaction().run {
                for (fragment in supportFragmentManager.fragments) {
                    remove(fragment)
                }
                commitNowAllowingStateLoss()
            }
        }
        router.attach(this)
        observeStartup()
    }

    override fun onDestroy() {
        // Cleared first so that no Rx callback reaches the router or splash after they are
        // detached.
        destroyDisposables.clear()
        splashController.detach()
        super.onDestroy()
        router.detach()
        // getScopeOrNull returns null for a scope that was never created, so closing a feature
        // that was never opened is skipped.
        getKoin().getScopeOrNull("gallery scope")?.close()
        getKoin().getScopeOrNull("sharing scope")?.close()
        getKoin().getScopeOrNull("excavation scope")?.close()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets handleDeeplink read the new extras instead of the
        // launch intent.
        setIntent(intent)
        handleDeeplink()
    }

    override fun onPause() {
        transition.cancel()
        super.onPause()
        shaker.stop()
    }

    override fun onResume() {
        super.onResume()
        window.applyImmersiveFlags()
        // Each shake shows the debug fragment, but only when it is not already on screen, so
        // repeated shakes do not stack copies.
        shaker.start(this) {
            if (!DebugFragment.isShowing(supportFragmentManager)) {
                DebugFragment.show(supportFragmentManager)
            }
        }
        transition.tick()
    }

    override fun onStop() {
        startDisposables.clear()
        super.onStop()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        comeBackController.onAppClosed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.applyImmersiveFlags()
        }
    }
    private fun handleDeeplink() {
        // Bails out until consent, game setup and game completion all hold. The startup stream
        // calls this again once they do, so a deeplink received early is kept until then.
        if (!gdpr.isGranted()) return
        if (!::gdxGame.isInitialized) return
        if (!gdxGame.completedSubject.value!!) return
        if (!intent.hasExtra("deeplink")) return
        val type = intent.getNotificationType()
        if (type != null) {
            analytics.trackDeepLink(type)
        }
        val deeplink = intent.getIntExtra("deeplink", 1)
        // The extra is removed before dispatch, so a later call from onNewIntent or a repeated
        // session start does not handle the same deeplink twice.
        intent.removeExtra("deeplink")
        when (deeplink) {
            2 -> {
                val treasureId = intent.getStringExtra("treasureId") ?: return
                // Only the first lookup result is used. It is skipped if the treasure is absent or
                // already cleared; otherwise the router backs out to the gallery first when needed
                // and then opens the excavation.
                treasureRepository.getTreasureById(treasureId)
                    .take(1)
                    .filter { !it.isEmpty }
                    .map { it.value!! }
                    .filter { it.isCleared.not() }
                    .observeOnMain()
                    .subscribeBy(onNext = { treasure ->
                        if (router.currentScreen != Page.Gallery) router.onBackPressed(true)
                        router.openExcavation(treasure)
                    })
                    .addTo(destroyDisposables)
            }
            1 -> {
                // The extra is used as an ordinal index, and getOrNull gives null for the default
                // -1 or any out-of-range value, so nothing is sent.
                val pack = NotificationType.values().getOrNull(intent.getIntExtra("notification", -1))
                if (pack == NotificationType.Remote) gandalfEventHandler.handleEvent(GameEvent.RemoteNotificationSubscription)
            }
        }
    }

    fun runTransition() {
        // When the release finishes, the router is told the transition has ended.
        transition.startRelease { router.onTransitionFinished() }
    }

    fun getGdxGame(): GameApp = gdxGame

    /**
     * Returns the same store instance for the whole life of the activity.
     */
    fun getTransitionState(): PendingResultStore = transitionState

    fun hideTransition() {
        transition.reset()
    }

    fun showTransitionTo(biome: Biome?) {
        // The router gets its midpoint callback once the fill completes, which is when screens can
        // be swapped behind the cover.
        transition.startFill(biome) { router.onTransitionInTheMiddle() }
    }
}
