/*
 * Checks that every material's label maps back to it through fromLabel, and that a case-mismatched
 * label fails.
 */
package app.terrain

import org.junit.Assert.assertEquals
import org.junit.Test

class Material2Test {
    @Test
    fun `saved labels read back as their materials and unknown ones throw`() {
        for (material in Material2.values()) {
            assertEquals(material, Material2.fromLabel(material.label))
        }
        try {
            // The match is case-sensitive, and a NullPointerException is the expected failure.
            Material2.fromLabel("Sand")
            throw AssertionError("a label differing in case must not match")
        } catch (expected: NullPointerException) {
        }
    }
}
