/*
 * Fills one table, indexed by SubscriptionStatus.State ordinal, that turns five states into switch
 * case numbers 1 to 5.
 */
package app.campaign;

import com.obnenor.subs.core.SubscriptionStatus;

/** Ordinal lookup table for switches over {@link SubscriptionStatus.State}. */
public final class SubscriptionSwitchMaps {
  /**
   * Sized by values().length so every ordinal is a valid index; any state not assigned below keeps
   * the int default 0.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[SubscriptionStatus.State.values().length];

  static {
    $EnumSwitchMapping$0[SubscriptionStatus.State.Inactive.ordinal()] = 1;
    $EnumSwitchMapping$0[SubscriptionStatus.State.ActiveTrial.ordinal()] = 2;
    $EnumSwitchMapping$0[SubscriptionStatus.State.ActivePaid.ordinal()] = 3;
    $EnumSwitchMapping$0[SubscriptionStatus.State.ExpiredTrial.ordinal()] = 4;
    $EnumSwitchMapping$0[SubscriptionStatus.State.ExpiredPaid.ordinal()] = 5;
  }
}
