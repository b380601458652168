package app.excavation;

import app.tools.ToolType;

/**
 * Ordinal lookup table used by an enum switch over tool types.
 */
public final class ToolSwitchMap {
    /**
     * Indexed by ordinal. Pickaxe, Jackhammer and Hammer get cases 1 to 3, and any other constant
     * reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ToolType.values().length];

    static {
        $EnumSwitchMapping$0[ToolType.Pickaxe.ordinal()] = 1;
        $EnumSwitchMapping$0[ToolType.Jackhammer.ordinal()] = 2;
        $EnumSwitchMapping$0[ToolType.Hammer.ordinal()] = 3;
    }
}
