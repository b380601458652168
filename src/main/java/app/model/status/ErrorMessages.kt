/*
 * Turns a GameEvent into readable text: six listed events get fixed labels, and every other event
 * falls back to its own eventName, so new events need no change here.
 */
package app.model.status

import app.campaign.GameEvent

object ErrorMessages {

    fun toDisplayText(event: GameEvent): String = when (event) {
        GameEvent.BrokenJackhammerSubscription -> "Broken Jackhammer"
        GameEvent.BrokenHammerSubscription -> "Broken Hammer"
        GameEvent.UnavailableJackhammerTap -> "Unavailable Jackhammer"
        GameEvent.UnavailableHammerTap -> "Unavailable Hammer"
        GameEvent.PremiumStoneTap -> "Premium Art"
        GameEvent.SessionStart -> "Session Start"
        else -> event.eventName
    }
}
