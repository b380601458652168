/*
 * Builds a GandalfManager for Koin from the scope's Application, ConsentManager and GeneralPrefs.
 */
package app.di.modules

import android.app.Application
import app.campaign.GandalfManager
import app.prefs.GeneralPrefs
import app.modules.common.consent.ConsentManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GandalfManagerFactory : Function2<Scope, DefinitionParameters, GandalfManager> {
    /**
     * Resolving ConsentManager here can in turn resolve a Context, as ConsentManagerFactory does.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = GandalfManager(
        scope.get<Application>(),
        scope.get<ConsentManager>(),
        scope.get<GeneralPrefs>()
    )
}
