/*
 * Koin definition function that builds an ActivityTracker with no dependencies, ignoring both the
 * scope and the parameters.
 */
package app.di.modules

import app.util.ActivityTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ActivityTrackerFactory : Function2<Scope, DefinitionParameters, ActivityTracker> {
	override fun invoke(scope: Scope, params: DefinitionParameters): ActivityTracker = ActivityTracker()
}
