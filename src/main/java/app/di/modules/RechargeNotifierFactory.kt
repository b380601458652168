/*
 * Builds a RechargeNotifier for Koin from eight scope lookups, combining the notification and
 * alarm helpers also used by IncompleteArtNotifierFactory with tool state, tool management and
 * subscription dependencies.
 */
package app.di.modules

import android.content.Context
import app.tools.ToolManager
import app.tools.ToolStateStore
import app.util.ActivityTracker
import com.obnenor.archeology.ads.SubscriptionManager
import com.obnenor.archeology.notification.AlarmScheduler
import com.obnenor.archeology.notification.NotificationHelper
import com.obnenor.archeology.notification.RechargeNotifier
import app.modules.common.foreground.ForegroundTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RechargeNotifierFactory : Function2<Scope, DefinitionParameters, RechargeNotifier> {
    /**
     * Arguments resolve left to right, so a missing definition for a later type such as
     * SubscriptionManager fails only after the earlier lookups have already run.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = RechargeNotifier(
        scope.get<Context>(),
        scope.get<ActivityTracker>(),
        scope.get<NotificationHelper>(),
        scope.get<AlarmScheduler>(),
        scope.get<ForegroundTracker>(),
        scope.get<ToolStateStore>(),
        scope.get<ToolManager>(),
        scope.get<SubscriptionManager>(),
    )
}
