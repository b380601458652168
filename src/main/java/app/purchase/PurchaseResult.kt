/*
 * Purchase outcome; failure carries no product, create makes a success with product id and trial
 * flag.
 */
package app.purchase

data class PurchaseResult(val isSuccess: Boolean, val productId: String? = null, val isTrial: Boolean = false) {
    internal companion object FACTORY {
        fun failure() = PurchaseResult(false)

        fun create(productId: String?, isTrial: Boolean) = PurchaseResult(true, productId, isTrial)
    }
}
