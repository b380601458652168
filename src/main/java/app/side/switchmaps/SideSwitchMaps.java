/*
 * Builds three int tables over cube sides, one per axis. Each gives the two sides of its axis the
 * numbers 1 and 2 by ordinal, while the other four sides keep 0.
 */
package app.side.switchmaps;

import app.model.voxel.Direction;

/**
 * Ordinal lookup tables used by enum switches over cube sides, grouped by axis.
 */
public final class SideSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[Direction.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[Direction.Left.ordinal()] = 1;
        $EnumSwitchMapping$0[Direction.Right.ordinal()] = 2;
        // Top comes before Bottom here, so Top is 1 and Bottom is 2.
        $EnumSwitchMapping$1 = new int[Direction.values().length];
        $EnumSwitchMapping$1[Direction.Top.ordinal()] = 1;
        $EnumSwitchMapping$1[Direction.Bottom.ordinal()] = 2;
        // Front is 1 and Back is 2; a side from another axis, such as Left, reads 0.
        $EnumSwitchMapping$2 = new int[Direction.values().length];
        $EnumSwitchMapping$2[Direction.Front.ordinal()] = 1;
        $EnumSwitchMapping$2[Direction.Back.ordinal()] = 2;
    }
}
