/*
 * Ad reward action whose execute repairs the given tool type through the tool state store.
 */
package app.ads.callback

import app.tools.ToolStateStore
import app.tools.ToolType
import com.obnenor.archeology.ads.AdsAction

class AdRewardCallback(
  private val toolType: ToolType,
  private val toolStateStore: ToolStateStore
) : AdsAction() {

  override fun execute() {
    toolStateStore.repairTool(toolType)
  }

}
