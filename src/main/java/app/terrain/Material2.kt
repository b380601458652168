/*
 * Lists terrain materials, each with a display label, a color and a health of 1 to 3; fromLabel
 * looks one up by label.
 */
package app.terrain

import com.badlogic.gdx.graphics.Color

enum class Material2(val label: String, val color: Color, val health: Int) {
    /**
     * Each channel is an 8-bit value scaled to 0..1, so 0xc0 / 255f is about 0.753.
     */
    Ground1("sand", Color(0xc0 / 255f, 0x8b / 255f, 0x56 / 255f, 1f), 0x01),
    Ground2("clay", Color(0x90 / 255f, 0x55 / 255f, 0x31 / 255f, 1f), 0x02),
    Ground3("rock", Color(0x7b / 255f, 0x40 / 255f, 0x2b / 255f, 1f), 0x03),
    Water1("water1", Color(0xa1 / 255f, 0xa5 / 255f, 0x80 / 255f, 1f), 0x01),
    Water2("water2", Color(0x7f / 255f, 0x7d / 255f, 0x66 / 255f, 1f), 0x02),
    Water3("water3", Color(0x70 / 255f, 0x6e / 255f, 0x63 / 255f, 1f), 0x03),
    WaterWeed("water weed", Color(0x17 / 255f, 0xab / 255f, 0x44 / 255f, 1f), 0x01),
    Ice1("ice1", Color(0xc3 / 255f, 0xef / 255f, 0xfa / 255f, 1f), 0x01),
    Ice2("ice2", Color(0x59 / 255f, 0xd1 / 255f, 0xde / 255f, 1f), 0x02),
    Ice3("ice3", Color(0x14 / 255f, 0xa2 / 255f, 0xcd / 255f, 1f), 0x03),
    ;

    companion object {
        /**
         * Labels are unique, so at most one matches; an unknown label throws through !!.
         */
        fun fromLabel(label: String): Material2 = Material2.values()
            .firstOrNull { it.label == label }!!
    }
}
