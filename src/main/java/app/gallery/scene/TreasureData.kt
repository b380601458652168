/*
 * Holds fixed treasure data as three collections: 30 world positions, 38 string names, and a map
 * from each of those 38 names to a Biome. Each public property is a getter over a private
 * collection, so callers get the same mutable instance every time, and any change one caller makes
 * is seen by every other reader.
 */
package app.gallery.scene

import app.terrain.Biome
import com.badlogic.gdx.math.Vector3

object TreasureData {

    /**
     * This is a computed getter, not a stored field: it reads TREASURE_POSITIONS at call time,
     * after the object has finished initializing, so referring to a property declared further down
     * never yields null.
     */
    val positions: ArrayList<Vector3>
        get() = TREASURE_POSITIONS

    val groundTypes: HashMap<String, Biome>
        get() = GROUND_TYPES

    val names: ArrayList<String>
        get() = TREASURE_NAMES

    /**
     * Y coordinates lie between 1003.27 and 2123.39, while x and z stay between about -74 and 41.
     * The list is not in strict Y order, since the 1513.19 entry comes before the 1477.89 one.
     */
    private val TREASURE_POSITIONS = arrayListOf(
        Vector3(21.961231f, 1003.2746f, -22.017605f),
        Vector3(-6.0043006f, 1102.3663f, 37.035027f),
        Vector3(-7.03726f, 1073.1606f, -49.977882f),
        Vector3(-2.9761484f, 1139.3116f, -44.09687f),
        Vector3(-5.9645333f, 1221.3494f, 35.22893f),
        Vector3(15.999283f, 1230.2698f, 2.9221451f),
        Vector3(-2.1266868f, 1238.2706f, -44.178646f),
        Vector3(-2.1266868f, 1290.293f, -44.178646f),
        Vector3(2.9585285f, 1355.4197f, 40.932976f),
        Vector3(25.148596f, 1364.9093f, 13.979091f),
        Vector3(-1.2082595f, 1371.3362f, -44.081776f),
        Vector3(-14.171852f, 1456.3373f, 24.971144f),
        Vector3(22.996382f, 1513.1892f, 33.84402f),
        Vector3(-3.072895f, 1477.8872f, -46.062683f),
        Vector3(-28.238192f, 1508.4098f, -47.02214f),
        Vector3(2.9300168f, 1568.4021f, -37.10815f),
        Vector3(-46.65549f, 1577.2214f, -25.236101f),
        Vector3(-11.548166f, 1615.267f, -54.285213f),
        Vector3(-12.135131f, 1657.2328f, 17.86895f),
        Vector3(-24.989578f, 1717.3705f, 7.89196f),
        Vector3(-8.705561f, 1727.0521f, -49.215736f),
        Vector3(-34.71461f, 1765.3724f, -73.22296f),
        Vector3(12.524045f, 1861.2906f, -18.96751f),
        Vector3(-21.232084f, 1862.0143f, 9.917293f),
        Vector3(-4.004591f, 1910.452f, -22.08104f),
        Vector3(-48.024525f, 1928.411f, -21.998518f),
        Vector3(9.117293f, 1987.0646f, -16.045414f),
        Vector3(-36.030193f, 2010.237f, -16.002083f),
        Vector3(-24.18344f, 2057.1094f, -29.08057f),
        Vector3(-34.035385f, 2123.3872f, -37.008587f)
    )

    private val TREASURE_NAMES = arrayListOf(
        "_194","_165","_162","_195","_166","_171","_204","_196","_205",
            "_188","_197","_172","_178","_198","_168","_184","Compound1","_173",
            "_180","_200","_169","_190","_201","_174","_182","_202","_170","_186",
            "_203","_175","_206","_207","_208","_209","_210","_211","_212","_213")

    /**
     * The keys match the TREASURE_NAMES entries. Compound1 and _173 map to Water, _209, _212 and
     * _213 map to Ice, and the other 33 map to Ground. Looking up a name that is not in the map
     * yields null.
     */
    private val GROUND_TYPES = hashMapOf("_194" to Biome.Ground,"_165" to Biome.Ground,
            "_162" to Biome.Ground,"_195" to Biome.Ground,"_166" to Biome.Ground,
            "_171" to Biome.Ground,"_204" to Biome.Ground,"_196" to Biome.Ground,
            "_205" to Biome.Ground,"_188" to Biome.Ground,"_197" to Biome.Ground,
            "_172" to Biome.Ground,"_178" to Biome.Ground,"_198" to Biome.Ground,
            "_168" to Biome.Ground,"_184" to Biome.Ground,"Compound1" to Biome.Water,
            "_173" to Biome.Water,"_180" to Biome.Ground,"_200" to Biome.Ground,
            "_169" to Biome.Ground,"_190" to Biome.Ground,"_201" to Biome.Ground,
            "_174" to Biome.Ground,"_182" to Biome.Ground,"_202" to Biome.Ground,
            "_170" to Biome.Ground,"_186" to Biome.Ground,"_203" to Biome.Ground,
            "_175" to Biome.Ground,"_206" to Biome.Ground,"_207" to Biome.Ground,
            "_208" to Biome.Ground,"_209" to Biome.Ice,"_210" to Biome.Ground,
            "_211" to Biome.Ground,"_212" to Biome.Ice,"_213" to Biome.Ice)
}
