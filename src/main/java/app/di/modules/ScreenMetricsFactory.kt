/*
 * Constructs ScreenMetrics for Koin from the scope's Context, creating a new object each time
 * invoke runs.
 */
package app.di.modules

import android.content.Context
import app.util.ScreenMetrics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ScreenMetricsFactory : Function2<Scope, DefinitionParameters, ScreenMetrics> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ScreenMetrics(scope.get<Context>())
}
