/*
 * Supplies the system AlarmManager by asking the scope's Context for the alarm service.
 */
package app.di.modules

import android.app.AlarmManager
import android.content.Context
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AlarmManagerFactory : Function2<Scope, DefinitionParameters, AlarmManager> {
	/**
	 * The plain as cast throws if getSystemService returns null.
	 */
	override fun invoke(scope: Scope, params: DefinitionParameters): AlarmManager = ((scope.get<Context>(Context::class, null, null) ?: error("$scope is not registered - Koin is null"))).getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
