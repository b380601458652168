package app.gallery.view;

import app.gallery.camera.VerticalZone;

/** Ordinal lookup tables for switches over {@link VerticalZone}. */
public final class AlignSwitchMaps {
  /**
   * Each table maps an VerticalZone ordinal to a case number. Constants left unassigned stay 0 and
   * take the default branch.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[VerticalZone.values().length];
  public static final int[] $EnumSwitchMapping$1;

  static {
    $EnumSwitchMapping$0[VerticalZone.Middle.ordinal()] = 1;
    $EnumSwitchMapping$0[VerticalZone.Top.ordinal()] = 2;
    $EnumSwitchMapping$0[VerticalZone.Bottom.ordinal()] = 3;
    // This table numbers Bottom 2 and Top 3, the reverse of table 0.
    $EnumSwitchMapping$1 = new int[VerticalZone.values().length];
    $EnumSwitchMapping$1[VerticalZone.Middle.ordinal()] = 1;
    $EnumSwitchMapping$1[VerticalZone.Bottom.ordinal()] = 2;
    $EnumSwitchMapping$1[VerticalZone.Top.ordinal()] = 3;
  }
}
