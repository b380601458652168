/*
 * Debug preference store with two boolean flags; each getter returns a new Preference bound to its
 * key.
 */
package app.debug

import android.content.Context
import app.prefs.BasePrefs
import com.f2prateek.rx.preferences2.Preference

class DebugPrefs(context: Context) : BasePrefs(context) {
    override val prefsName: String
        get() = "digger_debug"

    val superHammerPref: Preference<Boolean>
        get() = rxPrefs.getBoolean("superHammer")

    val ifpPref: Preference<Boolean>
        get() = rxPrefs.getBoolean("ifp")
}
