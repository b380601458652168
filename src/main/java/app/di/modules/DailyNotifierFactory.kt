/*
 * Assembles a DailyNotifier from five scope dependencies: the Context, a NotificationSignal, an
 * ActivityTracker, a NotificationHelper and an AlarmScheduler. The lookups run one after another,
 * so the first one that fails stops construction and the later types are never requested. The
 * parameters passed at resolution are not used, so callers cannot inject any of these objects
 * directly.
 */
package app.di.modules

import android.content.Context
import app.util.ActivityTracker
import com.obnenor.archeology.notification.AlarmScheduler
import com.obnenor.archeology.notification.DailyNotifier
import com.obnenor.archeology.notification.NotificationHelper
import com.obnenor.archeology.notification.NotificationSignal
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DailyNotifierFactory : Function2<Scope, DefinitionParameters, DailyNotifier> {
	override fun invoke(scope: Scope, params: DefinitionParameters): DailyNotifier {
		// Every get passes no qualifier and no parameters, so the unqualified binding of each type
		// is the one used.
		val context: Context = (scope.get<Context>(Context::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val notificationSignal: NotificationSignal = (scope.get<NotificationSignal>(NotificationSignal::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val activityTracker: ActivityTracker = (scope.get<ActivityTracker>(ActivityTracker::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val notificationHelper: NotificationHelper = (scope.get<NotificationHelper>(NotificationHelper::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val alarmScheduler: AlarmScheduler = (scope.get<AlarmScheduler>(AlarmScheduler::class, null, null) ?: error("$scope is not registered - Koin is null"))
		// Argument order must match the DailyNotifier constructor: context, signal,
		// tracker, helper, then alarm scheduler.
		return DailyNotifier(context, notificationSignal, activityTracker, notificationHelper, alarmScheduler)
	}
}
