/*
 * Builds three ordinal-indexed int tables at class load: notification types numbered 1 to 6,
 * subscription states, and tool types numbered 1 to 3. Each table is sized by its own enum's
 * constant count, so looking up any constant of that enum stays in bounds.
 */
package app.analytics;

import app.tools.ToolType;
import com.obnenor.archeology.notification.NotificationType;
import com.obnenor.subs.core.SubscriptionStatus;

/**
 * Ordinal lookup tables used by enum switches over notification types,
 * subscription states and tool types.
 */
public final class ToolNotificationSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[NotificationType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[NotificationType.IncompleteArt.ordinal()] = 1;
        $EnumSwitchMapping$0[NotificationType.Remote.ordinal()] = 2;
        $EnumSwitchMapping$0[NotificationType.RepairedTool.ordinal()] = 3;
        $EnumSwitchMapping$0[NotificationType.Daily.ordinal()] = 4;
        $EnumSwitchMapping$0[NotificationType.DailyWeekend.ordinal()] = 5;
        $EnumSwitchMapping$0[NotificationType.ComeBack.ordinal()] = 6;
        // Only the two active states, trial then paid, get numbers (1 and 2); any other
        // subscription state reads 0.
        $EnumSwitchMapping$1 = new int[SubscriptionStatus.State.values().length];
        $EnumSwitchMapping$1[SubscriptionStatus.State.ActiveTrial.ordinal()] = 1;
        $EnumSwitchMapping$1[SubscriptionStatus.State.ActivePaid.ordinal()] = 2;
        // Uses the same Pickaxe, Jackhammer, Hammer order as the other tool tables, so Hammer maps
        // to 3 here.
        $EnumSwitchMapping$2 = new int[ToolType.values().length];
        $EnumSwitchMapping$2[ToolType.Pickaxe.ordinal()] = 1;
        $EnumSwitchMapping$2[ToolType.Jackhammer.ordinal()] = 2;
        $EnumSwitchMapping$2[ToolType.Hammer.ordinal()] = 3;
    }
}
