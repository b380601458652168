/*
 * Decides whether the app is in the foreground by counting started activities, and reports changes
 * as true or false on a subject. When the last activity stops outside a configuration change, the
 * state becomes MayStop and a delayed message is posted. A resume before it fires cancels it;
 * otherwise the state becomes Stopped and false is emitted. True is emitted only when leaving
 * Stopped, so brief gaps produce no events.
 */
package app.modules.common.foreground

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object ForegroundTracker : Application.ActivityLifecycleCallbacks, Handler.Callback {
    /**
     * Notifications about the foreground status.
     */
    val stateObservable: Observable<Boolean>
        get() = stateSubject
    private lateinit var app: Application
    private var activityCount = 0
    private var changingConfigurations: Boolean = false
    /**
     * Starts as Stopped, so the first resumed activity emits true.
     */
    private var state: LifecycleState = LifecycleState.Stopped
    /**
     * A PublishSubject, so subscribers see only changes made after they subscribe, not the current
     * state.
     */
    private val stateSubject: Subject<Boolean> = PublishSubject.create()

    private val handler: Handler = Handler(Looper.getMainLooper(), this)
    private var stopDelayMillis: Long = 2000L
    fun init(
        app: Application,
        stopDelayMillis: Long = 2000L
    ) {
        // Repeat calls are ignored, including their stopDelayMillis; setStopDelay changes it
        // later.
        if (this::app.isInitialized) return
        this.app = app
        this.stopDelayMillis = stopDelayMillis
        app.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Set threshold stop delay interval.
     * Default delay is 2000 ms.
     */
    fun setStopDelay(millis: Long) {
        // Affects only stops scheduled after this call; a pending message keeps its old delay.
        stopDelayMillis = millis
    }

    private fun cancelStop() {
        handler.removeMessages(1)
    }

    private fun scheduleStop() {
        cancelStop()
        // Removing first keeps at most one stop message pending.
        handler.sendEmptyMessageDelayed(1, stopDelayMillis)
    }

    override fun handleMessage(message: Message?): Boolean {
        // A late message after a resume finds Started and does nothing.
        if (state == LifecycleState.MayStop) transition(LifecycleState.Stopped)
        return true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        activityCount++
        changingConfigurations = false
    }

    override fun onActivityResumed(activity: Activity) {
        if (state != LifecycleState.Started) {
            transition(LifecycleState.Started)
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        activityCount--
        if (activityCount == 0) {
            // Only the last stop decides; during a rotation the state stays Started and no stop is
            // scheduled.
            changingConfigurations = activity.isChangingConfigurations
            if (!changingConfigurations) transition(LifecycleState.MayStop)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity?) {}

    private fun transition(newState: LifecycleState) {
        if (newState == state) return

        when (newState) {
            LifecycleState.Started -> {
                // Returning from MayStop emits nothing, since false was never sent.
                if (state == LifecycleState.Stopped) stateSubject.onNext(true)
                cancelStop()
            }
            LifecycleState.MayStop -> scheduleStop()
            LifecycleState.Stopped -> {
                stateSubject.onNext(false)
                cancelStop()
            }
        }

        state = newState
    }

}
