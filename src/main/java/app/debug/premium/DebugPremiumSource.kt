/*
 * Backs the premium flags with debug preferences, so the force-premium and super-hammer values
 * follow whatever those preferences hold.
 */
package app.debug.premium

import android.annotation.SuppressLint
import app.debug.DebugPrefs
import io.reactivex.Observable

@SuppressLint("CheckResult")
class DebugPremiumSource(private val debugPrefs: DebugPrefs) : PremiumSource() {

    /**
     * Reads ifpPref on each call, so it returns the current value of the same preference that
     * observeForcePremium streams.
     */
    override fun isForcePremium(): Boolean {
        return debugPrefs.ifpPref.get()
    }

    override fun observeForcePremium(): Observable<Boolean> = debugPrefs.ifpPref.asObservable()

    override fun observeSuperHammer(): Observable<Boolean> = debugPrefs.superHammerPref.asObservable()

}
