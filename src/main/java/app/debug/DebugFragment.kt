/*
 * Debug dialog whose switches read and write stored boolean flags, plus buttons that unlock tools
 * and a switch for interstitial precaching. Each switch is loaded from its source first and then
 * wired to write every change back. Preferences are injected by Koin, while the ads manager is
 * taken lazily from the activity scope on first use.
 */
package app.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.scopes.ActivityScopes.getActivityScopeOf
import app.tools.ToolPrefs
import app.tools.ToolType
import com.obnenor.archeology.ads.AdsManager
import com.digger.pixel3d.game.R
import com.f2prateek.rx.preferences2.Preference
import kotlinx.android.synthetic.main.fragment_debug.*
import org.koin.android.ext.android.inject

class DebugFragment : DialogFragment() {
    companion object {

        /**
         * Looks up the same tag that show uses, so callers can check this before showing and avoid
         * stacking a second dialog.
         */
        fun isShowing(manager: FragmentManager): Boolean = manager.findFragmentByTag("DebugFragment") != null

        fun show(manager: FragmentManager) {
            val f = DebugFragment()
            f.show(manager, "DebugFragment")
        }
    }

    private val debugPrefs by inject<DebugPrefs>()
    private val toolPrefs by inject<ToolPrefs>()
    private val dpScope = getActivityScopeOf(this)
    /**
     * Resolved only on first access, in setupPrecacheSwitch; it throws IllegalStateException if
     * the activity scope has no AdsManager.
     */
    private val adsManager by lazy {
        dpScope.getOrNull<AdsManager>()
            ?: throw IllegalStateException("$dpScope is not registered - Koin is null")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_debug, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // toggles
        premiumSwitch.bindSwitch(debugPrefs.ifpPref)
        superHammerSwitch.bindSwitch(debugPrefs.superHammerPref)
        setupPrecacheSwitch()

        closeBtn.setOnClickListener { dismiss() }

        unlockJackhammer.setOnClickListener { unlockItem(ToolType.Jackhammer) }
        unlockHammer.setOnClickListener { unlockItem(ToolType.Hammer) }

    }


    private fun Switch.bindSwitch(preference: Preference<Boolean>) {
        // The value is read before the listener is attached, so this initial assignment does not
        // write back to the preference.
        isChecked = preference.get()
        setOnCheckedChangeListener { _, isChecked -> preference.set(isChecked) }
    }

    private fun unlockItem(tool: ToolType) {
        toolPrefs.isToolUnlocked(tool).set(true)
        // Sets the tool's dialog flag as well as unlocking it.
        toolPrefs.dialogShown(tool).set(true)
    }

    private fun setupPrecacheSwitch() {
        // Falls back to checked when the advertiser, configurator, interstitial or its flag is
        // null; in that case the listener below writes nothing.
        precacheInter.isChecked = adsManager.getAdvertizer()?.configurator?.interstitial?.isAllowPreCache?.get() ?: true

        precacheInter.setOnCheckedChangeListener { buttonView, isChecked ->
            adsManager.getAdvertizer()?.configurator?.interstitial?.isAllowPreCache?.set(isChecked)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
