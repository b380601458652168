/*
 * Builds an AnalyticsTracker for Koin from four instances resolved out of the given scope and
 * passed in the order the constructor declares them.
 */
package app.di.modules

import app.analytics.AnalyticsTracker
import app.analytics.CrashReporter
import app.analytics.FacebookAnalytics
import app.analytics.FlurryAnalytics
import app.modules.common.consent.ConsentManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AnalyticsTrackerFactory : Function2<Scope, DefinitionParameters, AnalyticsTracker> {
    /**
     * The lookups run left to right; if any type has no definition, Koin throws and no tracker is
     * built.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = AnalyticsTracker(
        scope.get<ConsentManager>(),
        scope.get<FacebookAnalytics>(),
        scope.get<CrashReporter>(),
        scope.get<FlurryAnalytics>()
    )
}
