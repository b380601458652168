/*
 * Shows the premium offer and forwards its taps to the presenter, which makes purchases and leaves
 * the screen. Its arguments are parsed again from the fragment arguments each time they are
 * needed, and they pick the layout. The monthly price comes from the presenter's price stream and
 * is written into the view whenever it changes. Opening the screen is reported to analytics once
 * per fragment creation.
 */
package app.premium

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.AnalyticsTracker
import app.billing.SubscriptionPlan
import app.common.observeLiveData
import app.screen.GameScreen
import com.obnenor.archeology.app.mvp.MvpFragment
import com.obnenor.archeology.app.mvp.MvpView
import com.digger.pixel3d.game.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.EnumMap

class PremiumFragment : MvpFragment<PremiumArgs, GameScreen,
        MvpView<PremiumArgs>, PremiumPresenter>(0) {
    @get:JvmName("presenterRef") // the delegate's getter would clash with getPresenter()
    private val presenter: PremiumPresenter by viewModel()

    override fun getPresenter() = presenter
    private val analytics: AnalyticsTracker by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is registered in onCreate, before any view exists, so showMonthPrice has to
        // cope with a missing view.
        presenter.prices.observeLiveData(this) { showMonthPrice(it) }
        // This runs on every onCreate, so a recreated fragment reports the opening again.
        analytics.trackSubscriptionScreenOpened(createParams().source)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Only WeeklyNoTrial uses the one-button layout; TwoOptions, including the fallback from
        // bad arguments, gets two buttons.
        return inflater.inflate(
            if (createParams().screenType == PremiumLayout.WeeklyNoTrial) R.layout.fragment_premium_one_button
            else R.layout.fragment_premium_two_buttons,
            container, false
        )
    }

    /**
     * Back is refused here; leaving goes through onSkip, or through the presenter once payment is
     * seen.
     */
    override fun isBackAllowed(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // skipBtn is called without a null check, so both layouts must contain it; the plan
        // buttons use ?. because each layout has only some of them.
        requireView().findViewById<TextView>(R.id.skipBtn).setOnClickListener { presenter.onSkip() }
        requireView().findViewById<TextView>(R.id.weekNoTrialBtn)
            ?.setOnClickListener { presenter.purchase(SubscriptionPlan.WeeklyNoTrial) }
        requireView().findViewById<TextView>(R.id.weekTrialBtn)
            ?.setOnClickListener { presenter.purchase(SubscriptionPlan.WeeklyTrial) }
        requireView().findViewById<LinearLayout>(R.id.monthBtn)
            ?.setOnClickListener { presenter.purchase(SubscriptionPlan.Monthly) }
        with(requireView().findViewById<TextView>(R.id.skipBtn)) { paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG }
    }

    override fun createParams(): PremiumArgs = PremiumArgs.fromBundle(arguments)

    override fun createScreen(params: PremiumArgs): GameScreen? = null

    /**
     * Does nothing when the view or the subtitle is absent. A map without a Monthly entry formats
     * the string with an empty price.
     */
    private fun showMonthPrice(map: EnumMap<SubscriptionPlan, String>) {
        val monthSubtitle = view?.findViewById<TextView>(R.id.monthSubtitle)
        monthSubtitle?.let {
            val price = map[SubscriptionPlan.Monthly] ?: ""
            monthSubtitle.text = resources.getString(R.string.subscription_screen_button_month_android, price)
        }
    }

}
