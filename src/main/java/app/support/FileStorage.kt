/*
 * Persists objects as JSON text files in one directory using Gson and creates that directory on
 * construction. Both load and save catch exceptions and report them through CrashLogger. Callers
 * therefore see a failure only as a null result or a file that was not written.
 */
package app.support

import app.support.helpers.fromJson
import com.google.gson.Gson
import java.io.File

open class FileStorage(dirPath: String) {
    private val directory = File(dirPath)

    init {
        if (!directory.exists()) {
            // mkdir creates only the last path segment and its result is ignored. If the parent is
            // missing, later saves throw and are logged.
            directory.mkdir()
        }
    }

    fun <T> load(type: Class<T>, fileName: String): T? {
        try {
            val path = "${directory.path}/$fileName"

            val file = File(path)

            // A missing file is logged and yields null, just like a parse failure.
            if (!file.exists()) {
                CrashLogger.log("Can't load data from file $fileName. No such file or directory.")
                return null
            }

            val json = file.bufferedReader().use { it.readText() }
            val gson = Gson()

            // fromJson logs malformed JSON itself and returns null, so that case never reaches the
            // catch below.
            return fromJson(gson, json, type)
        } catch (e: Exception) {
            CrashLogger.log("Failed to load data of type: ${type.canonicalName} from file: $fileName", e)
        }

        return null
    }

    fun <T> save(data: T?, fileName: String) {
        try {
            val file = File("${directory.path}/$fileName")

            val gson = Gson()
            // Null data serializes to the text "null", and writeText replaces any earlier content
            // of the file.
            val json = gson.toJson(data)
            file.writeText(json)
        } catch (e: Exception) {
            CrashLogger.log("Failed to save data to file: $fileName", e)
        }
    }
}
