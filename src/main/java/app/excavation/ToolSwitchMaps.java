/*
 * Builds four int tables over tool types when the class is initialized, each holding Pickaxe 1,
 * Jackhammer 2 and Hammer 3 at that constant's ordinal. Values come from ordinal() at run time, so
 * reordering the enum keeps lookups correct, while adding a tool leaves its entry at 0 until it is
 * listed.
 */
package app.excavation;

import app.tools.ToolType;

/**
 * Ordinal lookup tables used by enum switches over tool types.
 */
public final class ToolSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[ToolType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        $EnumSwitchMapping$0[ToolType.Pickaxe.ordinal()] = 1;
        $EnumSwitchMapping$0[ToolType.Jackhammer.ordinal()] = 2;
        $EnumSwitchMapping$0[ToolType.Hammer.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[ToolType.values().length];
        $EnumSwitchMapping$1[ToolType.Pickaxe.ordinal()] = 1;
        $EnumSwitchMapping$1[ToolType.Jackhammer.ordinal()] = 2;
        $EnumSwitchMapping$1[ToolType.Hammer.ordinal()] = 3;
        $EnumSwitchMapping$2 = new int[ToolType.values().length];
        $EnumSwitchMapping$2[ToolType.Pickaxe.ordinal()] = 1;
        $EnumSwitchMapping$2[ToolType.Jackhammer.ordinal()] = 2;
        $EnumSwitchMapping$2[ToolType.Hammer.ordinal()] = 3;
        // Fourth copy of the same mapping; reading this table at Jackhammer's ordinal gives 2.
        $EnumSwitchMapping$3 = new int[ToolType.values().length];
        $EnumSwitchMapping$3[ToolType.Pickaxe.ordinal()] = 1;
        $EnumSwitchMapping$3[ToolType.Jackhammer.ordinal()] = 2;
        $EnumSwitchMapping$3[ToolType.Hammer.ordinal()] = 3;
    }
}
