/*
 * Sealed set of splash screen kinds, built from a SplashscreenModel whose type string selects the
 * variant and which context fields it uses.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.SplashscreenModel

internal sealed class Splashscreen {

    companion object {

        /**
         * "loader" takes minTime and maxTime, "popup" takes time and timeout, and "no" takes only
         * timeout. Any other type returns null, so callers must handle a missing splash.
         */
        internal fun createFromModel(model: SplashscreenModel): Splashscreen? {
            return when (model.type) {
                "loader" -> LoaderSplash(
                    model.context.minTime,
                    model.context.maxTime
                )

                "popup" -> PopupSplash(
                    model.context.time,
                    model.context.timeout
                )

                "no" -> NoSplash(
                    model.context.timeout
                )
                else -> null
            }
        }
    }
}
