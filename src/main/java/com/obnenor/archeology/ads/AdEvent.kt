/*
 * Lists ad lifecycle outcomes: loading, errors, showing, cancelling and completion.
 */
package com.obnenor.archeology.ads

enum class AdEvent {
    Load,
    ErrorNoFill,
    ErrorNoInternet,
    Show,
    Cancel,
    CancelByUser,
    Complete
}
