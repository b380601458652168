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
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import java.lang.ref.WeakReference

object ModuleRegistrar {
	/**
	 * Registers one root definition plus the ActivityScope block on the given module. Every
	 * definition uses override = false, so declaring a second one for the same type and qualifier
	 * fails instead of replacing the first.
	 */
	fun defineModules(module: Module) {
		// DialogController is declared outside ActivityScope, so it resolves without an activity
		// scope. Kind.Factory builds a new instance on each request.
		val beanDefinition: BeanDefinition<DialogController> = BeanDefinition<DialogController>(null, DialogController::class).apply {
			definition = SettingsFactory
			kind = Kind.Factory
		}
		module.declareDefinition(beanDefinition, Options(override = false))
		module.scope(ActivityScopes.ActivityScope) { scope ->
			// Factories and view models are declared on the enclosing module; scoped definitions go to the scope's own module and definition set
			val weakReferenceDefinition: BeanDefinition<WeakReference<*>> = BeanDefinition<WeakReference<*>>(null, WeakReference::class).apply {
				// WeakReference is bound by its raw class. Every WeakReference request gets
				// whatever ActivityRefFactory returns, whatever the type argument.
				definition = ActivityRefFactory
				kind = Kind.Factory
			}
			module.declareDefinition(weakReferenceDefinition, Options(override = false))
			// Kind.Scope keeps one AdsManager per ActivityScope instance, unlike the factories
			// here, which build on every request.
			val adsManagerDefinition: BeanDefinition<AdsManager> = BeanDefinition<AdsManager>(null, AdsManager::class).apply {
				definition = AdsManagerFactory
				kind = Kind.Scope
				scope.c()?.let { q ->
					j.a.c.m.c.a(this, q)
				}
			}
			scope.b().declareDefinition(adsManagerDefinition, Options(override = false))
			scope.a().add(adsManagerDefinition)
			// Callers look these up by bound type, not by factory name. BannerController is
			// produced by InterstitialManagerFactory, and SplashAdController by
			// BannerManagerFactory.
			val bannerControllerDefinition: BeanDefinition<BannerController> = BeanDefinition<BannerController>(null, BannerController::class).apply {
				definition = InterstitialManagerFactory
				kind = Kind.Scope
				scope.c()?.let { q ->
					j.a.c.m.c.a(this, q)
				}
			}
			scope.b().declareDefinition(bannerControllerDefinition, Options(override = false))
			scope.a().add(bannerControllerDefinition)
			val rewardedManagerDefinition: BeanDefinition<RewardedManager> = BeanDefinition<RewardedManager>(null, RewardedManager::class).apply {
				definition = RewardedManagerFactory
				kind = Kind.Scope
				scope.c()?.let { q ->
					j.a.c.m.c.a(this, q)
				}
			}
			scope.b().declareDefinition(rewardedManagerDefinition, Options(override = false))
			scope.a().add(rewardedManagerDefinition)
			val splashAdControllerDefinition: BeanDefinition<SplashAdController> = BeanDefinition<SplashAdController>(null, SplashAdController::class).apply {
				definition = BannerManagerFactory
				kind = Kind.Scope
				scope.c()?.let { q ->
					j.a.c.m.c.a(this, q)
				}
			}
			scope.b().declareDefinition(splashAdControllerDefinition, Options(override = false))
			scope.a().add(splashAdControllerDefinition)
			val campaignHandlerDefinition: BeanDefinition<CampaignHandler> = BeanDefinition<CampaignHandler>(null, CampaignHandler::class).apply {
				definition = AnalyticsManagerFactory
				kind = Kind.Scope
				scope.c()?.let { q ->
					j.a.c.m.c.a(this, q)
				}
			}
			scope.b().declareDefinition(campaignHandlerDefinition, Options(override = false))
			scope.a().add(campaignHandlerDefinition)
			// The three view models are Kind.Factory, so each request builds a new one from the
			// current dependencies.
			val galleryViewModelDefinition: BeanDefinition<GalleryViewModel> = BeanDefinition<GalleryViewModel>(null, GalleryViewModel::class).apply {
				definition = ProgressManagerFactory
				kind = Kind.Factory
			}
			module.declareDefinition(galleryViewModelDefinition, Options(override = false))
			j.a.b.a.c.a.a(galleryViewModelDefinition)
			val recordingViewModelDefinition: BeanDefinition<RecordingViewModel> = BeanDefinition<RecordingViewModel>(null, RecordingViewModel::class).apply {
				definition = ArchiveManagerFactory
				kind = Kind.Factory
			}
			module.declareDefinition(recordingViewModelDefinition, Options(override = false))
			j.a.b.a.c.a.a(recordingViewModelDefinition)
			val excavationViewModelDefinition: BeanDefinition<ExcavationViewModel> = BeanDefinition<ExcavationViewModel>(null, ExcavationViewModel::class).apply {
				definition = GameEngineFactory
				kind = Kind.Factory
			}
			module.declareDefinition(excavationViewModelDefinition, Options(override = false))
			j.a.b.a.c.a.a(excavationViewModelDefinition)
		}
	}
}
