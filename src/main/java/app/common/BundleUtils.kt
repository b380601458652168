/*
 * Copies a Bundle into a string map, skipping null values and calling toString on the rest.
 */
package app.common

import android.os.Bundle

fun toStringMap(bundle: Bundle): Map<String, String> {
    val map = HashMap<String, String>()
    for (key in bundle.keySet()) {
        val value = bundle.get(key) ?: continue
        map[key] = value.toString()
    }
    return map
}
