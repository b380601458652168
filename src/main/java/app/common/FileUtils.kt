/*
 * Deletes the file or creates the directory only when needed, and returns the same File.
 */
package app.common

import java.io.File

fun File.deleteFile() = apply {
    if (exists()) {
        delete()
    }
}

fun File.ensureDirectory() = apply {
    if (!exists()) {
        mkdirs()
    }
}
