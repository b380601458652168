package app.gallery.preview;

import app.model.cube.CubeFace;

/** Ordinal lookup table for switches over {@link CubeFace}. */
public final class EdgeSwitchMaps {
  /**
   * Maps each CubeFace ordinal to case numbers 1 to 6. Any other constant stays 0 and takes the
   * default branch.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[CubeFace.values().length];

  static {
    $EnumSwitchMapping$0[CubeFace.Front.ordinal()] = 1;
    $EnumSwitchMapping$0[CubeFace.Back.ordinal()] = 2;
    $EnumSwitchMapping$0[CubeFace.Left.ordinal()] = 3;
    $EnumSwitchMapping$0[CubeFace.Right.ordinal()] = 4;
    $EnumSwitchMapping$0[CubeFace.Top.ordinal()] = 5;
    $EnumSwitchMapping$0[CubeFace.Bottom.ordinal()] = 6;
  }
}
