/*
 * Wraps the scope's Context in a new DialogContext on each call; resolution parameters are
 * ignored.
 */
package app.di.modules

import android.content.Context
import app.ads.callback.DialogContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DialogContextFactory : Function2<Scope, DefinitionParameters, DialogContext> {
	/**
	 * A missing Context throws IllegalStateException via error().
	 */
	override fun invoke(scope: Scope, params: DefinitionParameters): DialogContext = DialogContext((scope.get<Context>(Context::class, null, null) ?: error("$scope is not registered - Koin is null")))
}
