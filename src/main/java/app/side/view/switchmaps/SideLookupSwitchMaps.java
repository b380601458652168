package app.side.view.switchmaps;

import app.model.voxel.Side;

/**
 * Ordinal lookup tables used by enum switches over cube sides.
 */
public final class SideLookupSwitchMaps {
    /**
     * Both tables number the six sides 1 to 6 in the same order, so neither switch sees the 0
     * default for these sides.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Side.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[Side.Left.ordinal()] = 1;
        $EnumSwitchMapping$0[Side.Right.ordinal()] = 2;
        $EnumSwitchMapping$0[Side.Front.ordinal()] = 3;
        $EnumSwitchMapping$0[Side.Back.ordinal()] = 4;
        $EnumSwitchMapping$0[Side.Top.ordinal()] = 5;
        $EnumSwitchMapping$0[Side.Bottom.ordinal()] = 6;
        // This is a separate array, so its numbering can change without touching the table above.
        $EnumSwitchMapping$1 = new int[Side.values().length];
        $EnumSwitchMapping$1[Side.Left.ordinal()] = 1;
        $EnumSwitchMapping$1[Side.Right.ordinal()] = 2;
        $EnumSwitchMapping$1[Side.Front.ordinal()] = 3;
        $EnumSwitchMapping$1[Side.Back.ordinal()] = 4;
        $EnumSwitchMapping$1[Side.Top.ordinal()] = 5;
        $EnumSwitchMapping$1[Side.Bottom.ordinal()] = 6;
    }
}
