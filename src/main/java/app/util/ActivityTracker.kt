package app.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.lifecycle.ActivityCallbacks
import com.obnenor.archeology.app.MainActivity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** Keeps track of activity state.
 * [isStarted] and [resumed] get the state of any activity of the app.
 * [selectResumedSubject] can be parametrized to consider only [MainActivity]. */
internal class ActivityTracker : ActivityCallbacks {

    /**
     * Counts rather than flags, because a new activity starts before the old one stops: starting B
     * (2) then stopping A (1) keeps the state true.
     */
    private var startedCount = 0
    private var createdCount = 0
    private var mainStartedCount = 0
    private var mainCreatedCount = 0

    /**
     * Each subject starts at false, so blockingFirst and new subscribers get the current state at
     * once and never wait.
     */
    private val resumedSubject = BehaviorSubject.createDefault(false)
    private val hasStartedSubject = BehaviorSubject.createDefault(false)
    private val createdSubject = BehaviorSubject.createDefault(false)
    private val mainResumedSubject = BehaviorSubject.createDefault(false)
    private val mainStartedSubject = BehaviorSubject.createDefault(false)
    private val mainCreatedSubject = BehaviorSubject.createDefault(false)

    /** Returns true if any activity is started. See also [selectResumedSubject] and [resumed]. */
    val isStarted: Boolean
        get() = hasStartedSubject.blockingFirst()

    /** Returns true if any activity is resumed. See also [selectResumedSubject] and [isStarted]. */
    val resumed: Boolean?
        get() = resumedSubject.blockingFirst()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createdCount += 1
        // Only the 0 to 1 and 1 to 0 changes publish, so subscribers get no repeated values while
        // counts move.
        if (createdCount == 1) {
            createdSubject.onNext(true)
        }
        if (activity.isMainActivity) {
            mainCreatedCount += 1
            if (mainCreatedCount == 1) {
                mainCreatedSubject.onNext(true)
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        createdCount -= 1
        if (createdCount == 0) {
            createdSubject.onNext(false)
        }
        if (activity.isMainActivity) {
            mainCreatedCount -= 1
            if (mainCreatedCount == 0) {
                mainCreatedSubject.onNext(false)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Resumed state is not counted; the latest pause or resume callback decides the value.
        resumedSubject.onNext(false)
        if (activity.isMainActivity) {
            mainResumedSubject.onNext(false)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumedSubject.onNext(true)
        if (activity.isMainActivity) {
            mainResumedSubject.onNext(true)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount += 1
        if (startedCount == 1) {
            hasStartedSubject.onNext(true)
        }
        if (activity.isMainActivity) {
            mainStartedCount += 1
            if (mainStartedCount == 1) {
                mainStartedSubject.onNext(true)
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount -= 1
        if (startedCount == 0) {
            hasStartedSubject.onNext(false)
        }
        if (activity.isMainActivity) {
            mainStartedCount -= 1
            if (mainStartedCount == 0) {
                mainStartedSubject.onNext(false)
            }
        }
    }

    /**
     * Only lifecycle callbacks delivered after this call change the counts.
     */
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    /** Returns subject that publishes active state.
     * @param onlyMainActivity If true subject will consider only main activity state.
     * Otherwise, subject will consider any activity state. */
    fun selectResumedSubject(onlyMainActivity: Boolean): Observable<Boolean> {
        return if (onlyMainActivity) {
            mainResumedSubject
        } else {
            resumedSubject
        }
    }

    /**
     * Subclasses of MainActivity also count as main activity.
     */
    private val Activity.isMainActivity
        get() = this is MainActivity
}
