package app.util

import android.annotation.SuppressLint
import app.modules.common.consent.ConsentManager
import io.reactivex.rxkotlin.subscribeBy

/** Runs [onReady] once, on the first `true` value of the status. */
@SuppressLint("CheckResult")
fun runWhenReady(consentManager: ConsentManager, onReady: () -> Unit) {
    // The subscription is not kept; take(1) ends it after the first true, otherwise it stays
    // alive.
    consentManager.granted
        .filter { it }
        .take(1)
        .subscribeBy {
            onReady.invoke()
        }
}
