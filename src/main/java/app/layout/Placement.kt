/*
 * Holds one cell coordinate and the tile to set there.
 */
package app.layout

import app.terrain.Material2

internal class Placement {
    var x = 0
    var y = 0
    var z = 0
    lateinit var tile: Material2
}
