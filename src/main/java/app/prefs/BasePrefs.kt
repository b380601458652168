/*
 * Base for preference groups; each subclass supplies a name, and the private SharedPreferences
 * file of that name gets Rx wrapping.
 */
package app.prefs

import android.content.Context
import com.f2prateek.rx.preferences2.RxSharedPreferences

abstract class BasePrefs(private val context: Context) {
    abstract val prefsName: String

    protected val rxPrefs: RxSharedPreferences by lazy {
        RxSharedPreferences.create(
            context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE))
    }
}
