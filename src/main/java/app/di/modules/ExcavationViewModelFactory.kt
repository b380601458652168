/*
 * Builds the ExcavationViewModel from eight objects resolved in the Koin scope and passes them to
 * the constructor in the order they are fetched. ModuleRegistrar registers it with viewModel
 * inside ActivityScopes.ActivityScope, so every lookup here is answered by that scope, which can
 * see the definitions declared in it. Each dependency is fetched separately, and the first one
 * that cannot be resolved aborts construction with IllegalStateException.
 */
package app.di.modules

import app.analytics.AnalyticsTracker
import app.campaign.CampaignHandler
import app.counter.HitCounter
import app.excavation.ExcavationViewModel
import app.tools.ToolManager
import app.tools.ToolPrefs
import app.tools.ToolStateStore
import app.treasure.TreasureRepository
import com.obnenor.archeology.app.ScreenNavigator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ExcavationViewModelFactory : Function2<Scope, DefinitionParameters, ExcavationViewModel> {
	override fun invoke(scope: Scope, params: DefinitionParameters): ExcavationViewModel {
		// Every lookup uses no qualifier and passes no parameters; the view model's own
		// DefinitionParameters are not forwarded.
		val screenNavigator: ScreenNavigator = (scope.get<ScreenNavigator>(ScreenNavigator::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val treasureRepository: TreasureRepository = (scope.get<TreasureRepository>(TreasureRepository::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val toolManager: ToolManager = (scope.get<ToolManager>(ToolManager::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val toolPrefs: ToolPrefs = (scope.get<ToolPrefs>(ToolPrefs::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val toolStateStore: ToolStateStore = (scope.get<ToolStateStore>(ToolStateStore::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val hitCounter: HitCounter = (scope.get<HitCounter>(HitCounter::class, null, null) ?: error("$scope is not registered - Koin is null"))
		// CampaignHandler is declared scoped in the activity scope, so everything built within one
		// scope instance receives the same handler.
		val campaignHandler: CampaignHandler = (scope.get<CampaignHandler>(CampaignHandler::class, null, null) ?: error("$scope is not registered - Koin is null"))
		val analyticsTracker: AnalyticsTracker = (scope.get<AnalyticsTracker>(AnalyticsTracker::class, null, null) ?: error("$scope is not registered - Koin is null"))
		return ExcavationViewModel(screenNavigator, treasureRepository, toolManager, toolPrefs, toolStateStore, hitCounter, campaignHandler, analyticsTracker)
	}
}
