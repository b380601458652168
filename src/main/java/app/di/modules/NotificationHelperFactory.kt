/*
 * Builds a NotificationHelper from the scope's Application.
 */
package app.di.modules

import android.app.Application
import com.obnenor.archeology.notification.NotificationHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object NotificationHelperFactory : Function2<Scope, DefinitionParameters, NotificationHelper> {
	/**
	 * The lookup is by Application, so a binding made only under Context does not satisfy it.
	 */
	override fun invoke(scope: Scope, params: DefinitionParameters): NotificationHelper = NotificationHelper((scope.get<Application>(Application::class, null, null) ?: error("$scope is not registered - Koin is null")))
}
