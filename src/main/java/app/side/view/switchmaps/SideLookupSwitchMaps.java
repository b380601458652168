/*
 * Builds two identical int tables that number all six cube sides by ordinal in the order left,
 * right, front, back, top, bottom, giving values 1 to 6. Because every side is listed, no lookup
 * in either table returns 0.
 */
package app.side.view.switchmaps;

import app.model.voxel.Direction;

/**
 * Ordinal lookup tables used by enum switches over cube sides.
 */
public final class SideLookupSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[Direction.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[Direction.Left.ordinal()] = 1;
        $EnumSwitchMapping$0[Direction.Right.ordinal()] = 2;
        $EnumSwitchMapping$0[Direction.Front.ordinal()] = 3;
        $EnumSwitchMapping$0[Direction.Back.ordinal()] = 4;
        $EnumSwitchMapping$0[Direction.Top.ordinal()] = 5;
        $EnumSwitchMapping$0[Direction.Bottom.ordinal()] = 6;
        // A separate array with the same content as the first table, so changing one table's
        // numbers leaves the other's unchanged.
        $EnumSwitchMapping$1 = new int[Direction.values().length];
        $EnumSwitchMapping$1[Direction.Left.ordinal()] = 1;
        $EnumSwitchMapping$1[Direction.Right.ordinal()] = 2;
        $EnumSwitchMapping$1[Direction.Front.ordinal()] = 3;
        $EnumSwitchMapping$1[Direction.Back.ordinal()] = 4;
        $EnumSwitchMapping$1[Direction.Top.ordinal()] = 5;
        $EnumSwitchMapping$1[Direction.Bottom.ordinal()] = 6;
    }
}
