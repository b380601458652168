/*
 * Splits the foreground tracker's boolean state stream into its true and false values. The values
 * come either as Observables for the caller to subscribe to, or as immediate subscriptions that
 * call an action.
 */
package app.common

import android.annotation.SuppressLint
import app.modules.common.foreground.ForegroundTracker
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy

/**
 * Passes on only the false values from stateObservable.
 */
@SuppressLint("CheckResult")
fun observeSessionInactive(foregroundTracker: ForegroundTracker): Observable<Boolean> = foregroundTracker
        .stateObservable
        .filter { !it }

/**
 * Passes on only the true values.
 */
@SuppressLint("CheckResult")
fun observeSessionActive(foregroundTracker: ForegroundTracker): Observable<Boolean> = foregroundTracker
        .stateObservable
        .filter { it }

/**
 * Subscribes at once and calls action for each false value. The returned subscription is not kept.
 */
@SuppressLint("CheckResult")
fun onSessionInactive(foregroundTracker: ForegroundTracker, action: () -> Unit) {
    foregroundTracker
            .stateObservable
            .filter { !it }
            .subscribeBy(onNext = { action() })
}

/**
 * Subscribes at once and calls action for each true value.
 */
@SuppressLint("CheckResult")
fun onSessionActive(foregroundTracker: ForegroundTracker, action: () -> Unit) {
    foregroundTracker
            .stateObservable
            .filter { it }
            .subscribeBy(onNext = { action() })
}
