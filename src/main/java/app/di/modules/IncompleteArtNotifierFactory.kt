/*
 * Creates an IncompleteArtNotifier for Koin by resolving six collaborators from the scope: a
 * Context, activity and foreground trackers, notification and alarm helpers, and the
 * TreasureRepository.
 */
package app.di.modules

import android.content.Context
import app.util.ActivityTracker
import com.obnenor.archeology.notification.AlarmScheduler
import com.obnenor.archeology.notification.IncompleteArtNotifier
import com.obnenor.archeology.notification.NotificationHelper
import app.treasure.TreasureRepository
import app.modules.common.foreground.ForegroundTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IncompleteArtNotifierFactory : Function2<Scope, DefinitionParameters, IncompleteArtNotifier> {
    /**
     * The ForegroundTracker argument is the single object ForegroundTrackerFactory returns, so
     * this notifier holds the same instance as every other class resolved through that factory.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = IncompleteArtNotifier(
        scope.get<Context>(),
        scope.get<ActivityTracker>(),
        scope.get<NotificationHelper>(),
        scope.get<AlarmScheduler>(),
        scope.get<ForegroundTracker>(),
        scope.get<TreasureRepository>()
    )
}
