/*
 * Builds AmbientMusic from three scope dependencies, Context, GeneralPrefs and ActivityTracker,
 * passed to the constructor in that order.
 */
package app.di.modules

import app.audio.AmbientMusic
import app.prefs.GeneralPrefs
import app.util.ActivityTracker
import android.content.Context
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AmbientMusicFactory : Function2<Scope, DefinitionParameters, AmbientMusic> {
	override fun invoke(scope: Scope, params: DefinitionParameters): AmbientMusic {
		// Each lookup uses no qualifier and no parameters, and a null result ends the call with
		// IllegalStateException from error().
		val context: Context = (scope.get<Context>(Context::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val generalPrefs: GeneralPrefs = (scope.get<GeneralPrefs>(GeneralPrefs::class, null, null) ?: error("$scope is not registered - Koin is null"))
		// The tracker is taken from the scope, not built here, so it is whatever instance the
		// ActivityTracker binding yields.
		val activityTracker: ActivityTracker = (scope.get<ActivityTracker>(ActivityTracker::class, null, null) ?: error("$scope is not registered - Koin is null"))
		return AmbientMusic(context, generalPrefs, activityTracker)
	}
}
