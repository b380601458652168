/*
 * Builds FlurryAnalytics for Koin from the scope's Application and ConsentManager, just as
 * FacebookAnalyticsFactory does.
 */
package app.di.modules

import android.app.Application
import app.analytics.FlurryAnalytics
import app.modules.common.consent.ConsentManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FlurryAnalyticsFactory : Function2<Scope, DefinitionParameters, FlurryAnalytics> {
    /**
     * If no ConsentManager definition is reachable from this scope, Koin throws before
     * FlurryAnalytics is constructed.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = FlurryAnalytics(
        scope.get<Application>(),
        scope.get<ConsentManager>()
    )
}
