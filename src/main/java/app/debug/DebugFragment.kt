package app.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.b
import androidx.fragment.app.h_2
import app.scopes.ActivityScopes.getActivityScopeOf
import app.tools.ToolPrefs
import app.tools.ToolType
import com.obnenor.archeology.ads.AdsManager
import com.digger.pixel3d.game.R
import e.e.a.a.g_2
import j.a.a.a.a.a
import kotlinx.android.synthetic.main.fragment_debug.*

class DebugFragment : b() {
    companion object {

        /**
         * This tag must stay equal to the one passed in show.
         */
        fun isShowing(manager: h_2): Boolean = manager.a("DebugFragment") != null

        fun show(manager: h_2) {
            val f = DebugFragment()
            f.show(manager, "DebugFragment")
        }
    }

    private val koinScope = j.a.c.m.a.g.a()

    private val debugPrefs by lazy { a().a<DebugPrefs>(DebugPrefs::class, null, koinScope, null) }
    private val toolPrefs by lazy { a().a<ToolPrefs>(ToolPrefs::class, null, koinScope, null) }
    private val dpScope = getActivityScopeOf(this)
    // Throws IllegalStateException on first access if the activity scope yields no AdsManager.
    private val adsManager by lazy {
        dpScope.c().a<AdsManager>(AdsManager::class, null, dpScope, null)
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


    // The checked state is set before the listener is attached, so loading the stored value does
    // not write it back.
    private fun Switch.bindSwitch(preference: g_2<Boolean>) {
        isChecked = preference.get()
        setOnCheckedChangeListener { _, isChecked -> preference.set(isChecked) }
    }

    // Besides unlocking the tool, this marks its dialog as already shown.
    private fun unlockItem(tool: ToolType) {
        toolPrefs.isToolUnlocked(tool).set(true)
        toolPrefs.dialogShown(tool).set(true)
    }

    private fun setupPrecacheSwitch() {
        // If any link in the ads chain is null, the switch shows as checked.
        precacheInter.isChecked = adsManager.advertizer?.configurator?.interstitial?.isAllowPreCache?.get() ?: true

        // Toggles made while the chain is null are dropped and stored nowhere.
        precacheInter.setOnCheckedChangeListener { buttonView, isChecked ->
            adsManager.advertizer?.configurator?.interstitial?.isAllowPreCache?.set(isChecked)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
