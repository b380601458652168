package app.torteren

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences

class DebugPrefs(private val context: Context) {
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private val sharedPreferences by lazy { context.getSharedPreferences("yyyytytytytur8347", 0) }
    private val rxPreferences by lazy { RxSharedPreferences.create(sharedPreferences) }

    /**
     * Defaults to 0, which makes FakePaymentInterceptor return purchases unchanged.
     */
    val torteRenPreference: Preference<Int>
        get() = rxPreferences.getInteger("k1", 0)
}
