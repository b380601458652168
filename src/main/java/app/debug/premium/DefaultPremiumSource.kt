/*
 * Supplies fixed premium flags, with both force-premium and super-hammer always false.
 */
package app.debug.premium

import io.reactivex.Observable

class DefaultPremiumSource() : PremiumSource() {

    /**
     * Nothing in this class reassigns it, so isForcePremium returns false, the same as each
     * single-value stream below.
     */
    private var forcePremium = false

    override fun isForcePremium(): Boolean {
        return forcePremium
    }

    override fun observeForcePremium(): Observable<Boolean> {
        return Observable.just(false)
    }

    override fun observeSuperHammer(): Observable<Boolean> {
        return Observable.just(false)
    }

}
