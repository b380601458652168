/*
 * Joins two path parts with one slash. Existing slashes are not trimmed, so "a/" and "b" give
 * "a//b".
 */
package app.support

internal fun join(path1: String, path2: String): String {
    return "$path1/$path2"
}
