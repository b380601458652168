/*
 * Creates a new NotificationStub on every call, with no dependencies; the scope and parameters are
 * not read.
 */
package app.di.modules

import com.obnenor.archeology.notification.NotificationStub
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object NotificationStubFactory : Function2<Scope, DefinitionParameters, NotificationStub> {
	override fun invoke(scope: Scope, params: DefinitionParameters): NotificationStub = NotificationStub()
}
