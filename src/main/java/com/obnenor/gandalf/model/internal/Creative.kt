/*
 * Sealed set of creative kinds, built from a CreativeModel by switching on its type string.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.CreativeModel

internal sealed class Creative {

    companion object {

        /**
         * For "system_alert", the !! calls throw NullPointerException if language, message,
         * closeBtn or actionBtn is null. A "hardcoded" model without an id returns null, as does
         * any unknown type.
         */
        fun createFromModel(model: CreativeModel): Creative? =
            when (model.type) {
                "image" -> ImageCreative(
                    model.info.portrait,
                    model.info.landscape
                )
                "system_alert" -> SystemAlertCreative(
                    model.info.language!!,
                    model.info.title,
                    model.info.message!!,
                    model.info.closeBtn!!,
                    model.info.actionBtn!!
                )
                "hardcoded" -> model.info.id?.let {
                    HardcodedCreative(
                        it,
                        model.info.attributes
                    )
                }
                else -> null
            }
    }
}
