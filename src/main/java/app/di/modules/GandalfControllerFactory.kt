/*
 * Assembles a GandalfController for Koin from four scope lookups, in constructor order.
 */
package app.di.modules

import app.campaign.CampaignManager
import app.campaign.GandalfController
import app.campaign.GandalfManager
import com.obnenor.archeology.ads.SubscriptionManager
import app.modules.common.foreground.ForegroundTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GandalfControllerFactory : Function2<Scope, DefinitionParameters, GandalfController> {
    /**
     * GandalfManager is resolved here and again inside CampaignManager's definition; whether both
     * get one object depends on how that type is registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = GandalfController(
        scope.get<GandalfManager>(),
        scope.get<CampaignManager>(),
        scope.get<ForegroundTracker>(),
        scope.get<SubscriptionManager>(),
    )
}
