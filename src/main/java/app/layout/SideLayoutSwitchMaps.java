/*
 * Builds four int tables over cube sides, indexed by ordinal. The first three each cover one axis
 * pair (left/right, bottom/top, back/front) numbered 1 and 2, and the last numbers all six sides 1
 * to 6.
 */
package app.layout;

import app.model.voxel.Direction;

/**
 * Ordinal lookup tables used by enum switches over cube sides.
 */
public final class SideLayoutSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[Direction.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        // Only Left and Right are set; the four other sides read 0 from this table.
        $EnumSwitchMapping$0[Direction.Left.ordinal()] = 1;
        $EnumSwitchMapping$0[Direction.Right.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[Direction.values().length];
        $EnumSwitchMapping$1[Direction.Bottom.ordinal()] = 1;
        $EnumSwitchMapping$1[Direction.Top.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[Direction.values().length];
        $EnumSwitchMapping$2[Direction.Back.ordinal()] = 1;
        $EnumSwitchMapping$2[Direction.Front.ordinal()] = 2;
        // Numbers all six sides in the order left, right, back, front, bottom, top, so Front maps
        // to 4.
        $EnumSwitchMapping$3 = new int[Direction.values().length];
        $EnumSwitchMapping$3[Direction.Left.ordinal()] = 1;
        $EnumSwitchMapping$3[Direction.Right.ordinal()] = 2;
        $EnumSwitchMapping$3[Direction.Back.ordinal()] = 3;
        $EnumSwitchMapping$3[Direction.Front.ordinal()] = 4;
        $EnumSwitchMapping$3[Direction.Bottom.ordinal()] = 5;
        $EnumSwitchMapping$3[Direction.Top.ordinal()] = 6;
    }
}
