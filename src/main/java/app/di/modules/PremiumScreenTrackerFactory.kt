package app.di.modules

import android.content.Context
import app.prefs.GeneralPrefs
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.archeology.notification.NotificationHelper
import com.obnenor.archeology.notification.PremiumScreenTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * PremiumScreenTracker takes the ScreenNavigator; RouterFactory builds that with no
 * dependencies, so this lookup cannot form a cycle.
 */
internal object PremiumScreenTrackerFactory : Function2<Scope, DefinitionParameters, PremiumScreenTracker> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ) = PremiumScreenTracker(
        scope.get<Context>(),
        scope.get<GeneralPrefs>(),
        scope.get<NotificationHelper>(),
        scope.get<ScreenNavigator>(),
    )
}
