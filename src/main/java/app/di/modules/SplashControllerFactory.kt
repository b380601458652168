/*
 * Supplies Koin with a new SplashController on each invoke call, built without constructor
 * arguments or scope lookups.
 */
package app.di.modules

import com.obnenor.archeology.app.SplashController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SplashControllerFactory : Function2<Scope, DefinitionParameters, SplashController> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SplashController()
}
