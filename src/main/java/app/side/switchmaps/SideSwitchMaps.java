package app.side.switchmaps;

import app.model.voxel.Side;

/**
 * Ordinal lookup tables used by enum switches over cube sides, grouped by axis.
 */
public final class SideSwitchMaps {
    /**
     * One table per axis pair. Each switch sees only its two sides, and every other side reads 0
     * and takes the default branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Side.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[Side.Left.ordinal()] = 1;
        $EnumSwitchMapping$0[Side.Right.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[Side.values().length];
        $EnumSwitchMapping$1[Side.Top.ordinal()] = 1;
        $EnumSwitchMapping$1[Side.Bottom.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[Side.values().length];
        $EnumSwitchMapping$2[Side.Front.ordinal()] = 1;
        $EnumSwitchMapping$2[Side.Back.ordinal()] = 2;
    }
}
