package app.gdx.util

import android.content.Context
import com.digger.pixel3d.game.R.string as Strings
import timber.log.Timber

/**
 * Looks up the string resource named [key], first through [Strings], then by identifier.
 * `"new"` is looked up as `"new_key"`; [key] itself is returned when nothing is found.
 */
fun Context.getStringResource(key: String): String {
    // new is a Java keyword, so no field in Strings can carry that name.
    if (key == "new") return getStringResource("new_key")
    return try {
        // The identifier lookup runs only when this reflective lookup throws.
        getStringResourceByField(key)
    } catch (t: Exception) {
        try {
            getStringResourceByIdentifier(key)
        } catch (t: Exception) {
            Timber.e(t)
            key
        }
    }
}

private fun Context.getStringResourceByField(key: String): String {
    val field = Strings::class.java.getField(key)
    return getString(field.getInt(null))
}

private fun Context.getStringResourceByIdentifier(key: String): String {
    // A missing name yields id 0, and getString(0) throws, which sends the caller on to returning
    // key.
    val id = resources.getIdentifier(key, "string", packageName)
    return getString(id)
}
