package app.di.modules

import android.content.Context
import app.util.ActivityTracker
import com.obnenor.archeology.notification.AlarmScheduler
import com.obnenor.archeology.notification.DailyNotifier
import com.obnenor.archeology.notification.NotificationHelper
import com.obnenor.archeology.notification.NotificationSignal
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Resolves five dependencies in turn. The first that comes back null aborts with
 * IllegalStateException before anything is constructed.
 */
internal object NotificationServiceFactory : Function2<Scope, DefinitionParameters, DailyNotifier> {
	override fun invoke(scope: Scope, params: DefinitionParameters): DailyNotifier {
		val context: Context = (scope.getKoin().get(Context::class, null, scope, null) ?: error("$scope is not registered - Koin is null"))
		val notificationSignal: NotificationSignal = (scope.getKoin().get(NotificationSignal::class, null, scope, null) ?: error("$scope is not registered - Koin is null"))
		val activityTracker: ActivityTracker = (scope.getKoin().get(ActivityTracker::class, null, scope, null) ?: error("$scope is not registered - Koin is null"))
		val notificationHelper: NotificationHelper = (scope.getKoin().get(NotificationHelper::class, null, scope, null) ?: error("$scope is not registered - Koin is null"))
		val alarmScheduler: AlarmScheduler = (scope.getKoin().get(AlarmScheduler::class, null, scope, null) ?: error("$scope is not registered - Koin is null"))
		// Argument order must match the DailyNotifier constructor: context, signal,
		// tracker, helper, then alarm scheduler.
		return DailyNotifier(context, notificationSignal, activityTracker, notificationHelper, alarmScheduler)
	}
}
