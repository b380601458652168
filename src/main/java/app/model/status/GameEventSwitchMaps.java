/*
 * Builds one int table, indexed by game event ordinal, that numbers six paywall-related events 1
 * to 6 when the class is initialized; any other event reads 0.
 */
package app.model.status;

import app.campaign.GameEvent;

/**
 * Ordinal lookup table used by enum switches over paywall triggers.
 */
public final class GameEventSwitchMaps {
    /**
     * Sized to all events, so every event's ordinal is a valid index.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[GameEvent.values().length];

    static {
        $EnumSwitchMapping$0[GameEvent.BrokenJackhammerSubscription.ordinal()] = 1;
        $EnumSwitchMapping$0[GameEvent.BrokenHammerSubscription.ordinal()] = 2;
        $EnumSwitchMapping$0[GameEvent.PremiumStoneTap.ordinal()] = 3;
        $EnumSwitchMapping$0[GameEvent.SessionStart.ordinal()] = 4;
        $EnumSwitchMapping$0[GameEvent.UnavailableJackhammerTap.ordinal()] = 5;
        $EnumSwitchMapping$0[GameEvent.UnavailableHammerTap.ordinal()] = 6;
    }
}
