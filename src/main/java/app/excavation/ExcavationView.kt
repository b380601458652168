/*
 * Contract the excavation presenter uses to reach its fragment: the current site, plus upgrade and
 * repair dialogs.
 */
package app.excavation

import app.side.switchmaps.Excavation
import app.tools.ToolType
import com.obnenor.archeology.app.mvp.MvpView

interface ExcavationView : MvpView<ExcavationArgs> {

    val excavationSite: Excavation?

    fun showUpgradeDialog(tool: ToolType)
    fun showRepairDialog(tool: ToolType)
}
