package app.di.modules

import app.campaign.CampaignHandler
import app.campaign.DialogController
import app.excavation.ExcavationViewModel
import app.gallery.view.GalleryViewModel
import app.scopes.ActivityScopes
import app.sharing.ui.RecordingViewModel
import com.obnenor.archeology.ads.AdsManager
import com.obnenor.archeology.ads.BannerController
import com.obnenor.archeology.ads.RewardedManager
import com.obnenor.archeology.ads.SplashAdController
import app.di.modules.AppModules.ModuleRegistrar.ServiceRegistrar.ActivityRefFactory
import app.di.modules.AppModules.ModuleRegistrar.ServiceRegistrar.AdsManagerFactory
import app.di.modules.AppModules.ModuleRegistrar.ServiceRegistrar.AnalyticsManagerFactory
import app.di.modules.AppModules.ModuleRegistrar.ServiceRegistrar.ArchiveManagerFactory
import app.di.modules.AppModules.ModuleRegistrar.ServiceRegistrar.BannerManagerFactory
import app.di.modules.AppModules.ModuleRegistrar.ServiceRegistrar.InterstitialManagerFactory
import app.di.modules.AppModules.ModuleRegistrar.ServiceRegistrar.ProgressManagerFactory
import app.di.modules.AppModules.ModuleRegistrar.ServiceRegistrar.RewardedManagerFactory
import app.di.modules.AppModules.ModuleRegistrar.SettingsFactory
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

object ModuleRegistrar {
	/**
	 * Registers one root definition plus the ActivityScope block on the given module. Every
	 * definition uses override = false, so declaring a second one for the same type and qualifier
	 * fails instead of replacing the first.
	 */
	fun defineModules(module: Module) {
		// DialogController is declared outside ActivityScope, so it resolves without an activity
		// scope. Kind.Factory builds a new instance on each request.
		module.factory<DialogController> { SettingsFactory.create(this, it) }
		module.scope(ActivityScopes.ActivityScope) {
			// Factories and view models are declared in the scope too: a definition resolves its
			// dependencies in the scope it is declared in, and these need the scoped ones
			// WeakReference is bound by its raw class. Every WeakReference request gets
			// whatever ActivityRefFactory returns, whatever the type argument.
			factory { ActivityRefFactory.create(this, it) }
			// Kind.Scope keeps one AdsManager per ActivityScope instance, unlike the factories
			// here, which build on every request.
			scoped<AdsManager> { AdsManagerFactory.create(this, it) }
			// Callers look these up by bound type, not by factory name. BannerController is
			// produced by InterstitialManagerFactory, and SplashAdController by
			// BannerManagerFactory.
			scoped<BannerController> { InterstitialManagerFactory.create(this, it) }
			scoped<RewardedManager> { RewardedManagerFactory.create(this, it) }
			scoped<SplashAdController> { BannerManagerFactory.create(this, it) }
			scoped<CampaignHandler> { AnalyticsManagerFactory.create(this, it) }
			// The three view models are Kind.Factory, so each request builds a new one from the
			// current dependencies.
			viewModel<GalleryViewModel> { ProgressManagerFactory.create(this, it) }
			viewModel<RecordingViewModel> { ArchiveManagerFactory.create(this, it) }
			viewModel<ExcavationViewModel> { ExcavationViewModelFactory(this, it) }
		}
	}
}
