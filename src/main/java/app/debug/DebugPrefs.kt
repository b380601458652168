package app.debug

import android.content.Context
import app.prefs.BasePrefs
import e.e.a.a.g_2

class DebugPrefs(context: Context) : BasePrefs(context) {
    override val prefsName: String
        get() = "digger_debug"

    /**
     * Each getter call builds a new preference object for its key.
     */
    val superHammerPref: g_2<Boolean>
        get() = rxPrefs.a("superHammer")

    val ifpPref: g_2<Boolean>
        get() = rxPrefs.a("ifp")
}
