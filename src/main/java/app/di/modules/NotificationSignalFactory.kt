/*
 * Creates a new NotificationSignal on every call, with no dependencies; the scope and parameters
 * are not read.
 */
package app.di.modules

import com.obnenor.archeology.notification.NotificationSignal
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object NotificationSignalFactory : Function2<Scope, DefinitionParameters, NotificationSignal> {
	override fun invoke(scope: Scope, params: DefinitionParameters): NotificationSignal = NotificationSignal()
}
