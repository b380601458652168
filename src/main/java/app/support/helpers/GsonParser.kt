/*
 * Parses JSON into the given class with Gson. Any exception is logged and null is returned instead
 * of being thrown.
 */
package app.support.helpers

import app.support.CrashLogger
import com.google.gson.Gson

internal fun <T> fromJson(gson: Gson, data: String, type: Class<T>): T? {
    return try {
        gson.fromJson(data, type)
    } catch (e: Exception) {
        CrashLogger.logException(e)
        null
    }

}
