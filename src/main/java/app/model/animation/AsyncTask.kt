package app.model.animation

import com.badlogic.gdx.utils.Disposable
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A simple async task that works with observables.
 */
abstract class AsyncTask<Params, RawResult : Any, Result> : Disposable {
    private var subscription: io.reactivex.disposables.Disposable? = null
    private val finished = AtomicBoolean(false)
    private var rawResult: RawResult? = null

    /** Return the final result processed from the given raw result. */
    abstract fun transform(rawResult: RawResult): Result

    /** Compute the raw result; runs on the io scheduler. */
    @Throws(JSONException::class)
    abstract fun compute(params: Params): RawResult

    fun takeResult(): Result {
        // Throws when no result is ready, including a second call after one was taken.
        val raw = rawResult ?: throw NullPointerException()
        rawResult = null

        // Reset the flag
        finished.set(false)

        return transform(raw)
    }

    override fun dispose() {
        subscription?.dispose()
        subscription = null
    }

    fun isFinished(): Boolean = finished.get()

    fun execute(params: Params) {
        // Disposing the previous run stops it delivering a result over this one.
        subscription?.dispose()

        rawResult = null

        // Clear the flag
        finished.set(false)

        val observable = Observable.fromCallable(Callable { compute(params) })
                .subscribeOn(Schedulers.io())

        // No error handler is given, so a failing compute never sets the flag.
        subscription = observable.subscribeBy {
            rawResult = it

            // Set the flag
            finished.set(true)
        }

    }
}
