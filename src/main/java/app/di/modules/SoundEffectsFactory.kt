/*
 * Builds SoundEffects from the Context and GeneralPrefs resolved in the Koin scope, Context first;
 * parameters are unused.
 */
package app.di.modules

import android.content.Context
import app.audio.SoundEffects
import app.prefs.GeneralPrefs
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SoundEffectsFactory : Function2<Scope, DefinitionParameters, SoundEffects> {
	override fun invoke(scope: Scope, params: DefinitionParameters): SoundEffects {
		// A null lookup stops construction with IllegalStateException, and the message names the
		// scope.
		val context: Context = (scope.get<Context>(Context::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val prefs: GeneralPrefs = (scope.get<GeneralPrefs>(GeneralPrefs::class, null, null) ?: error("$scope is not registered - Koin is null"))
		return SoundEffects(context, prefs)
	}
}
