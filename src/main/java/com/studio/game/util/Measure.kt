package com.studio.game.util

import app.util.ElapsedTimer

/** Runs [block] and logs how long it took under [label]. */
inline fun measure(label: String, block: () -> Unit) {
    val timer = ElapsedTimer()
    timer.start()
    block()
    timer.logElapsed(label)
}
