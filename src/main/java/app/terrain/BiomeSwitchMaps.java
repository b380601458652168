/*
 * Builds four tables, each indexed by Biome ordinal, that turn Ground, Water and Ice into switch
 * case numbers. The first three tables give all three the same numbers; the fourth orders them
 * differently. Any other constant keeps the int default 0.
 */
package app.terrain;

/** Ordinal lookup tables for switches over {@link Biome}. */
public final class BiomeSwitchMaps {
  public static final int[] $EnumSwitchMapping$0 = new int[Biome.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;
  public static final int[] $EnumSwitchMapping$3;

  static {
    $EnumSwitchMapping$0[Biome.Ground.ordinal()] = 1;
    $EnumSwitchMapping$0[Biome.Water.ordinal()] = 2;
    $EnumSwitchMapping$0[Biome.Ice.ordinal()] = 3;
    $EnumSwitchMapping$1 = new int[Biome.values().length];
    $EnumSwitchMapping$1[Biome.Ground.ordinal()] = 1;
    $EnumSwitchMapping$1[Biome.Water.ordinal()] = 2;
    $EnumSwitchMapping$1[Biome.Ice.ordinal()] = 3;
    $EnumSwitchMapping$2 = new int[Biome.values().length];
    $EnumSwitchMapping$2[Biome.Ground.ordinal()] = 1;
    $EnumSwitchMapping$2[Biome.Water.ordinal()] = 2;
    $EnumSwitchMapping$2[Biome.Ice.ordinal()] = 3;
    // This order differs from the tables above: Ground is 1, Ice is 2 and Water is 3, so a Water
    // value reads case 3 here but case 2 elsewhere.
    $EnumSwitchMapping$3 = new int[Biome.values().length];
    $EnumSwitchMapping$3[Biome.Ground.ordinal()] = 1;
    $EnumSwitchMapping$3[Biome.Ice.ordinal()] = 2;
    $EnumSwitchMapping$3[Biome.Water.ordinal()] = 3;
  }
}
