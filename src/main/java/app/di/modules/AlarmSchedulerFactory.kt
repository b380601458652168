/*
 * Builds an AlarmScheduler from the Context and AlarmManager found in the Koin scope; the
 * parameters are never read.
 */
package app.di.modules

import android.app.AlarmManager
import android.content.Context
import com.obnenor.archeology.notification.AlarmScheduler
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AlarmSchedulerFactory : Function2<Scope, DefinitionParameters, AlarmScheduler> {
	override fun invoke(scope: Scope, params: DefinitionParameters): AlarmScheduler {
		// Context is resolved before AlarmManager, so a missing Context fails before the manager
		// is asked for.
		val context: Context = (scope.get<Context>(Context::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val manager: AlarmManager = (scope.get<AlarmManager>(AlarmManager::class, null, null) ?: error("$scope is not registered - Koin is null"))
		return AlarmScheduler(context, manager)
	}
}
