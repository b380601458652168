/*
 * Exposes the inverse of View.isActivated; setting one sets the other.
 */
package app.excavation

import android.view.View

var View.isDeactivated: Boolean
    get() = !isActivated
    set(value) {
        isActivated = !value
    }
