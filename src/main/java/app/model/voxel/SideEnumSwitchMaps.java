/*
 * Builds one int table that numbers all six cube sides by ordinal: left 1, right 2, front 3, back
 * 4, top 5, bottom 6.
 */
package app.model.voxel;

/**
 * Ordinal lookup table used by enum switches over cube sides.
 */
public final class SideEnumSwitchMaps {
    /**
     * Sized to the full side count, so every side's ordinal is a valid index.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Direction.values().length];

    static {
        $EnumSwitchMapping$0[Direction.Left.ordinal()] = 1;
        $EnumSwitchMapping$0[Direction.Right.ordinal()] = 2;
        $EnumSwitchMapping$0[Direction.Front.ordinal()] = 3;
        $EnumSwitchMapping$0[Direction.Back.ordinal()] = 4;
        $EnumSwitchMapping$0[Direction.Top.ordinal()] = 5;
        $EnumSwitchMapping$0[Direction.Bottom.ordinal()] = 6;
    }
}
