/*
 * Counts app sessions in GandalfPreferences. After startSession has been called, each true state
 * from the foreground tracker raises the stored counter by one. The constructor initialises the
 * tracker and subscribes immediately. startSession enables counting once, and later calls do
 * nothing.
 */
package app.support

import android.annotation.SuppressLint
import android.app.Application
import app.campaigns.GandalfPreferences
import app.modules.common.foreground.ForegroundTracker
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject

internal class SessionCounter(private val application: Application,
                              private val storage: GandalfPreferences,
                              private val sessionTracker: ForegroundTracker) {
    /**
     * Guards the single emission in startSession and every increment.
     */
    private var enabled = false
    private var sessionSubject = PublishSubject.create<Boolean>()

    val sessionCount: Int
        get() = storage.getSessionCounter().get()

    init {
        observeSession()
    }

    @SuppressLint("CheckResult")
    fun startSession() {
        if (enabled) {
            return
        }
        // This is set before onNext, so the increment that the emission triggers passes the
        // enabled check.
        enabled = true

        sessionSubject.onNext(true)
    }

    private fun incrementSessionCount() {
        if (enabled) {
            // Read, add one and write back: a stored 4 becomes 5.
            storage.getSessionCounter().set(storage.getSessionCounter().get() + 1)
        }
    }

    @SuppressLint("CheckResult")
    private fun observeSession() {
        sessionTracker.init(application)

        // Counts only once both a started session and a foreground change have been seen
        Observables.combineLatest(sessionChanges(), sessionSubject)
                .subscribe {
                    // The subject's true stays latest, so combineLatest fires again for every
                    // later foreground event. A foreground event seen before startSession is
                    // counted once, when the session starts.
                    incrementSessionCount()
                }
    }


    /**
     * Only true states pass, so going to the background never counts.
     */
    private fun sessionChanges(): Observable<Boolean> = sessionTracker
            .stateObservable
            .filter { it }
}
