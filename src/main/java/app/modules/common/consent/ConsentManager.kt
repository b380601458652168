/*
 * Stores whether the user has granted consent as a Boolean in a private shared-preferences file,
 * read through RxSharedPreferences. Callers can read it once, set it to true, or observe it.
 */
package app.modules.common.consent

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Observable

class ConsentManager(
    context: Context
) {
    private val prefs: ConsentPreferences = ConsentPreferences(context)

    /**
     * Emits the stored value on subscription and then on each change, with repeated equal values
     * dropped.
     */
    val granted: Observable<Boolean> = prefs.granted.asObservable().distinctUntilChanged()

    fun grant() {
        prefs.grant()
    }

    fun isGranted(): Boolean {
        return prefs.isGranted
    }

    internal class ConsentPreferences(context: Context) {
        private val rxPrefs =
            RxSharedPreferences.create(context.getSharedPreferences("gdpr", Context.MODE_PRIVATE))

        val granted: Preference<Boolean>
            get() = rxPrefs.getBoolean("granted", false)

        fun grant() {
            granted.set(true)
        }

        val isGranted: Boolean
            get() = granted.get()
    }
}
