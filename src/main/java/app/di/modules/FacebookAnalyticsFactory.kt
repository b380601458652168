/*
 * Builds FacebookAnalytics for Koin from the Application and ConsentManager resolved out of the
 * calling scope.
 */
package app.di.modules

import android.app.Application
import app.analytics.FacebookAnalytics
import app.modules.common.consent.ConsentManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FacebookAnalyticsFactory : Function2<Scope, DefinitionParameters, FacebookAnalytics> {
    /**
     * The ConsentManager lookup needs its own definition in scope, such as ConsentManagerFactory.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = FacebookAnalytics(
        scope.get<Application>(),
        scope.get<ConsentManager>()
    )
}
