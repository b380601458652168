/*
 * Contract a presenter uses to read its screen's parameters and pending results.
 */
package com.obnenor.archeology.app.mvp

import app.screen.GameContext
import com.obnenor.archeology.app.PendingResultStore

interface MvpView<out Params : GameContext> {
    fun createParams(): Params
    fun getPendingResults(): PendingResultStore?
}
