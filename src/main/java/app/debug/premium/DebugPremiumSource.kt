package app.debug.premium

import android.annotation.SuppressLint
import app.debug.DebugPrefs
import io.reactivex.Observable

/**
 * Every flag maps to a DebugPrefs entry; isForcePremium reads the same entry observeForcePremium
 * streams.
 */
@SuppressLint("CheckResult")
class DebugPremiumSource(private val debugPrefs: DebugPrefs) : PremiumSource() {

    override fun isForcePremium(): Boolean {
        return debugPrefs.isForcePremium.get()
    }

    override fun observeForcePremium(): Observable<Boolean> = debugPrefs.isForcePremium.asObservable()

    override fun observeSuperHammer(): Observable<Boolean> = debugPrefs.superHammer.asObservable()

}
