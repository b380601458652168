/*
 * Runs billing work serially on one background thread.
 */
package app.billing2

import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

internal object BillingSchedulers {

    internal val ioScheduler = Schedulers.from(Executors.newSingleThreadExecutor())
}
