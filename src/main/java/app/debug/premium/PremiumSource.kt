/*
 * Defines the premium-flag contract: a synchronous force-premium read, plus force-premium and
 * super-hammer streams.
 */
package app.debug.premium

import io.reactivex.Observable

abstract class PremiumSource {

    abstract fun isForcePremium(): Boolean

    abstract fun observeForcePremium(): Observable<Boolean>

    abstract fun observeSuperHammer(): Observable<Boolean>

}
