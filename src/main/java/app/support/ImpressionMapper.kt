/*
 * Converts an Impression into a mutable string-to-string map by serializing it to JSON with Gson
 * and parsing it back.
 */
package app.support

import com.obnenor.gandalf.model.Impression
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal fun toMap(impression: Impression): MutableMap<String, String> {
    val gson = Gson()
    val impressionJson = gson.toJson(impression)
    // The anonymous subclass keeps the generic map type at runtime, which a plain class literal
    // would lose.
    val typeToken = object : TypeToken<MutableMap<String, String>>(){}
    return gson.fromJson(impressionJson, typeToken.type)
}
