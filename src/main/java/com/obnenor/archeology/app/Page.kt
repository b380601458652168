/*
 * Pages the Router can show; isNoGdx pages skip the transition both when opened and when popped.
 */
package com.obnenor.archeology.app

import android.os.Bundle

enum class Page(val isNoGdx: Boolean = false) {
    Gallery,
    Excavation,
    Sharing,
    Gdpr(true),
    Premium(true);

    companion object {
        /**
         * A missing "screen" key reads as 0, which is Gallery; an ordinal past the last constant
         * throws.
         */
        fun fromBundle(arg: Bundle): Page {
            val int = arg.getInt("screen")
            return Page.values()[int]
        }
    }
}
