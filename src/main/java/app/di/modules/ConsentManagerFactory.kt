/*
 * Supplies Koin with a ConsentManager built from the Context the calling scope resolves,
 * constructing a new one on each invoke call.
 */
package app.di.modules

import android.content.Context
import app.modules.common.consent.ConsentManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConsentManagerFactory : Function2<Scope, DefinitionParameters, ConsentManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ConsentManager(scope.get<Context>())
}
