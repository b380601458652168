package app.di.modules

import com.obnenor.archeology.app.Router
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The Router (the app's ScreenNavigator) is built without dependencies; PremiumScreenTracker's
 * definition resolves it.
 */
internal object RouterFactory : Function2<Scope, DefinitionParameters, Router> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = Router()
}
