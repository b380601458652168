/*
 * Builds three int tables indexed by enum ordinal when the class is initialized: one over tool
 * types and two over ad events. Each listed constant gets a case number starting at 1, and
 * unlisted constants keep the array default of 0.
 */
package app.ads.callback;

import app.tools.ToolType;
import com.obnenor.archeology.ads.AdEvent;

/**
 * Ordinal lookup tables used by enum switches over tool types and ad events.
 */
public final class ToolAdSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[ToolType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        // Only Hammer and Jackhammer are numbered here, so a Pickaxe lookup in this table reads 0.
        $EnumSwitchMapping$0[ToolType.Hammer.ordinal()] = 1;
        $EnumSwitchMapping$0[ToolType.Jackhammer.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[AdEvent.values().length];
        $EnumSwitchMapping$1[AdEvent.Load.ordinal()] = 1;
        $EnumSwitchMapping$1[AdEvent.Show.ordinal()] = 2;
        $EnumSwitchMapping$1[AdEvent.ErrorNoFill.ordinal()] = 3;
        $EnumSwitchMapping$1[AdEvent.ErrorNoInternet.ordinal()] = 4;
        $EnumSwitchMapping$1[AdEvent.CancelByUser.ordinal()] = 5;
        $EnumSwitchMapping$1[AdEvent.Complete.ordinal()] = 6;
        $EnumSwitchMapping$1[AdEvent.Cancel.ordinal()] = 7;
        // Numbers are local to each table: ErrorNoFill is 3 in the table above but 2 here, and
        // only three events are set in this one.
        $EnumSwitchMapping$2 = new int[AdEvent.values().length];
        $EnumSwitchMapping$2[AdEvent.ErrorNoInternet.ordinal()] = 1;
        $EnumSwitchMapping$2[AdEvent.ErrorNoFill.ordinal()] = 2;
        $EnumSwitchMapping$2[AdEvent.CancelByUser.ordinal()] = 3;
    }
}
