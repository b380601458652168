/*
 * Builds a CampaignManager for Koin around the GandalfManager resolved from the calling scope.
 */
package app.di.modules

import app.campaign.CampaignManager
import app.campaign.GandalfManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CampaignManagerFactory : Function2<Scope, DefinitionParameters, CampaignManager> {
    /**
     * Resolving a CampaignManager therefore always resolves a GandalfManager first.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = CampaignManager(
        scope.get<GandalfManager>()
    )
}
