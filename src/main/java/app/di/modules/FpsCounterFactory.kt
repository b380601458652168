/*
 * Creates a new FpsCounter on each invoke call, without resolving anything from the scope.
 */
package app.di.modules

import app.model.FpsCounter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FpsCounterFactory : Function2<Scope, DefinitionParameters, FpsCounter> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = FpsCounter()
}
