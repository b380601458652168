/*
 * Groups stone sections with a lookup of stones keyed by id.
 */
package world.stone

class StoneCatalog(
        val sections: List<StoneSection>,
        val stonesById: Map<String, Stone>
)
