/*
 * Builds six tables, each indexed by ToolType ordinal, that turn Pickaxe, Jackhammer and Hammer
 * into switch case numbers 1, 2 and 3. All six hold the same mapping, and each is filled
 * completely before the next is allocated. Any ToolType constant not listed keeps the int default
 * 0 and so matches no numbered case.
 */
package app.tools;

/** Ordinal lookup tables for switches over {@link ToolType}. */
public final class ToolUseSwitchMaps {
  /**
   * Every table is sized by ToolType.values().length, so each ordinal is a valid index; for
   * example, Hammer's ordinal index holds 3.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[ToolType.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;
  public static final int[] $EnumSwitchMapping$3;
  public static final int[] $EnumSwitchMapping$4;
  public static final int[] $EnumSwitchMapping$5;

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
    $EnumSwitchMapping$4 = new int[ToolType.values().length];
    $EnumSwitchMapping$4[ToolType.Pickaxe.ordinal()] = 1;
    $EnumSwitchMapping$4[ToolType.Jackhammer.ordinal()] = 2;
    $EnumSwitchMapping$4[ToolType.Hammer.ordinal()] = 3;
    // This last table repeats the same three assignments; for example, Jackhammer maps to 2 here
    // just as it does in tables 0 to 4.
    $EnumSwitchMapping$5 = new int[ToolType.values().length];
    $EnumSwitchMapping$5[ToolType.Pickaxe.ordinal()] = 1;
    $EnumSwitchMapping$5[ToolType.Jackhammer.ordinal()] = 2;
    $EnumSwitchMapping$5[ToolType.Hammer.ordinal()] = 3;
  }
}
