package app.layout;

import app.model.voxel.Side;

/**
 * Ordinal lookup tables used by enum switches over cube sides.
 */
public final class SideLayoutSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[Side.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        $EnumSwitchMapping$0[Side.Left.ordinal()] = 1;
        $EnumSwitchMapping$0[Side.Right.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[Side.values().length];
        // Bottom is case 1 here, before Top, and Back comes before Front below. Each number must
        // match this switch's own case order.
        $EnumSwitchMapping$1[Side.Bottom.ordinal()] = 1;
        $EnumSwitchMapping$1[Side.Top.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[Side.values().length];
        $EnumSwitchMapping$2[Side.Back.ordinal()] = 1;
        $EnumSwitchMapping$2[Side.Front.ordinal()] = 2;
        // Covers all six sides and keeps the pairing of the three tables above: Left-Right,
        // Back-Front, Bottom-Top.
        $EnumSwitchMapping$3 = new int[Side.values().length];
        $EnumSwitchMapping$3[Side.Left.ordinal()] = 1;
        $EnumSwitchMapping$3[Side.Right.ordinal()] = 2;
        $EnumSwitchMapping$3[Side.Back.ordinal()] = 3;
        $EnumSwitchMapping$3[Side.Front.ordinal()] = 4;
        $EnumSwitchMapping$3[Side.Bottom.ordinal()] = 5;
        $EnumSwitchMapping$3[Side.Top.ordinal()] = 6;
    }
}
