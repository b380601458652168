/*
 * Builds four tables, each indexed by ToolType ordinal, that turn Pickaxe, Jackhammer and Hammer
 * into switch case numbers 1, 2 and 3. All four tables hold identical numbers, one table per
 * switch. Any ToolType constant not listed keeps the int default 0.
 */
package app.tools;

/** Ordinal lookup tables for switches over {@link ToolType}. */
public final class ToolSwitchMaps {
  /**
   * Only this array is allocated at its declaration; the other three are allocated inside the
   * static block before being filled.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[ToolType.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;
  public static final int[] $EnumSwitchMapping$3;

  static {
    $EnumSwitchMapping$0[ToolType.Pickaxe.ordinal()] = 1;
    $EnumSwitchMapping$0[ToolType.Jackhammer.ordinal()] = 2;
    $EnumSwitchMapping$0[ToolType.Hammer.ordinal()] = 3;
    $EnumSwitchMapping$1 = new int[ToolType.values().length];
    $EnumSwitchMapping$1[ToolType.Pickaxe.ordinal()] = 1;
    $EnumSwitchMapping$1[ToolType.Jackhammer.ordinal()] = 2;
    $EnumSwitchMapping$1[ToolType.Hammer.ordinal()] = 3;
    $EnumSwitchMapping$2 = new int[ToolType.values().length];
    $EnumSwitchMapping$2[ToolType.Pickaxe.ordinal()] = 1;
    $EnumSwitchMapping$2[ToolType.Jackhammer.ordinal()] = 2;
    $EnumSwitchMapping$2[ToolType.Hammer.ordinal()] = 3;
    $EnumSwitchMapping$3 = new int[ToolType.values().length];
    $EnumSwitchMapping$3[ToolType.Pickaxe.ordinal()] = 1;
    $EnumSwitchMapping$3[ToolType.Jackhammer.ordinal()] = 2;
    $EnumSwitchMapping$3[ToolType.Hammer.ordinal()] = 3;
  }
}
