package app.util

import timber.log.Timber

/** Utility for measuring time elapsed. */
class ElapsedTimer {

    /**
     * Call start first; nanoTime values only mean something as a difference.
     */
    private var startTime = 0L

    fun start() {
        startTime = System.nanoTime()
    }

    /** Log [message] with milliseconds elapsed from previous [start] call. */
    fun logElapsed(message: String) {
        // Nanoseconds to milliseconds: 2,500,000 ns logs 2.5ms.
        val elapsed = (System.nanoTime() - startTime) / 1000000f
        Timber.d("$message : ${elapsed}ms")
    }
}
