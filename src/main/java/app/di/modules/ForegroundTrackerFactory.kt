/*
 * Hands Koin the ForegroundTracker object itself instead of constructing anything, so every
 * resolution gets the same instance.
 */
package app.di.modules

import app.modules.common.foreground.ForegroundTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ForegroundTrackerFactory : Function2<Scope, DefinitionParameters, ForegroundTracker> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ForegroundTracker
}
