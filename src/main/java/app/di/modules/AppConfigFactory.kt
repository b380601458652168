package app.di.modules

import com.obnenor.archeology.app.ScreenNavigator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * ScreenNavigator is built without dependencies; PremiumScreenTracker's definition resolves it.
 */
internal object AppConfigFactory : Function2<Scope, DefinitionParameters, ScreenNavigator> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ScreenNavigator()
}
