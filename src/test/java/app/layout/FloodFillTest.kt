package app.layout

import app.side.switchmaps.Grid
import org.junit.Assert.assertEquals
import org.junit.Test

class FloodFillTest {

    private fun solidBox(grid: Grid<Int>, from: Int, to: Int) {
        for (x in from..to) for (y in from..to) for (z in from..to) grid.setAt(x, y, z, 1)
    }

    @Test
    fun `only cells that the outside air can't reach are hidden`() {
        // A solid 3x3x3 block in a 5x5x5 grid: its centre is buried, its surface and the air are not.
        val block = Grid<Int>(5, 5, 5)
        solidBox(block, 1, 3)
        val mask = FloodFill().createMask(block)
        var hidden = 0
        mask.forEach { x, y, z, value -> if (value) hidden++ else Unit }
        assertEquals(1, hidden)
        assertEquals(true, mask.getAt(2, 2, 2))
        assertEquals(false, mask.getAt(1, 2, 2))
        assertEquals(false, mask.getAt(0, 0, 0))

        // An enclosed cavity stays hidden; once a shell cell opens it, the air reaches it.
        val shell = Grid<Int>(5, 5, 5)
        solidBox(shell, 1, 3)
        shell.setAt(2, 2, 2, null)
        assertEquals(true, FloodFill().createMask(shell).getAt(2, 2, 2))
        shell.setAt(2, 2, 3, null)
        val opened = FloodFill().createMask(shell)
        assertEquals(false, opened.getAt(2, 2, 2))
        assertEquals(false, opened.getAt(2, 2, 1))
    }
}
