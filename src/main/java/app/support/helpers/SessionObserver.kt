/*
 * Runs a callback each time the foreground tracker emits true and ignores false states.
 */
package app.support.helpers

import android.annotation.SuppressLint
import app.modules.common.foreground.ForegroundTracker
import io.reactivex.rxkotlin.subscribeBy

@SuppressLint("CheckResult")
internal fun observeSessionChange(sessionTracker: ForegroundTracker, onChange: () -> Unit) {
    // The Disposable from subscribeBy is not kept, so nothing here detaches the callback. It runs
    // for as long as the stream emits.
    sessionTracker.stateObservable
            .filter { it }
            .subscribeBy(onNext = {
                onChange.invoke()
            })
}
