/*
 * Tests an Int for equality with zero, so negative values give false.
 */
package app.support

internal fun isZero(value: Int): Boolean {
    return value == 0
}
