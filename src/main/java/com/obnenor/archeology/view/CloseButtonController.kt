/*
 * Shows a hidden anchor view one second after its lifecycle starts, sliding it up from the bottom
 * edge of its parent in 200 ms. bind stores the anchor and subscribes to the lifecycle. Each start
 * queues the delayed show if the anchor is still hidden, each stop drops any pending show, and
 * destroy releases the anchor.
 */
package com.obnenor.archeology.view

import android.os.Handler
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

internal class CloseButtonController : LifecycleObserver {

    // Shows the anchor and slides it up from the bottom edge of its parent.
    private val showHandler = Handler(Handler.Callback {
        anchor?.let { view ->
            view.visibility = View.VISIBLE
            // For example, a parent 1000 px high and view.top 900 give a translation of 100, so
            // the view begins just below the parent's bottom and slides back to 0.
            val top = (view.parent as? View)?.height ?: 0
            view.translationY = (top - view.top).toFloat()
            view.animate()
                    .translationY(0f)
                    .setDuration(200)
                    .setInterpolator(LinearInterpolator())
                    .start()
        }
        true
    })

    private var anchor: View? = null

    fun bind(anchor: View, lifecycle: Lifecycle) {
        this.anchor = anchor
        // If the lifecycle is already started, the observer is brought up to that state at once,
        // so start may run here.
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Keep
    fun destroy() {
        anchor = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Keep
    fun start() {
        anchor
                ?.takeIf { it.visibility != View.VISIBLE }
                ?.let { showHandler.sendEmptyMessageDelayed(0, 1000) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Keep
    fun stop() {
        // Cancels a show that has not fired yet, so a quick stop and start begins the one-second
        // wait again.
        showHandler.removeCallbacksAndMessages(null)
    }
}
