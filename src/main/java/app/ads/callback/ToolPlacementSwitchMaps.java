/*
 * Builds three identical int tables over tool types, each mapping Pickaxe, Jackhammer and Hammer
 * to 1, 2 and 3 by ordinal. Each table is sized to the full constant count, so any tool's ordinal
 * indexes in range. Because each is a separate array, editing one table leaves the others
 * unchanged.
 */
package app.ads.callback;

import app.tools.ToolType;

/**
 * Ordinal lookup tables used by enum switches over tool types.
 */
public final class ToolPlacementSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[ToolType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[ToolType.Pickaxe.ordinal()] = 1;
        $EnumSwitchMapping$0[ToolType.Jackhammer.ordinal()] = 2;
        $EnumSwitchMapping$0[ToolType.Hammer.ordinal()] = 3;
        // Same numbering as the first table; a tool constant not listed here reads 0.
        $EnumSwitchMapping$1 = new int[ToolType.values().length];
        $EnumSwitchMapping$1[ToolType.Pickaxe.ordinal()] = 1;
        $EnumSwitchMapping$1[ToolType.Jackhammer.ordinal()] = 2;
        $EnumSwitchMapping$1[ToolType.Hammer.ordinal()] = 3;
        $EnumSwitchMapping$2 = new int[ToolType.values().length];
        $EnumSwitchMapping$2[ToolType.Pickaxe.ordinal()] = 1;
        $EnumSwitchMapping$2[ToolType.Jackhammer.ordinal()] = 2;
        $EnumSwitchMapping$2[ToolType.Hammer.ordinal()] = 3;
    }
}
