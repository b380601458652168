package app.terrain;

/** Ordinal lookup tables for switches over {@link SurfaceType}. */
public final class SurfaceSwitchMaps {
  /**
   * Four tables sized from values(), so new constants fit. Unlisted ones stay 0 and take the
   * default branch. Each table serves its own switch.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[SurfaceType.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;
  public static final int[] $EnumSwitchMapping$3;

  static {
    $EnumSwitchMapping$0[SurfaceType.Ground.ordinal()] = 1;
    $EnumSwitchMapping$0[SurfaceType.Water.ordinal()] = 2;
    $EnumSwitchMapping$0[SurfaceType.Ice.ordinal()] = 3;
    $EnumSwitchMapping$1 = new int[SurfaceType.values().length];
    $EnumSwitchMapping$1[SurfaceType.Ground.ordinal()] = 1;
    $EnumSwitchMapping$1[SurfaceType.Water.ordinal()] = 2;
    $EnumSwitchMapping$1[SurfaceType.Ice.ordinal()] = 3;
    $EnumSwitchMapping$2 = new int[SurfaceType.values().length];
    $EnumSwitchMapping$2[SurfaceType.Ground.ordinal()] = 1;
    $EnumSwitchMapping$2[SurfaceType.Water.ordinal()] = 2;
    $EnumSwitchMapping$2[SurfaceType.Ice.ordinal()] = 3;
    // This table numbers Ice 2 and Water 3, the reverse of the other three, so tables cannot be
    // swapped between switches.
    $EnumSwitchMapping$3 = new int[SurfaceType.values().length];
    $EnumSwitchMapping$3[SurfaceType.Ground.ordinal()] = 1;
    $EnumSwitchMapping$3[SurfaceType.Ice.ordinal()] = 2;
    $EnumSwitchMapping$3[SurfaceType.Water.ordinal()] = 3;
  }
}
