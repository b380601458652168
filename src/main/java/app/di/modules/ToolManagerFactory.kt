/*
 * Builds ToolManager from five objects resolved in the Koin scope, RemoteConfigManager,
 * SubscriptionManager, PremiumSource, ToolPrefs and ToolStateStore, handed to the constructor in
 * that order. Lookups happen one at a time with no qualifier, so a missing earlier type throws
 * before the later ones are requested. Resolution parameters are ignored.
 */
package app.di.modules

import app.debug.premium.PremiumSource
import app.config.RemoteConfigManager
import app.tools.ToolManager
import app.tools.ToolPrefs
import app.tools.ToolStateStore
import com.obnenor.archeology.ads.SubscriptionManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds ToolManager. ExcavationViewModelFactory also resolves ToolPrefs and ToolStateStore on its own, so
 * whether the view model and ToolManager share those objects depends on how those types are
 * registered.
 */
object ToolManagerFactory : Function2<Scope, DefinitionParameters, ToolManager> {
	/**
	 * Each call builds a new ToolManager; whether callers share one instance depends on how this
	 * factory is registered, not on this code.
	 */
	override fun invoke(scope: Scope, params: DefinitionParameters): ToolManager {
		val remoteConfigManager: RemoteConfigManager = (scope.get<RemoteConfigManager>(RemoteConfigManager::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val subscriptionManager: SubscriptionManager = (scope.get<SubscriptionManager>(SubscriptionManager::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val premiumSource: PremiumSource = (scope.get<PremiumSource>(PremiumSource::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val toolPrefs: ToolPrefs = (scope.get<ToolPrefs>(ToolPrefs::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val toolStateStore: ToolStateStore = (scope.get<ToolStateStore>(ToolStateStore::class, null, null) ?: error("$scope is not registered - Koin is null"))
		return ToolManager(remoteConfigManager, subscriptionManager, premiumSource, toolPrefs, toolStateStore)
	}
}
