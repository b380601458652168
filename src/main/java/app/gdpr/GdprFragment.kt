/*
 * Shows a consent screen whose text and button labels come from string resources, and starts the
 * image's animation when its drawable supports it. The accept button grants consent through
 * ConsentManager, leaves the screen through the router and then sends GameEvent.ConsentComplete to
 * the campaign handler. The other button opens the privacy policy page in WebViewActivity.
 */
package app.gdpr

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import app.campaign.GameEvent
import app.campaign.CampaignHandler as GandalfEventHandler
import app.scopes.ActivityScopes
import app.screen.GameContext
import app.screen.GameScreen
import com.digger.pixel3d.game.R
import com.obnenor.archeology.app.GameScreenFragment
import com.obnenor.archeology.app.SplashController
import com.obnenor.core.gdpr.ui.WebViewActivity
import app.modules.common.consent.ConsentManager
import kotlinx.android.synthetic.main.fragment_gdpr.*
import org.koin.android.ext.android.inject
import com.digger.pixel3d.game.R as GameR

class GdprFragment : GameScreenFragment<GameContext, GameScreen>(R.layout.fragment_gdpr) {
    /**
     * Created once, so every createParams call returns the same GameContext instance.
     */
    private val params = GameContext()

    override fun createParams(): GameContext = params

    /**
     * Returns null, so this fragment supplies no GameScreen of its own.
     */
    override fun createScreen(params: GameContext): GameScreen? = null

    private var accepted = false

    override fun isBackAllowed() = accepted

    private val gdpr by inject<ConsentManager>()
    private val splashController by inject<SplashController>()
    /**
     * Resolved through ActivityScopes.scopeOf(this), unlike the two injections above.
     */
    private val gandalfEventHandler by ActivityScopes.scopeOf(this).inject<GandalfEventHandler>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtTitle.setText(GameR.string.consent_dialog_title)
        txtBody.setText(GameR.string.consent_dialog_description_new)
        btnAccept.setText(R.string.accept)
        btnMore.setText(GameR.string.consent_dialog_action_disagree)
        btnAccept.setOnClickListener { acceptConsent() }
        btnMore.setOnClickListener { openPrivacyPolicy() }
        // Only an AnimationDrawable is started; any other drawable stays static.
        val drawable = animationView.drawable
        (drawable as? AnimationDrawable)?.start()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first one.
        splashController.scheduleHide(2)
    }

    /**
     * The grant happens before the router navigates away and before the completion event goes out.
     */
    private fun acceptConsent() {
        gdpr.grant()
        router.onBackPressed()
        gandalfEventHandler.handleEvent(GameEvent.ConsentComplete)
    }

    private fun openPrivacyPolicy() {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", "https://docs.example/lang/policies/privacy-policy/")
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
