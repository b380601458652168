/*
 * Keeps only successful purchase results in RxJava filters, through one shared instance in the
 * companion.
 */
package com.obnenor.archeology.ads

import io.reactivex.functions.Predicate
import app.purchase.PurchaseResult

class ValidResultFilter : Predicate<PurchaseResult> {
    override fun test(t: PurchaseResult): Boolean {
        return t.isSuccess
    }

    companion object {
        val instance: ValidResultFilter = ValidResultFilter()
    }
}
