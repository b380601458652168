package app.gallery.view;

import app.gallery.camera.Alignment;

/** Ordinal lookup tables for switches over {@link Alignment}. */
public final class AlignSwitchMaps {
  /**
   * Each table maps an Alignment ordinal to a case number. Constants left unassigned stay 0 and
   * take the default branch.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[Alignment.values().length];
  public static final int[] $EnumSwitchMapping$1;

  static {
    $EnumSwitchMapping$0[Alignment.Middle.ordinal()] = 1;
    $EnumSwitchMapping$0[Alignment.Top.ordinal()] = 2;
    $EnumSwitchMapping$0[Alignment.Bottom.ordinal()] = 3;
    // This table numbers Bottom 2 and Top 3, the reverse of table 0.
    $EnumSwitchMapping$1 = new int[Alignment.values().length];
    $EnumSwitchMapping$1[Alignment.Middle.ordinal()] = 1;
    $EnumSwitchMapping$1[Alignment.Bottom.ordinal()] = 2;
    $EnumSwitchMapping$1[Alignment.Top.ordinal()] = 3;
  }
}
