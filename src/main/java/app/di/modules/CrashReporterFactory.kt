/*
 * Creates a CrashReporter for Koin from the scope's Application, constructing a fresh instance on
 * every invoke call.
 */
package app.di.modules

import android.app.Application
import app.analytics.CrashReporter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CrashReporterFactory : Function2<Scope, DefinitionParameters, CrashReporter> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = CrashReporter(scope.get<Application>())
}
