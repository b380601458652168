package app.gallery.preview;

import app.model.voxel.Direction;

/** Ordinal lookup table for switches over {@link Direction}. */
public final class EdgeSwitchMaps {
  /**
   * Maps each Direction ordinal to case numbers 1 to 6. Any other constant stays 0 and takes the
   * default branch.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[Direction.values().length];

  static {
    $EnumSwitchMapping$0[Direction.Front.ordinal()] = 1;
    $EnumSwitchMapping$0[Direction.Back.ordinal()] = 2;
    $EnumSwitchMapping$0[Direction.Left.ordinal()] = 3;
    $EnumSwitchMapping$0[Direction.Right.ordinal()] = 4;
    $EnumSwitchMapping$0[Direction.Top.ordinal()] = 5;
    $EnumSwitchMapping$0[Direction.Bottom.ordinal()] = 6;
  }
}
