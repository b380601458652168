package app.di.modules

import app.config.RemoteConfigManager
import app.modules.common.foreground.ForegroundTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * RemoteConfigManager receives ForegroundTracker, which ForegroundTrackerFactory supplies as the same
 * object every time.
 */
internal object RemoteConfigManagerFactory : Function2<Scope, DefinitionParameters, RemoteConfigManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = RemoteConfigManager(
        scope.get<ForegroundTracker>()
    )
}
