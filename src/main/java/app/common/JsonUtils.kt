/*
 * Copies a JSONObject's entries into a HashMap, skipping keys whose opt value is null.
 */
package app.common

import org.json.JSONObject

fun JSONObject.toMap(): Map<String, Any> {
    val map = HashMap<String, Any>(length())
    for (key in keys()) {
        val value = opt(key) ?: continue
        map[key] = value
    }
    return map
}
