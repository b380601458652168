package app.model.status;

import app.paywall.PaywallTrigger;

/**
 * Ordinal lookup table used by enum switches over paywall triggers.
 */
public final class SubscriptionSwitchMaps {
    /**
     * Each value is the case number a switch jumps to. Changing one without its switch sends that
     * trigger to another branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[PaywallTrigger.values().length];

    static {
        $EnumSwitchMapping$0[PaywallTrigger.BrokenJackhammerSubscription.ordinal()] = 1;
        $EnumSwitchMapping$0[PaywallTrigger.BrokenHammerSubscription.ordinal()] = 2;
        $EnumSwitchMapping$0[PaywallTrigger.PremiumStoneTap.ordinal()] = 3;
        $EnumSwitchMapping$0[PaywallTrigger.SessionStart.ordinal()] = 4;
        $EnumSwitchMapping$0[PaywallTrigger.UnavailableJackhammerTap.ordinal()] = 5;
        $EnumSwitchMapping$0[PaywallTrigger.UnavailableHammerTap.ordinal()] = 6;
    }
}
